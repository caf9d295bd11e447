/*
 * Fragment whose content comes from static fields set by newInstance or create. onCreateView reads
 * them, so the last factory call decides every instance's view. With no result the page is an
 * empty centered layout; otherwise it shows a status line, the amount and a confirm button handled
 * by PayFinishClickListener.
 */
package com.torsaria.pay.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaria.pay.PayResultListener;
import com.torsaria.pay.PayTools;

/**
 * The pay dialog's result page (page 3). Like RechargeFragment, the order sits in static fields,
 * so the page shows the last order given, also after the pager rebuilds it.
 */
public class PayOrder extends Fragment {
	private static String orderId = "";
	/**
	 * null means no result yet; only "1" counts as paid.
	 */
	private static String result;
	private static String channel = "";
	private static float amount;
	private static String message = "";
	private static PayResultListener listener;

	/** A page with no result yet. */
	public static PayOrder newInstance(Context context, float amount) {
		// Only result and amount change here; orderId, channel, message and listener keep their
		// values from the last create.
		PayOrder.result = null;
		PayOrder.amount = amount;
		return new PayOrder();
	}

	/** A page for a finished order; result "1" means paid. */
	public static PayOrder create(Context context, String orderId, String result, String channel, String balance,
			float amount, String message, PayResultListener listener) {
		PayOrder.orderId = orderId;
		PayOrder.result = result;
		PayOrder.channel = channel;
		PayOrder.amount = amount;
		PayOrder.message = message;
		PayOrder.listener = listener;
		return new PayOrder();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setGravity(Gravity.CENTER);
		if (result == null) {
			return body;
		}
		TextView status = new TextView(context);
		status.setTextSize(19.0f);
		status.setTextColor(Color.BLACK);
		// The match is exact, so a result of "01" or " 1" shows the failure text.
		status.setText("1".equals(result) ? "支付成功" : "支付失败");
		TextView sum = new TextView(context);
		sum.setTextSize(16.0f);
		sum.setTextColor(Color.parseColor("#555555"));
		// The amount is formatted by PayTools.getDecFormat and prefixed with the currency sign.
		sum.setText("￥" + PayTools.getDecFormat(amount));
		Button confirm = new LoginViewBuilder(context).createQuickLoginButton("确    定", false);
		// The listener gets the static values as they are when the view is built; a later create
		// does not change them.
		confirm.setOnClickListener(new PayFinishClickListener(this, this, result, listener, context, orderId, channel,
				amount, message));
		body.addView(status);
		body.addView(sum);
		body.addView(confirm);
		return body;
	}
}
