/*
 * Closes the login panel's dialog if it is showing, then reports the payment result to the
 * PayResultListener when one is set.
 */
package com.torsaria.pay.ui;

import android.content.Context;

import com.torsaria.pay.PayResultListener;

/**
* @类描述 [支付完成后回调]
*/
final class PayFinishCallback implements Action2 {
	final LoginPanel holder;
	final String orderId;
	final String extraData;
	final float amount;
	final String notifyUrl;
	final String resultCode;
	final PayResultListener listener;
	final Context context;
	
	PayFinishCallback(LoginPanel holder,String resultCode,PayResultListener listener, Context context,
			String orderId, String extraData, float amount,	String notifyUrl) {
		this.holder = holder;
		this.resultCode = resultCode;
		this.listener = listener;
		this.context = context;
		this.orderId = orderId;
		this.extraData = extraData;
		this.amount = amount;
		this.notifyUrl = notifyUrl;
	}
	@Override
	public final void perform() {
		if(holder.dialog!=null && holder.dialog.isShowing()){
			holder.dialog.cancel();
		}
		// Code "1" is reported as result 0 with the full amount. Any other code is parsed to an
		// int and reported with amount 0, so a non-numeric code throws NumberFormatException.
		if("1".equals(resultCode)){//支付成功回掉退出
			if(listener != null){
				listener.onPayFinish(context, orderId, 0, extraData, 3, amount, notifyUrl);
			}
		}else{
			if(listener !=null){
				
			listener.onPayFinish(context, orderId, Integer.parseInt(resultCode), extraData, 3, 0, notifyUrl);
			}
		}
	}
}
