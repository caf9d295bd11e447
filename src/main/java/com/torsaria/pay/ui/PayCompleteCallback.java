/*
 * Single callback for a finished payment. It carries the order id, a result code, the channel, an
 * integer balance, a float amount and a message.
 */
package com.torsaria.pay.ui;

import android.content.Context;

public interface PayCompleteCallback {
	void onPayComplete(Context context, String orderId, int result, String channel, int balance, float amount, String message);
}
