/*
 * Stand-in for the payment SDK core's helpers. getDesDecode_for_url_save decodes nothing and hands
 * back the text it is given.
 */
package com.torsaria.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;

import java.text.DecimalFormat;

public final class PayTools {
	private PayTools() {
	}

	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static String getDecFormat(float value) {
		return new DecimalFormat("0.00").format(value);
	}

	public static String getDesDecode_for_url_save(String s, String key) {
		return s;
	}

	/** The shorter side of the display in pixels. */
	public static int getDisplaySize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return Math.min(dm.widthPixels, dm.heightPixels);
	}

	public static void showDialog(Context context, String title, String message, int icon, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setIcon(icon)
				.setPositiveButton(android.R.string.ok, listener).create().show();
	}
}
