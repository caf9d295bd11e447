/*
 * Adapts a libGDX HTTP listener to a ResponseCallback by forwarding failure and cancellation to
 * it, without passing on the Throwable; subclasses still have to implement handleHttpResponse
 * themselves.
 */
package com.vallenex.sango.base.event;

import com.badlogic.gdx.Net;

/**
 * 调用回调抽象类
 */
public abstract class AbstractHttpCallback implements Net.HttpResponseListener {
    protected ResponseCallback callback;

    public AbstractHttpCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void failed(Throwable t) {
        callback.onFailed();
    }

    @Override
    public void cancelled() {
        callback.onCancelled();
    }
}
