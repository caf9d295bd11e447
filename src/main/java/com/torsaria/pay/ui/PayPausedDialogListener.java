/*
 * Button handler that only dismisses the dialog it belongs to; no state of RechargeFragment
 * changes.
 */
package com.torsaria.pay.ui;

import android.content.DialogInterface;

/**
 * Closes the notice that payment is paused.
 */
final class PayPausedDialogListener implements DialogInterface.OnClickListener {
	final RechargeFragment owner;

	PayPausedDialogListener(RechargeFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
