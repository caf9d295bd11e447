/*
 * Fragment that builds its view with a new LoginLayoutBuilder every time onCreateView runs,
 * passing in the account and register panels from PayDialogFragment's static getters. getActivity
 * must not be null at that point.
 */
package com.torsaria.pay.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The pay dialog's login page (page 1).
 */
public class PayProcessor extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new LoginLayoutBuilder().buildLoginView(getActivity(), PayDialogFragment.getAccountPanel(),
				PayDialogFragment.getRegisterPanel());
	}
}
