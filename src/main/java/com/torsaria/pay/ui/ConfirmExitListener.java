/*
 * Positive-button handler that dismisses the question first and then the whole PayDialogFragment,
 * so neither is left showing.
 */
package com.torsaria.pay.ui;

import android.content.DialogInterface;

/**
 * The player confirms leaving the unfinished payment: the pay dialog closes.
 */
final class ConfirmExitListener implements DialogInterface.OnClickListener {
	final PayDialogFragment fragment;

	ConfirmExitListener(PayDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		fragment.dismiss();
	}
}
