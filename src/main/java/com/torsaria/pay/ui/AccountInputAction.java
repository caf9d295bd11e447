/*
 * Action that empties the password field of its LoginLayoutBuilder each time it is performed.
 */
package com.torsaria.pay.ui;

/**
 * A changed account no longer matches the password shown, so the password box is cleared.
 */
final class AccountInputAction implements Action2 {
	final LoginLayoutBuilder owner;

	AccountInputAction(LoginLayoutBuilder owner) {
		this.owner = owner;
	}

	@Override
	public final void perform() {
		owner.passwordField.setText("");
	}
}
