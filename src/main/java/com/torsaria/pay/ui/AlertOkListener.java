/*
 * Dialog button handler that only dismisses the dialog it belongs to; nothing else changes.
 */
package com.torsaria.pay.ui;

import android.content.DialogInterface;

/**
 * Closes the timed-out order notice.
 */
final class AlertOkListener implements DialogInterface.OnClickListener {
	final PayClickListener owner;

	AlertOkListener(PayClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
