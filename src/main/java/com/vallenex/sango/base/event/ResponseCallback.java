/*
 * Receives the outcome of a role data request: a failure, the parsed RoleData, or a cancellation.
 */
package com.vallenex.sango.base.event;

/**
 * Http调用回调
 */
public interface ResponseCallback {

    void onFailed();

    void onResponse(RoleData roleData);

    void onCancelled();
}
