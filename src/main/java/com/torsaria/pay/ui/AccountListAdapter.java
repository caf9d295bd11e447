/*
 * Adapter over the saved account names for LoginPanel's dropdown. The list is held by reference,
 * not copied. Each row pairs a name with a delete icon. Tapping the name fills the account box,
 * fills the password box from FileStorage and closes panel.accountPopup. The icon is wired to
 * AccountItemHolder.
 */
package com.torsaria.pay.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the login dialog's saved-account dropdown: tapping a name fills both boxes, the icon asks
 * to delete the account.
 */
final class AccountListAdapter extends BaseAdapter {
	final LoginPanel panel;
	final Context context;
	final List<String> accounts;
	final EditText accountInput;
	final EditText passwordInput;

	AccountListAdapter(LoginPanel panel, Context context, List<String> accounts, EditText accountInput, EditText passwordInput) {
		this.panel = panel;
		this.context = context;
		this.accounts = accounts;
		this.accountInput = accountInput;
		this.passwordInput = passwordInput;
	}

	@Override
	public final int getCount() {
		return accounts.size();
	}

	@Override
	public final Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is just the position, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is never reused; every call builds a new row.
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		TextView name = new TextView(context);
		name.setText(accounts.get(position));
		name.setTextColor(Color.BLACK);
		// Width 0 with weight 1 lets the name take all the space the icon leaves.
		name.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		// 8dp of padding on the left, top and bottom; none on the right, where the icon sits.
		name.setPadding(LoginViewBuilder.dpToPx(context, 8), LoginViewBuilder.dpToPx(context, 8), 0, LoginViewBuilder.dpToPx(context, 8));
		ImageView delete = new ImageView(context);
		delete.setImageResource(android.R.drawable.ic_menu_delete);
		row.addView(name);
		row.addView(delete);
		name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position was captured when the row was built, and the account is looked up
				// again when tapped.
				String account = accounts.get(position);
				accountInput.setText(account);
				// The password box receives whatever readFirstField returns for this account.
				passwordInput.setText(new FileStorage(context).readFirstField(account));
				// panel.accountPopup must already be assigned when a row is tapped.
				panel.accountPopup.dismiss();
			}
		});
		delete.setOnClickListener(new AccountItemHolder(this, position));
		return row;
	}
}
