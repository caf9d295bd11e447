/*
 * Starts a card payment through BalanceConnect. The order details come from the static fields
 * RechargeFragment holds, and the order id is the current time in milliseconds as text.
 */
package com.torsaria.pay.ui;

import android.view.View;

import com.torsaria.pay.BalanceConnect;

/**
 * Recharges the wallet with a recharge card for the order's amount.
 */
final class CardPageClickListener implements View.OnClickListener {
	final RechargeFragment fragment;

	CardPageClickListener(RechargeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		// The fragment must be attached, or getActivity returns null.
		BalanceConnect.getInstance(fragment.getActivity()).cardPay(fragment.getActivity(),
				String.valueOf(System.currentTimeMillis()), RechargeFragment.userAccount, RechargeFragment.amount,
				RechargeFragment.productName, "", RechargeFragment.notifyUrl, RechargeFragment.getCallback());
	}
}
