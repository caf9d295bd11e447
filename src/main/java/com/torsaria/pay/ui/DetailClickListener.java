/*
 * Click handler that moves RechargeFragment's static pager to index 3 with animation. viewPager
 * must already be set.
 */
package com.torsaria.pay.ui;

import android.view.View;

/**
 * The recharge details link turns to the order page (page 3).
 */
final class DetailClickListener implements View.OnClickListener {
	final RechargeFragment fragment;

	DetailClickListener(RechargeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		RechargeFragment.viewPager.setCurrentItem(3, true);
	}
}
