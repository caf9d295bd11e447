/*
 * Carries a finished order's details from a RechargeResultPopup to a new LoginPanel. A click
 * cancels the popup's dialog, then shows the login dialog with the same order id, result code,
 * extra, amount, message, listener, callback and session. The argument after extra is always
 * empty.
 */
package com.torsaria.pay.ui;

import android.content.Context;
import android.view.View;

import com.torsaria.pay.PayResultListener;

/**
 * The temporary-account result's login button closes it and opens the login dialog for the order.
 */
final class LoginClickListener2 implements View.OnClickListener {
	final RechargeResultPopup holder;
	final Context context;
	final String orderId;
	final String resultCode;
	final String extra;
	final float amount;
	final String message;
	final PayResultListener listener;
	final LoginCallback callback;
	final PaySession session;

	LoginClickListener2(RechargeResultPopup holder, Context context, String orderId, String resultCode, String extra,
			float amount, String message, PayResultListener listener, LoginCallback callback, PaySession session) {
		this.holder = holder;
		this.context = context;
		this.orderId = orderId;
		this.resultCode = resultCode;
		this.extra = extra;
		this.amount = amount;
		this.message = message;
		this.listener = listener;
		this.callback = callback;
		this.session = session;
	}

	@Override
	public final void onClick(View v) {
		// cancel rather than dismiss, so any cancel listener on that dialog runs before it closes.
		holder.dialog.cancel();
		new LoginPanel().showLoginDialog(context, orderId, resultCode, extra, "", amount, message, listener, callback, session);
	}
}
