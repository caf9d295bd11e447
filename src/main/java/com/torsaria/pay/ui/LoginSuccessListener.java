/*
 * Action that cancels RechargeResultPopup's dialog each time it is performed.
 */
package com.torsaria.pay.ui;

/**
 * Closing the temporary-account result's title bar closes the popup.
 */
final class LoginSuccessListener implements Action2 {
	final RechargeResultPopup holder;

	LoginSuccessListener(RechargeResultPopup holder) {
		this.holder = holder;
	}

	@Override
	public final void perform() {
		holder.dialog.cancel();
	}
}
