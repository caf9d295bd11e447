/*
 * Single-method callback receiving a Context and a string.
 */
package com.torsaria.pay.ui;

import android.content.Context;

public interface PayStartCallback
{

	public abstract void onPayStart(Context context, String s);
}
