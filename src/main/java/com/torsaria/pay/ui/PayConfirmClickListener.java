/*
 * Checks the account and password typed into the login panel when its button is clicked. If they
 * pass, it starts a LoginTask with the order details held in the fields. Each failed check shows a
 * short toast and returns, so one click shows at most one message.
 */
package com.torsaria.pay.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.torsaria.pay.PayResultListener;

/**
* @类描述 [登录按钮被点击监听器]
*/
final class PayConfirmClickListener implements View.OnClickListener{
	final Context context;
	final LoginPanel holder;
	final String subject;
	final String notifyUrl;
	final String body;
	final String tradeNo;
	final String extra;
	final float money;
	final PayResultListener resultListener;
	final LoginCallback payPresenter;
	
	PayConfirmClickListener(LoginPanel holder,Context context,String tradeNo,String subject,String body,String extra,float money,String notifyUrl,
			PayResultListener resultListener,LoginCallback payPresenter){
		this.context=context;
		this.holder = holder;
		this.subject = subject;
		this.tradeNo = tradeNo;
		this.body = body;
		this.extra = extra;
		this.money = money;
		this.notifyUrl=notifyUrl;
		this.resultListener =resultListener;
		this.payPresenter = payPresenter;
	}
	@Override
	public final void onClick(View paramView) {
		String userName = holder.accountInput.getText().toString();
		String pwd = holder.passwordInput.getText().toString();
		// An empty account is reported first, then an empty password, before any length check.
		if(userName!=null && !"".equals(userName)){
			if(pwd!=null && !"".equals(pwd)){
				// Checks run in this order: account at least 6 characters, no special characters
				// according to NetworkHelper, at most 30; then password 6 to 30 characters and
				// letters or digits only. For example, a 5-character account stops here before the
				// character check.
				if(userName.length()<6){
					Toast.makeText(context, "账号长度至少6位，请重新输入！", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!NetworkHelper.getInstance(context).isValidUsername(userName)){
					Toast.makeText(context, "账号中包含特殊字符，请重新输入", Toast.LENGTH_SHORT).show();
					return;
				}
				if(userName.length()>30){
					Toast.makeText(context, "账号长度最大30位，请重新输入", Toast.LENGTH_SHORT).show();
					return;
				}
				if(pwd.length()<6){
					Toast.makeText(context, "密码长度至少6位，请重新输入！", Toast.LENGTH_SHORT).show();
					return;
				}
				if(pwd.length()>30){
					Toast.makeText(context, "密码长度最大30位，请重新输入", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!NetworkHelper.getInstance(context).isAlphanumeric(pwd)){
					Toast.makeText(context, "密码只能为数字或字母，请重新输入", Toast.LENGTH_SHORT).show();
					return;
				}
				// The task gets the panel's dialog, the order fields and both callbacks unchanged
				// from the constructor.
				LoginParams loginParams = new LoginParams();
				loginParams.setAccount(userName);
				loginParams.setPassword(pwd);
				new LoginTask(context,holder.dialog,loginParams,tradeNo,subject,body,extra,money,notifyUrl,resultListener,payPresenter).execute();
			}else{
				Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(context, "请选择账号", Toast.LENGTH_SHORT).show();
		}
		
	}
}
