/*
 * TextWatcher with two modes, picked by the constructor. Register mode copies the whole text into
 * RegisterViewBuilder.account; login mode runs the callback if there is one. Only afterTextChanged
 * does anything.
 */
package com.torsaria.pay.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches an account box. In the login views it runs their action after each change; in the
 * register view it keeps the builder's account up to date.
 */
final class AccountTextWatcher implements TextWatcher {
	final LoginViewBuilder owner;
	final Action2 callback;
	final RegisterViewBuilder register;

	AccountTextWatcher(LoginViewBuilder owner, Action2 callback) {
		this.owner = owner;
		this.callback = callback;
		this.register = null;
	}

	AccountTextWatcher(RegisterViewBuilder register) {
		this.owner = null;
		this.callback = null;
		this.register = register;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// Register mode is checked first; in login mode a null callback makes edits do nothing.
		if (register != null) {
			// The whole current text is copied each time, so the field always matches the box.
			register.account = s.toString();
		} else if (callback != null) {
			callback.perform();
		}
	}
}
