/*
 * Lists the recharge channels for RechargeFragment, with titles and keys read as parallel lists by
 * position and iconMap giving a drawable resource id per key. Each getView call builds a new row
 * holding an icon, a title and a "〉" marker inside a RelativeLayout, with a hidden rounded
 * highlight behind them. Tapping a row starts payment through PayClickListener, using the row
 * position as the pay type, and ItemTouchListener shows the highlight while the row is pressed.
 */
package com.torsaria.pay.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.torsaria.pay.PayTools;

import java.util.List;
import java.util.Map;

final class ChoiceListAdapter extends BaseAdapter {
	final RechargeFragment host;
	Context context;
	/**
	 * Titles shown per row; getCount uses its size, and keys is read at the same positions.
	 */
	List titles;
	List keys;
	/**
	 * Maps each key to a drawable resource id stored as an Integer.
	 */
	Map iconMap;

	public ChoiceListAdapter(RechargeFragment host, Context context, List titles, List keys, Map iconMap) {
		super();
		this.host = host;
		this.context = context;
		this.titles = titles;
		this.keys = keys;
		this.iconMap = iconMap;
	}

	@Override
	public final int getCount() {
		return titles.size();
	}

	@Override
	public final Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * LinearLayout
	 * 
	 * <pre>
	 * RelativeLayout
	 * RelativeLayout
	 * LinearLayout + ImageView
	 * TextView
	 * </pre>
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// The padding branches below depend on this value: 720 gives the icon container 15 px on
		// each side and the title 21 px on every side but the right, while unlisted values fall
		// back to 10 and 15.
		int size = PayTools.getDisplaySize(context);

		LinearLayout listItemLayout = new LinearLayout(context);
		listItemLayout.setPadding(1, 6, 1, 6);

		RelativeLayout itemBGLayout = new RelativeLayout(context);
		itemBGLayout.setPadding(1, 1, 1, 1);
		RelativeLayout itemCLayout = new RelativeLayout(context);
		itemCLayout.setGravity(Gravity.CENTER);
		itemCLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout iconLayout = new LinearLayout(context);
		iconLayout.setGravity(Gravity.CENTER);
		// Ids 1, 2 and 3 only need to be distinct within itemCLayout, where the alignment rules
		// below refer to them.
		iconLayout.setId(3);
		ImageView icon = new ImageView(context);
		try {
			// A key with no map entry unboxes null and throws; the catch then leaves the icon
			// blank and its container unpadded, and the row is still built.
			int id = (Integer) iconMap.get(keys.get(position));
			// Id 0 means no icon: no background is set and the padding step is skipped.
			if (id != 0) {
				icon.setBackgroundResource(id);
				if (size == 320) {
					iconLayout.setPadding(7, 7, 7, 7);
				} else if (size == 240) {
					iconLayout.setPadding(5, 5, 5, 5);
				} else if (size == 720) {
					iconLayout.setPadding(15, 15, 15, 15);
				} else if (size == 1080) {
					iconLayout.setPadding(20, 20, 20, 20);
				} else {
					iconLayout.setPadding(10, 10, 10, 10);
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		iconLayout.addView(icon);

		TextView textView = new TextView(context);
		textView.setText((CharSequence) titles.get(position));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextSize(17);
		textView.setTextColor(Color.BLACK);
		textView.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		textView.setId(1);
		if (size == 320) {
			textView.setPadding(10, 10, 0, 10);
		} else if (size == 240) {
			textView.setPadding(7, 7, 0, 7);
		} else if (size == 720) {
			textView.setPadding(21, 21, 0, 21);
		} else if (size == 1080) {
			textView.setPadding(30, 30, 0, 30);
		} else {
			textView.setPadding(15, 15, 0, 15);
		}

		TextView payLogTextView = new TextView(context);
		payLogTextView.setText("〉");
		payLogTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		payLogTextView.setTextSize(17);
		payLogTextView.setTextColor(Color.parseColor("#BEBEBE"));
		payLogTextView.getPaint().setFakeBoldText(true);
		payLogTextView.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		payLogTextView.setId(2);
		if (size == 320) {
			payLogTextView.setPadding(10, 10, 0, 10);
		} else if (size == 240) {
			payLogTextView.setPadding(7, 7, 0, 7);
		} else if (size == 720) {
			payLogTextView.setPadding(21, 21, 0, 21);
		} else if (size == 1080) {
			payLogTextView.setPadding(30, 30, 0, 30);
		} else {
			payLogTextView.setPadding(15, 15, 0, 15);
		}

		// Pressed-state highlight, kept invisible until ItemTouchListener shows it.
		LinearLayout selectLayout = new LinearLayout(context);
		selectLayout.setBackgroundDrawable(host
				.createRoundedDrawable(5.0F, "#4D5666"));
		selectLayout.setVisibility(View.INVISIBLE);

		RelativeLayout.LayoutParams selectLayoutLp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// These rules stretch the highlight from the icon's left edge to the arrow's right edge
		// and from the title's top to the arrow's bottom.
		selectLayoutLp.addRule(RelativeLayout.ALIGN_LEFT, iconLayout.getId());
		selectLayoutLp.addRule(RelativeLayout.ALIGN_TOP, textView.getId());
		selectLayoutLp.addRule(RelativeLayout.ALIGN_RIGHT, payLogTextView
				.getId());
		selectLayoutLp.addRule(RelativeLayout.ALIGN_BOTTOM, payLogTextView
				.getId());
		selectLayoutLp.addRule(RelativeLayout.CENTER_VERTICAL);

		RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		iconLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconLp.addRule(RelativeLayout.CENTER_VERTICAL);

		RelativeLayout.LayoutParams textViewLp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textViewLp.addRule(RelativeLayout.RIGHT_OF, iconLayout.getId());
		textViewLp.addRule(RelativeLayout.CENTER_VERTICAL);

		// The arrow fills the row and right-aligns its own text, so it lies over the title area.
		RelativeLayout.LayoutParams payLogTextViewLp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		payLogTextViewLp.addRule(RelativeLayout.CENTER_VERTICAL);

		// The highlight is added first, so it is drawn beneath the icon and text added after it.
		itemCLayout.addView(selectLayout, selectLayoutLp);
		itemCLayout.addView(iconLayout, iconLp);
		itemCLayout.addView(textView, textViewLp);
		itemCLayout.addView(payLogTextView, payLogTextViewLp);

		itemBGLayout.addView(itemCLayout);
		listItemLayout.addView(itemBGLayout);

		// The position becomes the pay type, so list order decides which case of
		// PayClickListener's switch runs.
		itemCLayout.setOnClickListener(new PayClickListener(
				host, position, keys));
		// The touch listener returns false, so this click listener still receives the tap.
		itemCLayout.setOnTouchListener(new ItemTouchListener(
				ChoiceListAdapter.this, selectLayout, textView));

		return listItemLayout;
	}

}
