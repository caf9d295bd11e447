/*
 * Action that empties LoginPanel's password input each time it is performed.
 */
package com.torsaria.pay.ui;

/**
 * A changed account no longer matches the password shown, so the password box is cleared.
 */
final class AccountInputClick implements Action2 {
	final LoginPanel holder;

	AccountInputClick(LoginPanel holder) {
		this.holder = holder;
	}

	@Override
	public final void perform() {
		holder.passwordInput.setText("");
	}
}
