/*
 * Stand-in for the payment SDK core's recharge-card payment. Billing is not rebuilt: every card
 * payment is answered as not done.
 */
package com.torsaria.pay;

import android.content.Context;

import com.torsaria.pay.ui.ResultCallback2;

public class BalanceConnect {
	private static BalanceConnect instance;

	public static BalanceConnect getInstance(Context context) {
		if (instance == null) {
			instance = new BalanceConnect();
		}
		return instance;
	}

	public void cardPay(Context context, String orderId, String account, float amount, String subject,
			String body, String notifyUrl, ResultCallback2 callback) {
		if (callback != null) {
			callback.onPayResult(context, 1, "billing not available", "0", "0", "", 3);
		}
	}
}
