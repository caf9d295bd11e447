/*
 * Handles confirmation of removing a saved account. It deletes the file named after the selected
 * account and blanks the remembered user name and password in shared preferences if they belong to
 * that account. It then reloads the file list and either fills the fields from the last remaining
 * account and reopens the dropdown, or clears the fields and drops the popup.
 */
package com.torsaria.pay.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.torsaria.pay.ResStrings;
import com.torsaria.pay.StringDecoder;

import java.util.List;

/**
* @类描述 [删除账号]
*/
final class AccountRemoveClickListener implements DialogInterface.OnClickListener {
	final AccountItemHolder parent;
	AccountRemoveClickListener(AccountItemHolder accountItemHolder) {
		this.parent = accountItemHolder;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Deletion runs only while at least one name is listed; the chosen name is the adapter's
		// accounts entry at the holder's position.
		if(new FileStorage(parent.adapter.context).listFileNames(new FileStorage(parent.adapter.context).getPrivateDirPath()).size()>0){
			new FileStorage(parent.adapter.context).deleteFile((String)parent.adapter.accounts.get(parent.position));
			//删除个人信息
			SharedPreferences sp = parent.adapter.context.getSharedPreferences(UrlParamDecoder.decodeUrlParam("N4sKwb1RDpPCtVRGeKhx9f_PP8CJaFg6"), Context.MODE_PRIVATE);
			String userName = sp.getString(StringDecoder.decode(ResStrings.USER_NAME_KEY), "");
			// Only a remembered login equal to the deleted name is blanked, so another account's
			// remembered credentials stay.
			if(((String)parent.adapter.accounts.get(parent.position)).equals(userName)){
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(StringDecoder.decode(ResStrings.USER_NAME_KEY), "");
				editor.putString(StringDecoder.decode(ResStrings.PASSWORD_KEY), "");
				editor.commit();
			}
			
			parent.adapter.panel.accountPopup.dismiss();
		}
		// The list is read again after deletion so the fill-in below sees only the remaining
		// names; e.g. with names [a, b] and b removed, size-1 is 0 and a is filled in.
		List files = new FileStorage(parent.adapter.context).listFileNames(new FileStorage(parent.adapter.context).getPrivateDirPath());	
		if((files.size()-1)>=0){
			parent.adapter.accountInput.setText((String)files.get(files.size()-1));
			parent.adapter.passwordInput.setText(new FileStorage(parent.adapter.context).readFirstField((String)files.get(files.size()-1)));
			parent.adapter.panel.showAccountDropdown(parent.adapter.context,files,parent.adapter.panel.accountInput,parent.adapter.panel.passwordInput);
			parent.adapter.panel.accountPopup.showAsDropDown(parent.adapter.panel.accountInput);
		}else{
			parent.adapter.accountInput.setText("");
			parent.adapter.passwordInput.setText("");
			parent.adapter.panel.accountPopup.dismiss();
			// Setting the popup to null makes the next dropdown click rebuild it or show the
			// no-users toast.
			parent.adapter.panel.accountPopup = null;
		}
	}
}
