/*
 * Negative-button handler that closes only the question dialog; the PayDialogFragment stays open.
 */
package com.torsaria.pay.ui;

import android.content.DialogInterface;

/**
 * The player stays on the unfinished login: only the question closes.
 */
final class CancelLeaveListener implements DialogInterface.OnClickListener {
	final PayDialogFragment fragment;

	CancelLeaveListener(PayDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
