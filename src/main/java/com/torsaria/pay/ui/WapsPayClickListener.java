/*
 * Click handler that starts a wapsPay payment from RechargeFragment's static order fields when
 * totalAmount is at least amount; a smaller total shows a long toast instead. Equal values
 * proceed, e.g. a totalAmount of 5 and an amount of 5 pays.
 */
package com.torsaria.pay.ui;

import android.view.View;
import android.widget.Toast;

import com.torsaria.pay.PayConnect;

final class WapsPayClickListener implements View.OnClickListener
{
	final RechargeFragment fragment;

	WapsPayClickListener(RechargeFragment rechargefragment)
	{
		fragment = rechargefragment;
	}

	@Override
	public final void onClick(View view)
	{
		if (RechargeFragment.totalAmount < RechargeFragment.amount)
		{
			Toast.makeText(fragment.getActivity(), "\u4F59\u989D\u4E0D\u8DB3\uFF0C\u8BF7\u60A8\u5145\u503C\u540E\u518D\u652F\u4ED8\uFF01", 1).show();
			return;
		} else
		{
			PayConnect.getInstance(fragment.getActivity()).wapsPay(fragment.getActivity(), RechargeFragment.orderNo, RechargeFragment.userAccount, RechargeFragment.amount, RechargeFragment.productName, RechargeFragment.notifyUrl, RechargeFragment.extraData, RechargeFragment.payInfo);
			return;
		}
	}
}
