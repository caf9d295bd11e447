/*
 * Reports a recharge result to the caller's PayResultListener when the button is tapped, first
 * cancelling the popup's dialog if it is still showing. A result code of "1" is reported as code 0
 * with the paid amount, and any other code is parsed to an int and reported with amount 0. The
 * fourth-from-last argument is always 3.
 */
package com.torsaria.pay.ui;

import android.content.Context;
import android.view.View;

import com.torsaria.pay.PayResultListener;

final class PayFinishClickListener2 implements View.OnClickListener {
    final RechargeResultPopup controller;
    final String resultCode;
    final PayResultListener listener;
    final Context context;
    final String orderId;
    final String extra;
    final float amount;
    final String message;

    PayFinishClickListener2(RechargeResultPopup controller, String resultCode, PayResultListener listener, Context context, String orderId, String extra, float amount, String message) {
        this.controller = controller;
        this.resultCode = resultCode;
        this.listener = listener;
        this.context = context;
        this.orderId = orderId;
        this.extra = extra;
        this.amount = amount;
        this.message = message;
    }

    @Override
    public final void onClick(View v) {
        if (controller.dialog != null && controller.dialog.isShowing()) {
            controller.dialog.cancel();
        }

        if ("1".equals(resultCode)) {
            // Success path
            if (listener != null) {
                listener.onPayFinish(context, orderId, 0, extra, 3, amount, message);
            }
        } else if (listener != null) {
            // Example: "4" is reported as code 4; a null or non-numeric code makes parseInt throw
            // a NumberFormatException out of onClick.
            int numericCode = Integer.parseInt(resultCode);
            listener.onPayFinish(context, orderId, numericCode, extra, 3, 0.0f, message);
        }
    }
}
