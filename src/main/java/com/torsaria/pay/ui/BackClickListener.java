/*
 * Title-bar click handler that runs its Action2. With a null callback the click does nothing.
 */
package com.torsaria.pay.ui;

import android.view.View;

/**
 * The title bar's close button runs the title bar's action.
 */
final class BackClickListener implements View.OnClickListener {
	final LoginViewBuilder owner;
	final Action2 callback;

	BackClickListener(LoginViewBuilder owner, Action2 callback) {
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
