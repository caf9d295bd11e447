/*
 * Plain ViewPager. With only the Context constructor it can be built in code but not inflated from
 * XML.
 */
package com.torsaria.pay.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The pay dialog's pager.
 */
public class PayPager extends ViewPager {
	public PayPager(Context context) {
		super(context);
	}
}
