/*
 * Applies a recharge result: on code 0 it stores the new total in RechargeFragment's static
 * totalAmount, refreshes the amount label and PayDialogFragment's pager adapter, shows a toast and
 * forwards the result to PayView's balance listener, while any other code only toasts the result
 * text.
 */
package com.torsaria.pay.ui;

import android.content.Context;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.torsaria.pay.PayTools;
import com.torsaria.pay.PayView;

/**
 * RechargeFragment 支代充值成功回调接口,更新余额钱包余额并提示用户
 */
final class BalanceRechargeCallback implements ResultCallback2 {

	final RechargeFragment owner;

	private BalanceRechargeCallback(RechargeFragment temp) {
		owner = temp;
	}

	/**
	 * The byte argument is ignored; this constructor only chains to the private one.
	 */
	BalanceRechargeCallback(RechargeFragment temp, byte byte1) {
		this(temp);
	}

	@Override
	public final void onPayResult(Context context, int resultCode,
			String resultString, String chargeMoney, String total,
			String extinfo, int itype) {
		if (resultCode == 0) {
			if (owner.amountView != null) {
				/**
				 * 支代成功后立即更新余额信息,不用再去调服务器
				 */
				if (PayTools.isNull(chargeMoney)) {
					chargeMoney = "0";
				}
				if (PayTools.isNull(total)) {
					total = "0";
				}
				/* 更新 start */
				try {
					// totalAmount is set before the label, so if parseFloat throws, for example on
					// "abc", neither changes; "12.5" sets it to 12.5.
					RechargeFragment.totalAmount = Float.parseFloat(total);
					owner.amountView.setText("￥"
							+ PayTools.getDecFormat(RechargeFragment.totalAmount));
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
				/* 更新 end */
				if (new PayDialogFragment().getPagerAdapter() != null) {
					new PayDialogFragment().getPagerAdapter().notifyDataSetChanged();
				}
				Toast.makeText(context, "充值成功 " + chargeMoney + " 元",
						Toast.LENGTH_SHORT).show();
			}
			/**
			 * 调用父类充值回调接口
			 */
			try {
				new PayView()
						.getMyBalancePayResultListener().onPayResult(context, resultCode,
								resultString, chargeMoney, total, extinfo, itype);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		} else {
			Toast.makeText(context, resultString, Toast.LENGTH_SHORT).show();
		}

	}
}
