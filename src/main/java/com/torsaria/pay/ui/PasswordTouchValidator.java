/*
 * Pre-checks the account on the password view when the user presses the field this listener is
 * attached to, and toasts the first rule broken. Here the minimum length is checked before special
 * characters. Input text is copied into the owner's shared fields on every touch event, before the
 * action is examined.
 */
package com.torsaria.pay.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

final class PasswordTouchValidator implements View.OnTouchListener {

	final PasswordViewBuilder owner;
	final Context context;

	PasswordTouchValidator(PasswordViewBuilder owner, Context context) {
	this.owner=owner;
	this.context=context;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		owner.account = owner.accountField.getText().toString();
		owner.password = owner.passwordField.getText().toString();
		// Only action 0 (ACTION_DOWN) is checked, and every path returns false, so the touch is
		// never consumed.
		if (event.getAction() != 0) {
			return false;
		} else {
			if (owner.busy) {
				return false;
			}
			if (!NetworkHelper.getInstance(context)
					.isNotEmpty(owner.account)) {
				Toast.makeText(context, "账号不能为空！", 0)
						.show();
				return false;
			}
			if (owner.account.length() < 6) {
				Toast.makeText(context,
						"账号长度至少六位，请重新输入！", 0).show();

				return false;
			}
			if (!NetworkHelper.getInstance(context)
					.isValidUsername(owner.account)) {
				Toast.makeText(context,
						"账号中包含特殊字符，请重新输入", 0).show();
				return false;
			}
			if (owner.account.length() > 30) {
				Toast.makeText(context,
						"账号长度最多30位,请重新输入", 0).show();
				return false;
			} else {
				return false;
			}
		}
	}

}
