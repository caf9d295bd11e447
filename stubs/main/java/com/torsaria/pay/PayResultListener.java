/*
 * Stand-in for the payment SDK core's result listener (com.torsaria.pay), which the first commit
 * lacks. The game implements it to hear how a payment ended.
 */
package com.torsaria.pay;

import android.content.Context;

public interface PayResultListener {
	void onPayFinish(Context context, String orderId, int resultCode, String resultText, int payType, float amount, String extra);
}
