/*
 * Builds and shows a one-button order dialog: a title bar, the product description with its price,
 * and a confirm button that starts a wallet payment through PayConnect. Both ways out of the
 * dialog lead to PayFinishCallback2. When the payment completes, it receives the SDK result code.
 * When the dialog is closed, it receives "0". Each callback is handed this page, which keeps the
 * shown dialog in a field.
 */
package com.torsaria.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaria.pay.PayConnect;
import com.torsaria.pay.PayResultListener;
import com.torsaria.pay.PayTools;

/**
 * After a login from the login dialog, shows the order and pays it from the wallet on confirm.
 * How the payment ended, or the back key as not paid, goes to the listener through
 * PayFinishCallback2.
 */
final class PayResultPage {
	/**
	 * Null until show has shown the dialog.
	 */
	Dialog dialog;

	void show(final Context context, boolean loggedIn, boolean temporary, final String productId,
			final String productName, String productDesc, final String productExtra, final float amount,
			final String notifyUrl, String title, final PayResultListener listener, LoginCallback callback,
			PaySession session) {
		LoginViewBuilder lvb = new LoginViewBuilder(context);
		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		// Vertical padding is converted from 16 dp, whereas the text view below uses 12 raw
		// pixels.
		body.setPadding(0, LoginViewBuilder.dpToPx(context, 16), 0, LoginViewBuilder.dpToPx(context, 16));
		body.addView(lvb.createTitleBar(title, false, null, false, false));
		TextView text = new TextView(context);
		text.setTextSize(16);
		text.setTextColor(Color.parseColor("#555555"));
		text.setPadding(12, 12, 12, 12);
		// The price is formatted by PayTools.getDecFormat and appended after two spaces and the
		// yuan sign.
		text.setText(productDesc + "  ￥" + PayTools.getDecFormat(amount));
		body.addView(text);
		Button pay = lvb.createQuickLoginButton("确    定", false);
		body.addView(pay);
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayConnect.getInstance(context).wapsPay(context, productId, PayConnect.PAY_NAME, amount, productName,
						notifyUrl, productExtra, new PayCompleteCallback() {
							@Override
							public void onPayComplete(Context c, String orderId, int result, String channel,
									int balance, float paid, String message) {
								// The int result code is turned into a string, the same form as
								// the fixed code the close action passes. Order id, channel,
								// balance, paid amount and message are not forwarded.
								new PayFinishCallback2(PayResultPage.this, String.valueOf(result), listener, context,
										productId, productName, amount, productExtra).perform();
							}
						});
			}
		});
		// Closing the dialog runs a PayFinishCallback2 with the fixed code "0" for the same
		// product, amount, extra and listener.
		dialog = lvb.showDialog(body, new PayFinishCallback2(this, "0", listener, context, productId, productName,
				amount, productExtra));
	}
}
