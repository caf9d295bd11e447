/*
 * Callback for a finished recharge: code, text, two amounts as strings, extra info and a type.
 */
package com.torsaria.pay.ui;

import android.content.Context;

/**
 * Hears how a recharge ended; resultCode 0 is success.
 */
public interface ResultCallback2 {
	void onPayResult(Context context, int resultCode, String resultString, String chargeMoney, String total, String extinfo, int itype);
}
