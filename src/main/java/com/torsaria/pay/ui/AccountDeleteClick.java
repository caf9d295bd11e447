/*
 * Handles the confirm button of a delete-account dialog. It removes the chosen stored account file
 * and clears the saved credentials if they belonged to that account. It then refreshes the account
 * inputs and dropdown from whatever files remain. All state is reached through holder, whose
 * adapter supplies the context, the account list, both inputs and the owner that holds the popup.
 */
package com.torsaria.pay.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.torsaria.pay.ResourceKeyIds;
import com.torsaria.pay.ResourceKeys;

import java.util.List;

final class AccountDeleteClick
  implements DialogInterface.OnClickListener
{
  final AccountDeleteRequest holder;

  AccountDeleteClick(AccountDeleteRequest request)
  {
    this.holder = request;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which)
  {

	  // This first listing only guards the delete; an empty directory skips straight to the
	  // refresh below.
	  List<String> accountList = new FileStorage(holder.adapter.context).listFileNames(new FileStorage(holder.adapter.context).getPrivateDirPath());
      if(accountList.size() > 0){
    	  new FileStorage(holder.adapter.context).deleteFile((String)holder.adapter.accounts.get(holder.position));
          SharedPreferences settingPref = holder.adapter.context.getSharedPreferences(UrlParamDecoder.decodeUrlParam("N4sKwb1RDpPCtVRGeKhx9f_PP8CJaFg6"),Context.MODE_PRIVATE);
          String currentAccount = settingPref.getString(ResourceKeys.get(ResourceKeyIds.ACCOUNT), "");
          // The comparison uses the adapter's entry at holder.position, so credentials are cleared
          // only when the deleted name equals the saved ACCOUNT value.
          if(((String)holder.adapter.accounts.get(holder.position)).equals(currentAccount)){
        	  SharedPreferences.Editor editor = settingPref.edit();
    		  editor.putString(ResourceKeys.get(ResourceKeyIds.ACCOUNT), "");
    		  editor.putString(ResourceKeys.get(ResourceKeyIds.PASSWORD), "");
    		  editor.commit();
          }    
          holder.adapter.owner.accountPopup.dismiss();
      }			
      // The directory is listed again because the delete changed it; e.g. with files a, b and c
      // where b was deleted, the inputs are filled from the last remaining entry.
      accountList = new FileStorage(holder.adapter.context).listFileNames(new FileStorage(holder.adapter.context).getPrivateDirPath());
      if(accountList.size() > 0){
		holder.adapter.accountInput.setText((CharSequence)accountList.get(accountList.size() - 1));
		holder.adapter.passwordInput.setText(new FileStorage(holder.adapter.context).readFirstField((String)accountList.get(accountList.size() - 1)));		
		holder.adapter.owner.showAccountPopup(holder.adapter.context, accountList, holder.adapter.owner.accountField, holder.adapter.owner.passwordField);	
		holder.adapter.owner.accountPopup.showAsDropDown(holder.adapter.owner.accountField);		
	}else{
		holder.adapter.accountInput.setText("");
		holder.adapter.passwordInput.setText("");

		// The popup reference is dropped once no accounts remain, so there is no stale list left
		// to show.
		holder.adapter.owner.accountPopup.dismiss();
		holder.adapter.owner.accountPopup = null;
	}    
  }
}
