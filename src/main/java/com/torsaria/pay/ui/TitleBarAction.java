/*
 * Title bar action that closes the whole pay dialog. It goes through PayDialogFragment's static
 * pager adapter and its owner, so that adapter must be set.
 */
package com.torsaria.pay.ui;

/**
 * Closing the login page's title bar closes the pay dialog.
 */
final class TitleBarAction implements Action2 {
	final LoginLayoutBuilder owner;

	TitleBarAction(LoginLayoutBuilder owner) {
		this.owner = owner;
	}

	@Override
	public final void perform() {
		PayDialogFragment.dismissFragment(PayDialogFragment.pagerAdapter.owner);
	}
}
