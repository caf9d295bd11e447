/*
 * Negative-button handler that dismisses only the question dialog, leaving the PayDialogFragment
 * showing.
 */
package com.torsaria.pay.ui;

import android.content.DialogInterface;

/**
 * The player stays on the unfinished payment: only the question closes.
 */
final class CancelExitListener implements DialogInterface.OnClickListener {
	final PayDialogFragment fragment;

	CancelExitListener(PayDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
