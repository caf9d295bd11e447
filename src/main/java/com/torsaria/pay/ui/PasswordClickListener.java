/*
 * Validates the password-view form on click and, when the account and password pass, starts a
 * LoginTask with the credentials and the LoginCallback. It uses the same length and character
 * rules and the same shake feedback as the register submit handler. It differs in using short
 * toasts and passing no order details to LoginTask. Each click overwrites the owning
 * PasswordViewBuilder's account and password strings with the current input.
 */
package com.torsaria.pay.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

final class PasswordClickListener implements View.OnClickListener {

	final PasswordViewBuilder owner;
	final Context context;
	final LoginCallback payParams;
	final PaySession cashier;

	PasswordClickListener(PasswordViewBuilder owner, Context context,
			LoginCallback payParams, PaySession cashier) {
		this.owner = owner;
		this.context = context;
		this.payParams = payParams;
		this.cashier = cashier;
	}

	@Override
	public final void onClick(View v) {
		// The shake is a horizontal 10 px move, repeated ten times within one second.
		TranslateAnimation shake = new TranslateAnimation(0.0f, 10.0f, 0.0f,
				0.0f);
		shake.setDuration(1000);
		shake.setInterpolator(new CycleInterpolator(10));
		owner.account = owner.accountField.getText().toString();
		owner.password = owner.passwordField.getText().toString();
		if (!NetworkHelper.getInstance(context)
				.isNotEmpty(owner.account)) {
			owner.accountField.startAnimation(shake);
			Toast.makeText(context, "账号不能为空！", 0)
					.show();
			return;
		}
		if (!NetworkHelper.getInstance(context)
				.isValidUsername(owner.account)) {
			owner.accountField.startAnimation(shake);
			Toast.makeText(context,
					"账号中包含特殊字符，请重新输入", 0).show();
			return;
		}
		// Account lengths 6 to 30 inclusive are accepted: "user1" (5 characters) stops here.
		if (owner.account.length() < 6) {
			owner.accountField.startAnimation(shake);
			Toast.makeText(context, "账号长度至少6位，请重新输入！",
					0).show();
			return;
		}
		if (!NetworkHelper.getInstance(context)
				.isValidUsername(owner.account)) {
			owner.accountField.startAnimation(shake);
			Toast.makeText(context,
					"账号中包含特殊字符，请重新输入", 0).show();
			return;
		}
		if (owner.account.length() > 30) {
			owner.accountField.startAnimation(shake);
			Toast.makeText(context, "账号长度最多30位,请重新输入",
					0).show();
			return;
		}
		if (!NetworkHelper.getInstance(context)
				.isNotEmpty(owner.password)) {
			owner.passwordField.startAnimation(shake);
			Toast.makeText(context, "密码不能为空！", 0)
					.show();
			return;
		}
		// Password rules are checked in this order: non-empty, 6 to 30 characters, then only
		// letters and digits. Because of that order, a length message is shown before any
		// character message.
		if (owner.password.length() < 6) {
			owner.passwordField.startAnimation(shake);
			Toast.makeText(context,
					"密码长度至少6位，请重新输入！", 0).show();
			return;
		}
		if (owner.password.length() > 30) {
			owner.passwordField.startAnimation(shake);
			Toast.makeText(context,
					"密码长度最多30位，请重新输入", 0).show();
			return;
		}
		if (!NetworkHelper.getInstance(context).isAlphanumeric(
				owner.password)) {
			owner.passwordField.startAnimation(shake);
			Toast.makeText(context,
					"密码只能为数字或字母，请重新输入",
					0).show();
			return;
		}
		LoginParams loginParams=new LoginParams();
		loginParams.setAccount(owner.account);
		loginParams.setPassword(owner.password);
		// This LoginTask constructor takes only the context, the credentials and the callback; the
		// cashier field is not passed on.
		LoginTask loginTask = new LoginTask(
				context,
				loginParams,payParams);
		Void[] params = new Void[0];
		loginTask.execute(params);
	}

}
