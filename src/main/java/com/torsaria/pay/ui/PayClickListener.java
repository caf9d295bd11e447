/*
 * Starts a balance-wallet recharge when a channel row is tapped. The constructor captures the
 * static RechargeFragment.amount, the pay name and an account name read from FileStorage, so later
 * changes to amount do not reach a listener that already exists. Each click builds an order id
 * from the current time and passes it, along with RechargeFragment's callback, to
 * requestServerAndShowPaymentUI.
 */
package com.torsaria.pay.ui;

import android.app.AlertDialog;
import android.view.View;

import com.torsaria.pay.PayConnect;
import com.torsaria.pay.PayTools;

import java.util.List;

final class PayClickListener implements View.OnClickListener {
	final RechargeFragment host;
	/**
	 * Rewritten on every click; the other string fields do not change after the constructor.
	 */
	String orderId;
	String accountName;
	String title;
	float amount;
	String payName;
	String remark;
	String subject;
	String extra;
	int payType;
	List channels;

	PayClickListener(RechargeFragment host, int type, List channels) {
		this.host = host;
		orderId = "";
		accountName = "";
		title = "";
		amount = 0.0F;
		payName = "";
		remark = "";
		subject = "";
		extra = "";
		payType = type;
		this.channels = channels;
		amount = RechargeFragment.amount;
		payName = PayConnect.PAY_NAME;
		// The account name is the second field FileStorage reads for the pay name.
		accountName = (new FileStorage(host.getActivity()))
				.readSecondField(payName);
		// 充值标题名称为"余额钱包"
		title = "余额钱包";
		subject = "余额钱包充值";
		extra = "";
	}

	@Override
	public final void onClick(View v) {

		// The millisecond clock as a string, so a clock value of 1234567890123 becomes the id
		// "1234567890123".
		orderId = System.currentTimeMillis() + "";

		if (PayTools.isNull(orderId)) {
			new AlertDialog.Builder(host.getActivity()).setTitle("提示")
					.setMessage("订单已超时，请返回重试").setPositiveButton("确定",
							new AlertOkListener(this)).create().show();
			return;
		}

		// Types 0 to 4 all make the same call; any other value does nothing.
		switch (payType) {
		case 0:
			host.requestServerAndShowPaymentUI(host.getActivity(), orderId,
					accountName, amount, title, subject, extra, RechargeFragment
							.getCallback(), payType, channels);
			break;
		case 1:
			host.requestServerAndShowPaymentUI(host.getActivity(), orderId,
					accountName, amount, title, subject, extra, RechargeFragment
							.getCallback(), payType, channels);
			break;
		case 2:
			host.requestServerAndShowPaymentUI(host.getActivity(), orderId,
					accountName, amount, title, subject, extra, RechargeFragment
							.getCallback(), payType, channels);
			break;
		case 3:
			host.requestServerAndShowPaymentUI(host.getActivity(), orderId,
					accountName, amount, title, subject, extra, RechargeFragment
							.getCallback(), payType, channels);
			break;
		case 4:
			host.requestServerAndShowPaymentUI(host.getActivity(), orderId,
					accountName, amount, title, subject, extra, RechargeFragment
							.getCallback(), payType, channels);
			break;
		}
	}

}
