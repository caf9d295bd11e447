/*
 * Validates the entered account and password and, when both pass, starts a LoginTask with them and
 * the caller's callback; every failed check shows a toast and stops there.
 */
package com.torsaria.pay.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

final class LoginButtonClick
  implements View.OnClickListener
{
  final LoginLayoutBuilder owner;
  final Context context;
  final LoginCallback callback;

  LoginButtonClick(LoginLayoutBuilder owner, Context context, LoginCallback callback)
  {
    this.owner = owner;
    this.context = context;
    this.callback = callback;
  }

  @Override
  public final void onClick(View view)
  {
    String account = this.owner.accountField.getText().toString();
    String password = this.owner.passwordField.getText().toString();
    // Checks run in a fixed order, so only the first problem is reported: empty account, empty
    // password, disallowed characters, then lengths and password characters. Toast duration 0 is
    // Toast.LENGTH_SHORT.
    if ((account == null) || ("".equals(account))){
    	Toast.makeText(this.context, "请选择账号", 0).show();
    }else {
      if ((password == null) || ("".equals(password))){
    	  Toast.makeText(this.context, "请输入密码", 0).show();
      } else {
        if (!NetworkHelper.getInstance(this.context).isValidUsername(account)) {
        	Toast.makeText(this.context, "账号中包含特殊字符，请重新输入", 0).show();
          return;
        }
		// Both bounds are inclusive: a 5-character account is rejected, one with 6 to 30
		// characters is accepted, and one with 31 fails.
		if(account.length() < 6){
			Toast.makeText(this.context, "账号长度至少6位，请重新输入！", Toast.LENGTH_SHORT).show();
			return;
		}else if(account.length() > 30){
			Toast.makeText(this.context, "账号长度最大30位，请重新输入", Toast.LENGTH_SHORT).show();
			return;
		}
      
		if(password.length()<6){
			Toast.makeText(this.context, "密码长度至少6位，请重新输入！", Toast.LENGTH_SHORT).show();
			return;
		}else if(password.length()>30){
			Toast.makeText(this.context, "密码长度最大30位，请重新输入", Toast.LENGTH_SHORT).show();
			return;
		}else if(!(NetworkHelper.getInstance(this.context).isAlphanumeric(password))){
			Toast.makeText(this.context, "密码只能为数字或字母，请重新输入", Toast.LENGTH_SHORT).show();
			return;
		}
        LoginParams loginParams = new LoginParams();
        loginParams.setUsername(account);
        loginParams.setPassword(password);
        // The task runs asynchronously, so its result reaches the caller only through callback.
        new LoginTask(this.context, loginParams, this.callback).execute(new Void[0]);
      }
    }
  }
}
