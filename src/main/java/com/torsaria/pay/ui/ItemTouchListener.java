/*
 * Toggles a row's pressed look: a down event shows the highlight layout and turns the title white,
 * up or cancel reverts both, and other actions such as moves change nothing.
 */
package com.torsaria.pay.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ItemTouchListener implements View.OnTouchListener {
	final ChoiceListAdapter adapter;
	final LinearLayout layout;
	final TextView titleView;

	ItemTouchListener(ChoiceListAdapter adapter, LinearLayout layout,
			TextView titleView) {
		this.adapter = adapter;
		this.layout = layout;
		this.titleView = titleView;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			layout.setVisibility(View.VISIBLE);
			titleView.setTextColor(Color.WHITE);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			layout.setVisibility(View.INVISIBLE);
			titleView.setTextColor(Color.BLACK);
			break;
		}
		// Returning false leaves the event unconsumed, so the row's click listener still fires.
		return false;
	}
}
