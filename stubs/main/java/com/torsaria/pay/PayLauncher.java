/*
 * Stand-in for the payment SDK core's launcher of outside payment channels. Billing is not
 * rebuilt: every channel answers that nothing was paid.
 */
package com.torsaria.pay;

import android.content.Context;

import com.torsaria.pay.ui.ResultCallback2;

import java.util.List;

public class PayLauncher {
	public void pay(Context context, String orderId, String account, float amount, String subject, String body,
			String notifyUrl, ResultCallback2 callback, int position, List payTypes, String channel) {
		if (callback != null) {
			callback.onPayResult(context, 1, "billing not available", "0", "0", "", position);
		}
	}
}
