/*
 * Click handler for a row's delete icon in AccountListAdapter. It shows a dialog naming the
 * account at its stored position and passes confirmation to AccountRemoveClickListener; the
 * negative button only closes the dialog.
 */
package com.torsaria.pay.ui;

import android.app.AlertDialog;
import android.view.View;

/**
 * Asks before a saved account of the login dialog's dropdown is deleted.
 */
final class AccountItemHolder implements View.OnClickListener {
	final AccountListAdapter adapter;
	final int position;

	AccountItemHolder(AccountListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		new AlertDialog.Builder(adapter.context).setTitle("提示").setMessage("确定删除账号 " + adapter.accounts.get(position) + " 吗？")
				.setPositiveButton("确  定", new AccountRemoveClickListener(this)).setNegativeButton("取  消", null).create().show();
	}
}
