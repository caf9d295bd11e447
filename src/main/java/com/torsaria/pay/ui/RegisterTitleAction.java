/*
 * Title bar action that dismisses the register dialog held by its RegisterViewBuilder;
 * owner.dialog must be set before perform runs.
 */
package com.torsaria.pay.ui;

/**
 * Closing the title bar closes the register dialog.
 */
final class RegisterTitleAction implements Action2 {
	final RegisterViewBuilder owner;

	RegisterTitleAction(RegisterViewBuilder owner) {
		this.owner = owner;
	}

	@Override
	public final void perform() {
		owner.dialog.dismiss();
	}
}
