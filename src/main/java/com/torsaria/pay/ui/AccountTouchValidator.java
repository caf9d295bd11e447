/*
 * Checks the account typed on the register screen when the user presses on the field this listener
 * is attached to, and shows a long toast for the first rule the account breaks. Before looking at
 * the event, it copies both input texts into the owning RegisterViewBuilder, so the shared account
 * and password strings are refreshed on every touch event.
 */
package com.torsaria.pay.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

final class AccountTouchValidator implements View.OnTouchListener {

	final RegisterViewBuilder owner;
	final Context context;

	AccountTouchValidator(RegisterViewBuilder owner, Context context) {
	this.owner=owner;
	this.context=context;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		owner.account = owner.accountField.getText().toString();
		owner.password = owner.passwordField.getText().toString();
		// Only action 0 (ACTION_DOWN) runs the checks. Every branch returns false, so the touch is
		// never consumed and the field still gets focus as usual.
		if (event.getAction() != 0) {
			return false;
		} else {
			if (owner.busy) {
				return false;
			}
			if (!NetworkHelper.getInstance(context)
					.isNotEmpty(owner.account)) {
				Toast.makeText(context, "账号不能为空！", 1)
						.show();
				return false;
			}
			if (!NetworkHelper.getInstance(context)
					.isValidUsername(owner.account)) {
				Toast.makeText(context,
						"账号中不能包含特殊字符，请重新输入", 1).show();
				return false;
			}
			// Accepted account lengths run from 6 to 30 inclusive. "abc12" (5 characters) stops
			// here, and a 31-character name stops at the next check.
			if (owner.account.length() < 6) {
				Toast.makeText(context,
						"账号长度至少六位，请重新输入！", 1).show();
				return false;
			}
			if (owner.account.length() > 30) {
				Toast.makeText(context,
						"账号长度最多30位,请重新输入", 1).show();
				return false;
			} else {
				return false;
			}
		}
	}

}
