/*
 * Stand-in for the payment SDK core's holder of the game's listeners. None is registered unless a
 * test sets one.
 */
package com.torsaria.pay;

import com.torsaria.pay.ui.LoginCallback;
import com.torsaria.pay.ui.ResultCallback2;

public class PayView {
	public static LoginCallback loginResultListener;
	public static PayResultListener payResultListener;
	public static ResultCallback2 balancePayResultListener;

	public static LoginCallback getLoginResultListener() {
		return loginResultListener;
	}

	public static PayResultListener getPayResultListener() {
		return payResultListener;
	}

	public ResultCallback2 getMyBalancePayResultListener() {
		return balancePayResultListener;
	}
}
