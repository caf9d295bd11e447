/*
 * Positive-button handler that dismisses the question dialog, then the PayDialogFragment itself,
 * so both close.
 */
package com.torsaria.pay.ui;

import android.content.DialogInterface;

/**
 * The player confirms leaving the unfinished login: the pay dialog closes.
 */
final class ConfirmLeaveListener implements DialogInterface.OnClickListener {
	final PayDialogFragment fragment;

	ConfirmLeaveListener(PayDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		fragment.dismiss();
	}
}
