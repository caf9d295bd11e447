/*
 * Click handler that dismisses RegisterViewBuilder's dialog. The dialog must exist before the
 * click.
 */
package com.torsaria.pay.ui;

import android.view.View;

/**
 * The register dialog's back button closes it, showing the login dialog beneath again.
 */
final class BackButtonClick implements View.OnClickListener {
	final RegisterViewBuilder owner;

	BackButtonClick(RegisterViewBuilder owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.dialog.dismiss();
	}
}
