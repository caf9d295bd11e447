/*
 * Maps a selection string to a pager page: the first configured resource key selects page 0, the
 * second page 1; null or any other value changes nothing.
 */
package com.torsaria.pay.ui;

import com.torsaria.pay.ResourceKeyIds;
import com.torsaria.pay.ResourceKeys;

public class PageSwitchListener
	implements PageSelectCallback
{

	@Override
	public void onSelect(String s)
	{
		if (s != null)
		{
			if (s.equals(ResourceKeys.get(ResourceKeyIds.firstPageKey)))
			{
				PayDialogFragment.viewPager.setCurrentItem(0, true);
				return;
			}
			if (s.equals(ResourceKeys.get(ResourceKeyIds.secondPageKey)))
			{
				PayDialogFragment.viewPager.setCurrentItem(1, true);
				return;
			}
		}
	}

	public PageSwitchListener()
	{
	}
}
