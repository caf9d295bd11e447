/*
 * Validates the register form when its submit button is clicked and, if every check passes, starts
 * a LoginTask with the entered credentials and the order details captured at construction. Checks
 * run in a fixed order, account first and then password. The first failure shakes the offending
 * field, shows a long toast and returns, so each click gives at most one message.
 */
package com.torsaria.pay.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.torsaria.pay.PayResultListener;

final class LoginClickListener implements View.OnClickListener {

	final RegisterViewBuilder owner;
	final Context context;
	final String partnerId;
	final String orderId;
	final String productName;
	final String notifyUrl;
	final float amount;
	final String signature;
	final PayResultListener resultListener;
	final LoginCallback payParams;
	final PaySession cashier;

	LoginClickListener(RegisterViewBuilder owner, Context context,
			String partnerId, String orderId, String productName,
			String notifyUrl, float amount, String signature,
			PayResultListener resultListener, LoginCallback payParams,
			PaySession cashier) {
		this.owner = owner;
		this.context = context;
		this.partnerId = partnerId;
		this.orderId = orderId;
		this.productName = productName;
		this.notifyUrl = notifyUrl;
		this.amount = amount;
		this.signature = signature;
		this.resultListener = resultListener;
		this.payParams = payParams;
		this.cashier = cashier;
	}

	@Override
	public final void onClick(View v) {
		// The animation moves the view 10 px to the right and back. CycleInterpolator(10) repeats
		// that ten times within the 1000 ms, giving a horizontal shake that is used for whichever
		// field fails.
		TranslateAnimation shake = new TranslateAnimation(0.0f, 10.0f, 0.0f,
				0.0f);
		shake.setDuration(1000);
		shake.setInterpolator(new CycleInterpolator(10));
		// Rereads both fields into the owner's shared strings, so the values checked and sent are
		// what is on screen at click time.
		owner.account = owner.accountField.getText().toString();
		owner.password = owner.passwordField.getText().toString();
		if (!NetworkHelper.getInstance(context)
				.isNotEmpty(owner.account)) {
			owner.accountField.startAnimation(shake);
			Toast.makeText(context, "账号不能为空！", 1)
					.show();
			return;
		}
		if (!NetworkHelper.getInstance(context)
				.isValidUsername(owner.account)) {
			owner.accountField.startAnimation(shake);
			Toast.makeText(context,
					"账号中不能包含特殊字符，请重新输入", 1).show();
			return;
		}
		// Together with the next check, this limits the account to 6 to 30 characters: 5
		// characters fail here and 31 fail below.
		if (owner.account.length() < 6) {
			owner.accountField.startAnimation(shake);
			Toast.makeText(context, "账号长度至少6位，请重新输入！",
					1).show();
			return;
		}
		if (owner.account.length() > 30) {
			owner.accountField.startAnimation(shake);
			Toast.makeText(context, "账号长度最多30位,请重新输入",
					1).show();
			return;
		}
		if (!NetworkHelper.getInstance(context)
				.isNotEmpty(owner.password)) {
			owner.passwordField.startAnimation(shake);
			Toast.makeText(context, "密码不能为空！", 1)
					.show();
			return;
		}
		if (owner.password.length() < 6) {
			owner.passwordField.startAnimation(shake);
			Toast.makeText(context,
					"密码长度至少6位，请重新输入！", 1).show();
			return;
		}
		if (owner.password.length() > 30) {
			owner.passwordField.startAnimation(shake);
			Toast.makeText(context,
					"密码长度最多30位，请重新输入", 1).show();
			return;
		}
		// The letters-and-digits check comes after the length checks, so a too-short password
		// reports its length before any character problem.
		if (!NetworkHelper.getInstance(context).isAlphanumeric(
				owner.password)) {
			owner.passwordField.startAnimation(shake);
			Toast.makeText(context,
					"密码只能为数字或字母，请重新输入",
					1).show();
			return;
		}
		LoginParams loginParams=new LoginParams();
		loginParams.setAccount(owner.account);
		loginParams.setPassword(owner.password);
		// LoginTask takes no execution arguments. Everything it needs goes through this
		// constructor, including the owner's dialog, which is null unless RegisterViewBuilder.show
		// has set it.
		LoginTask loginTask = new LoginTask(
				context, owner.dialog, loginParams, partnerId, orderId,
				productName, notifyUrl, amount, signature, resultListener,
				payParams);
		Void[] params = new Void[0];
		loginTask.execute(params);
	}

}
