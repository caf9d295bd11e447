/*
 * Handles the register button in one of two modes, fixed by the constructor that built it. In the
 * first mode, built with a page callback, a click switches the pay dialog's pager to the page
 * keyed by ResourceKeys. In the second mode, built with the order details, a click opens a
 * RegisterViewBuilder dialog for the same order, listener, login callback and session.
 * pageCallback is non-null only in the first mode.
 */
package com.torsaria.pay.ui;

import android.content.Context;
import android.view.View;

import com.torsaria.pay.PayResultListener;
import com.torsaria.pay.ResourceKeyIds;
import com.torsaria.pay.ResourceKeys;

/**
 * The login views' register button. On the pay dialog's login page it turns to the register page;
 * in the login dialog it opens the register dialog for the same order.
 */
final class RegisterButtonClick implements View.OnClickListener {
	final PageSelectCallback pageCallback;
	final Context context;
	final String productId;
	final String productName;
	final String productDesc;
	final String productExtra;
	final float amount;
	final String notifyUrl;
	final PayResultListener listener;
	final LoginCallback callback;
	final PaySession session;

	RegisterButtonClick(LoginLayoutBuilder owner, PageSelectCallback pageCallback) {
		// In pager mode every order field stays null or zero because the click never reads them.
		this(pageCallback, null, null, null, null, null, 0.0f, null, null, null, null);
	}

	RegisterButtonClick(LoginPanel owner, Context context, String productId, String productName, String productDesc,
			String productExtra, float amount, String notifyUrl, PayResultListener listener, LoginCallback callback,
			PaySession session) {
		// The cast makes this call resolve to the private constructor. An uncast null would match
		// this constructor as well and would not compile.
		this((PageSelectCallback) null, context, productId, productName, productDesc, productExtra, amount, notifyUrl, listener, callback, session);
	}

	private RegisterButtonClick(PageSelectCallback pageCallback, Context context, String productId, String productName,
			String productDesc, String productExtra, float amount, String notifyUrl, PayResultListener listener,
			LoginCallback callback, PaySession session) {
		this.pageCallback = pageCallback;
		this.context = context;
		this.productId = productId;
		this.productName = productName;
		this.productDesc = productDesc;
		this.productExtra = productExtra;
		this.amount = amount;
		this.notifyUrl = notifyUrl;
		this.listener = listener;
		this.callback = callback;
		this.session = session;
	}

	@Override
	public final void onClick(View v) {
		// A non-null page callback takes priority; the order fields are used only when it is null.
		if (pageCallback != null) {
			pageCallback.onSelect(ResourceKeys.get(ResourceKeyIds.firstPageKey));
		} else {
			new RegisterViewBuilder().show(context, productId, productName, productDesc, productExtra, amount,
					notifyUrl, listener, callback, session);
		}
	}
}
