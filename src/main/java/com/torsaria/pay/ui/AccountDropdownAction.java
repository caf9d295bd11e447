/*
 * Shows or hides the saved-account dropdown under the account field. The names come from the files
 * in the app's private storage directory, and the panel builds the popup the first time there are
 * names; with no names a toast is shown.
 */
package com.torsaria.pay.ui;

import android.content.Context;
import android.widget.Toast;

import java.util.List;

/**
* @类描述 [点击账户后跳框操作]
*/
final class AccountDropdownAction implements Action2{
	final Context context;
	final LoginPanel holder;
	AccountDropdownAction(LoginPanel holder,Context context){
		this.holder = holder;
		this.context = context;
	}
	@Override
	public final void perform() {
		List files = new FileStorage(context).listFileNames(new FileStorage(context).getPrivateDirPath());
		// The inner branch runs when no popup exists yet or no names are listed, so an existing
		// popup with an empty list leads to the toast, not a toggle.
		if(holder.accountPopup==null || files.size() <=0){
			if(files.size() >0){
				holder.showAccountDropdown(context,files,holder.accountInput,holder.passwordInput);
				if(!holder.accountPopup.isShowing()){
					holder.accountPopup.showAsDropDown(holder.accountInput);
				}else{
					holder.accountPopup.dismiss();
				}
			}else{
				Toast.makeText(context, "您好，暂时没有用户供您选择", Toast.LENGTH_SHORT).show();
			}
		}else{
			if(!holder.accountPopup.isShowing()){
				holder.accountPopup.showAsDropDown(holder.accountInput);
			}else{
				holder.accountPopup.dismiss();
			}
		}
	}
	
}
