/*
 * Stand-in for the payment SDK core's pay view: the activity that shows the SDK's pay dialog for an
 * order given in its intent, and the holder of the game's listeners (none is registered unless the
 * game or a test sets one). It closes when the dialog is gone. support-v4 r7 has no nested
 * fragments, so the dialog's pages sit in this activity's fragment manager, which looks up their
 * pager here: findViewById also looks into the dialog's window.
 */
package com.torsaria.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.torsaria.pay.ui.LoginCallback;
import com.torsaria.pay.ui.PayDialogFragment;
import com.torsaria.pay.ui.ResultCallback2;

public class PayView extends FragmentActivity implements FragmentManager.OnBackStackChangedListener {
	public static LoginCallback loginResultListener;
	public static PayResultListener payResultListener;
	public static ResultCallback2 balancePayResultListener;
	private PayDialogFragment dialog;

	public static LoginCallback getLoginResultListener() {
		return loginResultListener;
	}

	public static PayResultListener getPayResultListener() {
		return payResultListener;
	}

	public ResultCallback2 getMyBalancePayResultListener() {
		return balancePayResultListener;
	}

	/** The order: id, the paying account, amount, product name, notify URL and extra text. */
	public static Intent order(Context context, String orderId, String account, float amount,
			String productName, String notifyUrl, String extra) {
		return new Intent(context, PayView.class).putExtra("orderId", orderId).putExtra("account", account)
				.putExtra("amount", amount).putExtra("productName", productName).putExtra("notifyUrl", notifyUrl)
				.putExtra("extra", extra);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		dialog = PayDialogFragment.newInstance(this, i.getStringExtra("orderId"), i.getStringExtra("account"),
				i.getFloatExtra("amount", 0), i.getStringExtra("productName"), i.getStringExtra("notifyUrl"),
				i.getStringExtra("extra"), payResultListener);
		getSupportFragmentManager().addOnBackStackChangedListener(this);
		dialog.show(getSupportFragmentManager().beginTransaction().addToBackStack(null), "pay");
	}

	@Override
	public void onBackStackChanged() {
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			finish();
		}
	}

	@Override
	public View findViewById(int id) {
		View view = super.findViewById(id);
		if (view == null && dialog != null && dialog.getDialog() != null) {
			view = dialog.getDialog().findViewById(id);
		}
		return view;
	}
}
