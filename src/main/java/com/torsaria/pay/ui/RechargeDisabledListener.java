/*
 * Click handler that only shows a long toast with a fixed message in the owning fragment's
 * activity and does nothing else.
 */
package com.torsaria.pay.ui;

import android.view.View;
import android.widget.Toast;

final class RechargeDisabledListener implements View.OnClickListener
{
	final RechargeFragment fragment;

	RechargeDisabledListener(RechargeFragment rechargefragment)
	{
		fragment = rechargefragment;
	}

	@Override
	public final void onClick(View view)
	{
		Toast.makeText(fragment.getActivity(), "\u5145\u503C\u529F\u80FD\u6682\u65F6\u505C\u7528", 1).show();
	}
}
