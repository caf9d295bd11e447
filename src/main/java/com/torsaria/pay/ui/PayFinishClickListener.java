/*
 * Closes the payment dialog and reports the outcome to a PayResultListener when the finish button
 * is clicked. Result code "1" reports status 0 with the real amount; any other code reports status
 * 11 with amount 0.0.
 */
package com.torsaria.pay.ui;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.torsaria.pay.PayResultListener;
import com.torsaria.pay.PayView;

final class PayFinishClickListener implements View.OnClickListener {

	final PayOrder owner;
	final Fragment fragment;
	final String resultCode;
	final PayResultListener payResultListener;
	final Context context;
	final String orderId;
	final String subject;
	final float amount;
	final String notifyUrl;

	PayFinishClickListener(PayOrder owner, Fragment fragment,
			String resultCode, PayResultListener payResultListener,
			Context context, String orderId, String subject, float amount,
			String notifyUrl) {
		this.owner = owner;
		this.fragment = fragment;
		this.resultCode = resultCode;
		this.payResultListener = payResultListener;
		this.context = context;
		this.orderId = orderId;
		this.subject = subject;
		this.amount = amount;
		this.notifyUrl = notifyUrl;
	}

	@Override
	public final void onClick(View v) {

		// The dialog is dismissed before any callback runs, using the static pagerAdapter owner on
		// PayDialogFragment.
		DialogFragment df = PayDialogFragment.pagerAdapter.owner;
		PayDialogFragment.dismissFragment(df);
		Log.e("pay", resultCode);
		if ("1".equals(resultCode)) {
			if (payResultListener != null) {
				try {
					payResultListener.onPayFinish(context, orderId, 0, subject,
							5, amount, notifyUrl);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
				return;
			} else {
				// With no listener passed in, the success path falls back to the one registered on
				// PayView. Exceptions from either listener are only printed, so the click handler
				// itself does not fail.
				Log.e("pay", "回调函数为空！");
				try {
					PayResultListener pl = PayView.getPayResultListener();
					pl.onPayFinish(context, orderId, 0, subject, 5, amount,
							notifyUrl);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		} else {
			// On the non-success path, a null listener means nothing is reported, and an exception
			// from the listener is not caught here.
			if (payResultListener != null) {
				payResultListener.onPayFinish(context, orderId, 11, subject, 5,
						0.0f, notifyUrl);
			}
		}
	}

}
