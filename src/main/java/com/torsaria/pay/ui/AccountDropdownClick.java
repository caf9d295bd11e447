/*
 * Toggles the account dropdown under the account field. An existing popup is shown or dismissed,
 * and a missing one is first built from the stored account files. With no stored files, a toast
 * says there is no account to choose.
 */
package com.torsaria.pay.ui;

import android.content.Context;
import android.widget.Toast;

import java.util.List;

final class AccountDropdownClick implements Action2{
	
	
	 final LoginLayoutBuilder owner ;
	final Context context;
	 AccountDropdownClick(
			LoginLayoutBuilder obj, Context context)
	{
		this.owner = obj;
		this.context = context;
		
	}
	
	@Override
	public final void perform() {
		List<String> accountList = new FileStorage(context).listFileNames(new FileStorage(context).getPrivateDirPath());
		// A popup that still exists while the directory is empty falls through to the toast branch
		// and is not shown.
		if(owner.accountPopup != null && accountList.size() > 0){
		if(!owner.accountPopup.isShowing()){
			owner.accountPopup.showAsDropDown(owner.accountField);
		}else{
			owner.accountPopup.dismiss();
		}
	}else{
		if(accountList.size() > 0){
			owner.showAccountPopup(context, accountList, owner.accountField,owner.passwordField);
			if(!owner.accountPopup.isShowing()){
				owner.accountPopup.showAsDropDown(owner.accountField);
			}else{
				owner.accountPopup.dismiss();
			}
		}else{
			Toast.makeText(context, "您好，暂时没有用户供您选择", Toast.LENGTH_SHORT).show();
		}
	}
		
	}
}
