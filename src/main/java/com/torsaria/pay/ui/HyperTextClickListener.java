/*
 * Click handler that builds LoginParams with PayConnect.PAY_NAME as the account and an empty
 * password. It then runs a RequestTask that reports to the fragment's handler.
 */
package com.torsaria.pay.ui;

import android.view.View;

import com.torsaria.pay.PayConnect;

/**
 * Asks the server for the logged-in account's balance; the page's handler shows it.
 */
final class HyperTextClickListener implements View.OnClickListener {
	final RechargeFragment fragment;

	HyperTextClickListener(RechargeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		LoginParams params = new LoginParams();
		params.setAccount(PayConnect.PAY_NAME);
		new RequestTask(fragment.getActivity(), params, fragment.handler).execute();
	}
}
