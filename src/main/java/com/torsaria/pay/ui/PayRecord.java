/*
 * Supplies the pay dialog's register page as a fragment whose view PasswordViewBuilder rebuilds
 * each time the view is created.
 */
package com.torsaria.pay.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The pay dialog's register page (page 0).
 */
public class PayRecord extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both panels are read from PayDialogFragment's static getters when the view is built; the
		// fragment holds no reference to them.
		return new PasswordViewBuilder().buildView(getActivity(), PayDialogFragment.getAccountPanel(),
				PayDialogFragment.getLoginPanel());
	}
}
