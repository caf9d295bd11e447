/*
 * Single-method callback that receives a result code together with the account and balance, both
 * as strings.
 */
package com.torsaria.pay.ui;

/**
 * Hears how a login ended: 0 logged in, 1 failed, 2 cancelled.
 */
public interface LoginCallback {
	void onLoginResult(int code, String account, String balance);
}
