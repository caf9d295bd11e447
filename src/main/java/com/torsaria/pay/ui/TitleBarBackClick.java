/*
 * Title bar action that cancels the login dialog, and does nothing while the panel has no dialog.
 */
package com.torsaria.pay.ui;

/**
 * Closing the login dialog's title bar closes the dialog.
 */
final class TitleBarBackClick implements Action2 {
	final LoginPanel holder;

	TitleBarBackClick(LoginPanel holder) {
		this.holder = holder;
	}

	@Override
	public final void perform() {
		if (holder.dialog != null) {
			holder.dialog.cancel();
		}
	}
}
