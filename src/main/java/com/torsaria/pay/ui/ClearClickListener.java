/*
 * Click handler for the button beside the account box. It runs the given Action2 if there is one;
 * with null the click does nothing.
 */
package com.torsaria.pay.ui;

import android.view.View;

/**
 * The button at the right of the account box runs its action (the saved-account dropdown).
 */
final class ClearClickListener implements View.OnClickListener {
	final LoginViewBuilder owner;
	final Action2 callback;

	ClearClickListener(LoginViewBuilder owner, Action2 callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void onClick(View v) {
		if (callback != null) {
			callback.perform();
		}
	}
}
