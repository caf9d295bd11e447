/*
 * Builds a new vertical layout on each call. It holds a title bar, an account row, a 16dp gap, a
 * password row and a back/submit row. The two EditTexts are stored in fields that the installed
 * listeners read, so they always refer to the latest view built.
 */
package com.torsaria.pay.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torsaria.pay.ResourceKeyIds;
import com.torsaria.pay.ResourceKeys;

import java.util.List;

/**
 * Builds the register page of the pay dialog. Its package-private fields are shared with the
 * touch and click listeners it installs.
 */
public class PasswordViewBuilder {
	/**
	 * While this is true, PasswordTouchValidator skips validation.
	 */
	boolean busy = false;
	EditText accountField;
	EditText passwordField;
	String account;
	String password;

	public View buildView(Context context, LoginCallback callback, PaySession session) {
		LoginViewBuilder lvb = new LoginViewBuilder(context);
		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		// 16dp of padding at the top and bottom.
		body.setPadding(0, LoginViewBuilder.dpToPx(context, 16.0F), 0, LoginViewBuilder.dpToPx(context, 16.0F));
		body.addView(lvb.createTitleBar("余额钱包账号注册", false, null, false, false));

		// Each input-row list holds the row's container at index 0 and its EditText at index 1.
		List<Object> accList = lvb.createInputRow(true);
		List<Object> pwdList = lvb.createInputRow(false);
		accountField = (EditText) accList.get(1);
		passwordField = (EditText) pwdList.get(1);
		// This list holds the row's container at 0, the back button at 1 and the submit button at
		// 2.
		List<Object> backAndSubmit = lvb.createBackSubmitRow(16, false);

		LinearLayout gap = new LinearLayout(context);
		// A spacer 16dp tall between the account and password rows.
		gap.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LoginViewBuilder.dpToPx(context, 16.0F)));
		body.addView((View) accList.get(0));
		body.addView(gap);
		body.addView((View) pwdList.get(0));
		body.addView((View) backAndSubmit.get(0));

		// Touching the password field runs the account checks first.
		passwordField.setOnTouchListener(new PasswordTouchValidator(this, context));
		// Back returns to the login page.
		((Button) backAndSubmit.get(1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page key is looked up from ResourceKeys when the button is tapped.
				PayDialogFragment.getRegisterPanel().onSelect(ResourceKeys.get(ResourceKeyIds.secondPageKey));
			}
		});
		((Button) backAndSubmit.get(2)).setOnClickListener(new PasswordClickListener(this, context, callback, session));
		return body;
	}
}
