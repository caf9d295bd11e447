/*
 * Action that dismisses RegisterViewBuilder's dialog each time it is performed. The dialog must
 * exist by then.
 */
package com.torsaria.pay.ui;

/**
 * The back key closes the register dialog.
 */
final class DialogDismissAction implements Action2 {
	final RegisterViewBuilder owner;

	DialogDismissAction(RegisterViewBuilder owner) {
		this.owner = owner;
	}

	@Override
	public final void perform() {
		owner.dialog.dismiss();
	}
}
