/*
 * Feeds the payment ViewPager from the static PayDialogFragment.fragments list, which the
 * constructor fills with four freshly made pages in fixed order. notifyDataSetChanged and
 * getItemPosition work together so that a refresh rebuilds every page instead of keeping stale
 * fragments.
 */
package com.torsaria.pay.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class PayPagerAdapter extends FragmentStatePagerAdapter
{
	final PayDialogFragment owner;
	private int reloadCountdown = 0;

	public PayPagerAdapter(PayDialogFragment paydialogfragment, FragmentManager fragmentmanager)
	{
		super(fragmentmanager);
		owner = paydialogfragment;
		// Page order is record 0, processor 1, panel 2, order info 3; LoginResultHandler and
		// PageSwitchListener select pages by these indexes.
		PayDialogFragment.orderRecord = new PayRecord();
		PayDialogFragment.payProcessor = new PayProcessor();
		// The panel gets whatever PayDialogFragment.viewPager holds at this moment.
		PayDialogFragment.payPanel = RechargeFragment.newInstance(PayDialogFragment.viewPager);
		PayDialogFragment.orderInfo = PayOrder.newInstance(paydialogfragment.getActivity(), (float)0);
		PayDialogFragment.fragments = new ArrayList();
		PayDialogFragment.fragments.add(PayDialogFragment.orderRecord);
		PayDialogFragment.fragments.add(PayDialogFragment.payProcessor);
		PayDialogFragment.fragments.add(PayDialogFragment.payPanel);
		PayDialogFragment.fragments.add(PayDialogFragment.orderInfo);
	}

	@Override
	public int getCount()
	{
		return PayDialogFragment.fragments.size();
	}

	@Override
	public Fragment getItem(int i)
	{
		// An index outside 0..3 fails in the list lookup.
		return (Fragment)PayDialogFragment.fragments.get(i);
	}

	@Override
	public int getItemPosition(Object obj)
	{
		// after a data change, report every page as gone (POSITION_NONE) so it is rebuilt
		if (reloadCountdown > 0)
		{
			// Counts down once per page, so with four pages the next four queries get
			// POSITION_NONE and later ones fall back to the default.
			reloadCountdown = -1 + reloadCountdown;
			return -2;
		} else
		{
			return super.getItemPosition(obj);
		}
	}

	@Override
	public void notifyDataSetChanged()
	{
		// The countdown is set before the superclass call, because that call leads the ViewPager
		// to ask each page's position.
		reloadCountdown = getCount();
		super.notifyDataSetChanged();
	}
}
