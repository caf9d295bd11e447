/*
 * Key listener that pairs a dialog with an Action2 to run on the back key.
 */
package com.torsaria.pay.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Runs the dialog's action when the back key goes down; the dialog then handles the key itself.
 */
final class DialogKeyListener implements DialogInterface.OnKeyListener {
	final LoginViewBuilder owner;
	final Dialog dialog;
	final Action2 callback;

	DialogKeyListener(LoginViewBuilder owner, Dialog dialog, Action2 callback) {
		this.owner = owner;
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public final boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
		// Only the down event counts, so one press runs the callback once rather than again on key
		// up.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && callback != null) {
			callback.perform();
		}
		// Always returning false leaves every key, back included, to the dialog's own handling.
		return false;
	}
}
