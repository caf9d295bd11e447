/*
 * Stand-in for the payment SDK core's connection. Billing is not rebuilt: nobody is logged in
 * (PAY_NAME stays null unless a test sets it) and every payment ends unpaid.
 */
package com.torsaria.pay;

import android.content.Context;

import com.torsaria.pay.ui.PayCompleteCallback;

public class PayConnect {
	/** Logged-in account name; null while nobody is logged in. */
	public static String PAY_NAME = null;
	public static float PAY_BALANCE = 0.0f;
	/** Result code the stand-in reports: anything but 1 is unpaid. */
	public static final int UNPAID = 0;

	private static PayConnect instance;

	public static PayConnect getInstance(Context context) {
		if (instance == null) {
			instance = new PayConnect();
		}
		return instance;
	}

	public void wapsPay(Context context, String orderId, String account, float amount, String productName,
			String notifyUrl, String extra, PayCompleteCallback callback) {
		if (callback != null) {
			callback.onPayComplete(context, orderId, UNPAID, "", (int) PAY_BALANCE, amount, "");
		}
	}
}
