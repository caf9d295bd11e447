/*
 * Closes the owning PayResultPage's dialog and reports the payment outcome to the listener. A
 * resultCode of "1" reports code 0 with the real amount. Any other value reports code 11 with
 * amount 0 and then runs the session failure handling.
 */
package com.torsaria.pay.ui;

import android.content.Context;

import com.torsaria.pay.PayResultListener;

final class PayFinishCallback2
  implements Action2
{
  final PayResultPage owner;
  final String resultCode;
  final PayResultListener listener;
  final Context context;
  final String orderId;
  final String productName;
  final float amount;
  final String extra;

  PayFinishCallback2(PayResultPage owner, String resultCode, PayResultListener listener, Context context, String orderId, String productName, float amount, String extra)
  {
	    this.owner = owner;
    this.resultCode = resultCode;
    this.listener = listener;
    this.context = context;
    this.orderId = orderId;
    this.productName = productName;
    this.amount = amount;
    this.extra = extra;
  }

  @Override
  public final void perform()
  {
    // Cancelling first means the listener runs with the dialog already closed.
    if ((owner.dialog != null) && (owner.dialog.isShowing())) 
    	owner.dialog.cancel();
    
    // Comparing from the literal treats a null resultCode as a failure.
    if ("1".equals(this.resultCode)){
      if (this.listener != null)
        this.listener.onPayFinish(this.context, this.orderId, 0, this.productName, 3, this.amount, this.extra);
    } else {
      if (this.listener != null){    	                        
        this.listener.onPayFinish(this.context, this.orderId, 11, this.productName, 3, 0.0F, this.extra);
      }  
      // Runs even when listener is null, so the failure handling never depends on a listener.
      SessionManager.getInstance(this.context).handlePayFailure(this.context);
    }
  }
}
