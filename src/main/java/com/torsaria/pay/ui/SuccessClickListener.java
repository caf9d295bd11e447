/*
 * Title bar action that cancels the recharge result popup; cancel, unlike dismiss, also fires the
 * dialog's cancel listener.
 */
package com.torsaria.pay.ui;

/**
 * Closing the recharge result's title bar closes the popup.
 */
final class SuccessClickListener implements Action2 {
	final RechargeResultPopup holder;

	SuccessClickListener(RechargeResultPopup holder) {
		this.holder = holder;
	}

	@Override
	public final void perform() {
		holder.dialog.cancel();
	}
}
