/*
 * Reacts to a login result code: 0 rebuilds the payment panel from PayDialogFragment's static
 * order fields and moves the pager to page 2, 1 returns the pager to page 1, 2 only logs, and
 * other codes are ignored.
 */
package com.torsaria.pay.ui;

import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.torsaria.pay.PayTools;
import com.torsaria.pay.PayView;

public class LoginResultHandler
	implements LoginCallback
{

	@Override
	public void onLoginResult(int i, String s, String s1)
	{
		if (i == 0)
		{
			Log.i("regist", "=======\u767b\u5F55\u6210\u529F=======");
			String s2;
			float f;
			// A missing balance becomes "0" and an unparsable one 0.0, so the panel always gets a
			// number.
			if (PayTools.isNull(s1))
			{
				s2 = "0";
			} else
			{
				s2 = s1;
			}
			try
			{
				f = Float.parseFloat(s2);
			}
			catch (Exception exception)
			{
				ThrowableExtension.printStackTrace(exception);
				f = 0.0F;
			}
			// The new panel replaces the static payPanel, and the adapter is told to refresh
			// before the pager moves.
			PayDialogFragment.payPanel = RechargeFragment.newInstance(PayDialogFragment.payName, PayDialogFragment.orderId, PayDialogFragment.payAmount, PayDialogFragment.payDesc, PayDialogFragment.payMethod, PayDialogFragment.payNote, PayDialogFragment.payCallback, PayDialogFragment.viewPager, s, f);
			PayDialogFragment.pagerAdapter.notifyDataSetChanged();
			PayDialogFragment.viewPager.setCurrentItem(2, true);
			// The outer listener receives the defaulted balance string, not the raw s1.
			PayView.getLoginResultListener().onLoginResult(i, s, s2);
			return;
		}
		if (i == 1)
		{
			Log.i("regist", "=======\u767B\u5F55\u5931\u8D25=======");
			PayDialogFragment.viewPager.setCurrentItem(1, true);
			return;
		}
		if (i == 2)
		{
			Log.i("regist", "=======\u53D6\u6D88\u767B\u5F55=======");
			return;
		} else
		{
			return;
		}
	}

	public LoginResultHandler()
	{
	}
}
