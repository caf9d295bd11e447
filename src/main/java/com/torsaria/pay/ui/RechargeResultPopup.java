/*
 * Builds and shows the dialog that reports a recharge outcome. show calls buildSuccessView when
 * flag1 is true, giving a single confirm button, and otherwise calls buildTempAccountView, which
 * reports money put in a temporary account and offers register and login buttons. Both builders
 * lay out the same card of title bar, success icon, three amount lines and a red note, sized from
 * NetworkHelper's screen width, and wrap it in a root layout as large as the display. The button
 * and title listeners each receive this popup instance, and show keeps the resulting dialog in the
 * dialog field.
 */
package com.torsaria.pay.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsaria.pay.PayResultListener;
import com.torsaria.pay.PayTools;
import com.torsaria.pay.ResourceKeyIds;
import com.torsaria.pay.ResourceKeys;

/**
 * 充值结果弹出窗，支代充值后显示，提示用户余额钱包余额信息 && 弹框
 */
public class RechargeResultPopup {

	/**
	 * confirmButton is reassigned by whichever builder ran last; registerButton is set only by
	 * buildTempAccountView.
	 */
	private Button registerButton, confirmButton;
	/**
	 * Assigned only in show, so it stays null until show has run.
	 */
	Dialog dialog;

	/**
	 * Builds the single-button success card; its confirm button gets a PayFinishClickListener2
	 * carrying the order id, result listener, context, user name, order sum, cz and xf.
	 */
	@SuppressWarnings("deprecation")
	public View buildSuccessView(Context context, String userNameString,
			final String orderId, final String ordersum, final String name,
			float cz, float zf, String xf, final PayResultListener l) {
		LinearLayout ppTopLayout = new LinearLayout(context);

		int screenWidth = NetworkHelper.getInstance(context).getScreenWidth();
		// When getOrientation returns 1, the width is doubled minus 50 before being halved for the
		// card: a screen width of 800 gives (1600 - 50) / 2 = 775 px, and any other orientation
		// gives 400 px.
		if (1 == NetworkHelper.getInstance(
				context).getOrientation(context)) {
			screenWidth = NetworkHelper.getInstance(context).getScreenWidth() * 2 - 50;
		} else {
			screenWidth = NetworkHelper.getInstance(context).getScreenWidth();
		}

		ViewGroup.LayoutParams wholeLp = new ViewGroup.LayoutParams(
				screenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The card's width is fixed here while its height wraps its content.
		ppTopLayout.setLayoutParams(wholeLp);

		ppTopLayout.setOrientation(LinearLayout.VERTICAL);
		// The background is looked up by name at runtime through ResourceKeys, so getIdentifier
		// returns 0 when no such drawable exists in the package, and setBackgroundResource(0) then
		// leaves no background.
		int whole = context.getResources()
				.getIdentifier(
						ResourceKeys
								.lookupResourceId(ResourceKeyIds.POPUP_BACKGROUND),
						ResourceKeys
								.lookupResourceId(ResourceKeyIds.DRAWABLE_TYPE),
						context.getPackageName());
		ppTopLayout.setBackgroundResource(whole);
		ppTopLayout.setPadding(0, LoginViewBuilder.dpToPx(context, 16), 0, 0);

		LoginViewBuilder builder = new LoginViewBuilder(context);
		View ppTopTitleLayout = builder.createTitleBar("充值成功",
				false, new SuccessClickListener(this), false, false);
		ppTopLayout.addView(ppTopTitleLayout);

		LinearLayout spc = new LinearLayout(context);
		spc.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				LoginViewBuilder.dpToPx(context, 8)));
		ppTopLayout.addView(spc);

		ImageView ppIcon = new ImageView(context);
		int popupBackgroundId = context.getResources()
				.getIdentifier(
						ResourceKeys
								.lookupResourceId(ResourceKeyIds.SUCCESS_ICON),
						ResourceKeys
								.lookupResourceId(ResourceKeyIds.DRAWABLE_TYPE),
						context.getPackageName());
		ppIcon.setBackgroundResource(popupBackgroundId);
		ppTopLayout.addView(ppIcon);

		spc = new LinearLayout(context);
		spc
				.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, LoginViewBuilder
								.dpToPx(context, 16)));
		ppTopLayout.addView(spc);

		LinearLayout ppTopMsgLayout = new LinearLayout(context);
		ppTopMsgLayout.setOrientation(LinearLayout.VERTICAL);
		ppTopMsgLayout.setGravity(Gravity.CENTER);
		ppTopMsgLayout
				.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		ppTopMsgLayout.setPadding(12, 0, 12, 0);

		TextView ppTopMsgOneTv = new TextView(context);
		ppTopMsgOneTv.setTextColor(Color.parseColor("#555555"));
		ppTopMsgOneTv.setTextSize(16);
		ppTopMsgOneTv.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ppTopMsgOneTv.setPadding(12, 0, 12, 0);
		// Floats are concatenated with Java's default formatting, so cz = 50 shows as "50.0",
		// while the third line goes through PayTools.getDecFormat instead.
		ppTopMsgOneTv.setText("总共扣除 " + cz + " 元，其中：");

		TextView ppTopMsgTwoTv = new TextView(context);
		ppTopMsgTwoTv.setTextColor(Color.parseColor("#555555"));
		ppTopMsgTwoTv.setTextSize(16);
		ppTopMsgTwoTv.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ppTopMsgTwoTv.setPadding(12, 0, 12, 0);
		ppTopMsgTwoTv.setText("购买的商品价格为 " + zf + " 元");

		TextView ppTopMsgThreeTv = new TextView(context);
		ppTopMsgThreeTv.setTextColor(Color.parseColor("#555555"));
		ppTopMsgThreeTv.setTextSize(16);
		ppTopMsgThreeTv.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ppTopMsgThreeTv.setPadding(12, 0, 12, 0);
		// The wallet amount is cz minus zf: cz 50 and zf 30 give 20.0 before formatting, and a zf
		// larger than cz gives a negative amount.
		ppTopMsgThreeTv.setText("存入余额钱包 " + PayTools.getDecFormat(cz - zf)
				+ " 元！");

		LinearLayout tt = new LinearLayout(context);
		tt.setOrientation(LinearLayout.VERTICAL);
		tt.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The note sits in its own column with 12 px of top padding, which separates it from the
		// amount lines.
		tt.setPadding(0, 12, 0, 0);
		TextView ttTip = new TextView(context);
		ttTip.setTextSize(14);
		ttTip.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ttTip.setPadding(12, 0, 12, 0);
		ttTip.setTextColor(Color.RED);
		ttTip
				.setText("注：为了避免您的经济损失，已将充值卡余额存入到您的余额钱包！");
		tt.addView(ttTip);

		// The three amount lines and the note are stacked in this order inside the centred message
		// column.
		ppTopMsgLayout.addView(ppTopMsgOneTv);
		ppTopMsgLayout.addView(ppTopMsgTwoTv);
		ppTopMsgLayout.addView(ppTopMsgThreeTv);
		ppTopMsgLayout.addView(tt);
		ppTopLayout.addView(ppTopMsgLayout);

		LinearLayout ppTopBtnLayout = new LinearLayout(context);
		ppTopBtnLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ppTopBtnLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The button row's top padding and the trailing spacer both use the dpToPx(context, 16)
		// height.
		ppTopBtnLayout.setPadding(0, LoginViewBuilder.dpToPx(context, 16), 0, 0);

		LinearLayout ppTopDLLBtnSetLayout = new LinearLayout(context);
		// Weight 1 with right gravity pushes the lone confirm button to the right edge of the row.
		ppTopDLLBtnSetLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		ppTopDLLBtnSetLayout.setPadding(LoginViewBuilder
				.dpToPx(context, 16), 0, LoginViewBuilder.dpToPx(
				context, 16), 0);
		ppTopDLLBtnSetLayout.setGravity(Gravity.RIGHT);

		confirmButton = new LoginViewBuilder(context).createQuickLoginButton("确    定", false);
		ppTopDLLBtnSetLayout.addView(confirmButton);

		ppTopBtnLayout.addView(ppTopDLLBtnSetLayout);

		LinearLayout space = new LinearLayout(context);
		space.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				LoginViewBuilder.dpToPx(context, 16)));

		// The spacer is added after the button row, so it leaves space beneath the buttons.
		ppTopLayout.addView(ppTopBtnLayout);
		ppTopLayout.addView(space);

		RelativeLayout ppTopRootLayout = new RelativeLayout(context);
		// The context is cast to Activity to read the display size, so any other Context type
		// throws ClassCastException here.
		Activity context2 = (Activity) context;
		int screenWidth2 = context2.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeigth = context2.getWindowManager().getDefaultDisplay().getHeight();
		// The root layout fills the display, while the card keeps its own computed width inside
		// it.
		ppTopRootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				screenWidth2, screenHeigth));

		ppTopRootLayout.addView(ppTopLayout);

		// The listener is attached once the tree is complete, and it carries cz and xf together
		// with the order data.
		confirmButton.setOnClickListener(new PayFinishClickListener2(this,
				orderId, l, context, userNameString, ordersum, cz, xf));

		return ppTopRootLayout;
	}

	/**
	 * 充值卡支付成功，并且提示用户是否要将余额钱包中的临时账户存入到正常账户后使用
	 */
	@SuppressWarnings("deprecation")
	public View buildTempAccountView(final Context context,
			final String userNameString, final String orderId,
			final String ordersum, final String name, float cz, float zf,
			String xf, final PayResultListener l, LoginCallback lc,
			PaySession s) {
		// Builds the same card as buildSuccessView with a different title, third line and note,
		// followed by a row of two equal-weight halves holding register on the left and login on
		// the right.
		LinearLayout ppTopLayout = new LinearLayout(context);

		int screenWidth = NetworkHelper.getInstance(context).getScreenWidth();
		// Same width rule as buildSuccessView: orientation 1 gives (width * 2 - 50) / 2, and any
		// other value gives width / 2.
		if (1 == NetworkHelper.getInstance(
				context).getOrientation(context)) {
			screenWidth = NetworkHelper.getInstance(context).getScreenWidth() * 2 - 50;
		} else {
			screenWidth = NetworkHelper.getInstance(context).getScreenWidth();
		}

		ViewGroup.LayoutParams wholeLp = new ViewGroup.LayoutParams(
				screenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		ppTopLayout.setLayoutParams(wholeLp);

		ppTopLayout.setOrientation(LinearLayout.VERTICAL);
		// As before, a missing resource name yields id 0 and no background.
		int whole = context.getResources()
				.getIdentifier(
						ResourceKeys
								.lookupResourceId(ResourceKeyIds.POPUP_BACKGROUND),
						ResourceKeys
								.lookupResourceId(ResourceKeyIds.DRAWABLE_TYPE),
						context.getPackageName());
		ppTopLayout.setBackgroundResource(whole);
		ppTopLayout.setPadding(0, LoginViewBuilder.dpToPx(context, 16), 0, 0);

		LoginViewBuilder builder = new LoginViewBuilder(context);
		View ppTopTitleLayout = builder.createTitleBar("支付成功",
				false, new LoginSuccessListener(this), false, false);
		ppTopLayout.addView(ppTopTitleLayout);

		LinearLayout spc = new LinearLayout(context);
		spc.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				LoginViewBuilder.dpToPx(context, 8)));
		ppTopLayout.addView(spc);

		ImageView ppIcon = new ImageView(context);
		int popupBackgroundId = context.getResources()
				.getIdentifier(
						ResourceKeys
								.lookupResourceId(ResourceKeyIds.SUCCESS_ICON),
						ResourceKeys
								.lookupResourceId(ResourceKeyIds.DRAWABLE_TYPE),
						context.getPackageName());
		ppIcon.setBackgroundResource(popupBackgroundId);
		ppTopLayout.addView(ppIcon);

		spc = new LinearLayout(context);
		spc
				.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, LoginViewBuilder
								.dpToPx(context, 16)));
		ppTopLayout.addView(spc);

		LinearLayout ppTopMsgLayout = new LinearLayout(context);
		ppTopMsgLayout.setOrientation(LinearLayout.VERTICAL);
		ppTopMsgLayout.setGravity(Gravity.CENTER);
		ppTopMsgLayout
				.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		ppTopMsgLayout.setPadding(12, 0, 12, 0);

		TextView ppTopMsgOneTv = new TextView(context);
		ppTopMsgOneTv.setTextColor(Color.parseColor("#555555"));
		ppTopMsgOneTv.setTextSize(16);
		ppTopMsgOneTv.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ppTopMsgOneTv.setPadding(12, 0, 12, 0);
		ppTopMsgOneTv.setText("总共扣除 " + cz + " 元，其中：");

		TextView ppTopMsgTwoTv = new TextView(context);
		ppTopMsgTwoTv.setTextColor(Color.parseColor("#555555"));
		ppTopMsgTwoTv.setTextSize(16);
		ppTopMsgTwoTv.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ppTopMsgTwoTv.setPadding(12, 0, 12, 0);
		ppTopMsgTwoTv.setText("购买的商品价格为 " + zf + " 元");

		TextView ppTopMsgThreeTv = new TextView(context);
		ppTopMsgThreeTv.setTextColor(Color.parseColor("#555555"));
		ppTopMsgThreeTv.setTextSize(16);
		ppTopMsgThreeTv.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ppTopMsgThreeTv.setPadding(12, 0, 12, 0);
		// Same cz minus zf arithmetic as the success view, labelled here as the temporary-account
		// amount.
		ppTopMsgThreeTv.setText("存入余额钱包临时账户 "
				+ PayTools.getDecFormat(cz - zf) + " 元！");

		LinearLayout tt = new LinearLayout(context);
		tt.setOrientation(LinearLayout.VERTICAL);
		tt.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tt.setPadding(0, 12, 0, 0);
		TextView ttTip = new TextView(context);
		ttTip.setTextSize(14);
		ttTip.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ttTip.setPadding(12, 0, 12, 0);
		ttTip.setTextColor(Color.RED);
		ttTip
				.setText("注：为了避免您的经济损失，已将充值卡余额存入到您的临时账户，登录后会将临时账户下的金额转入您的余额钱包！");
		tt.addView(ttTip);

		ppTopMsgLayout.addView(ppTopMsgOneTv);
		ppTopMsgLayout.addView(ppTopMsgTwoTv);
		ppTopMsgLayout.addView(ppTopMsgThreeTv);
		ppTopMsgLayout.addView(tt);
		ppTopLayout.addView(ppTopMsgLayout);

		LinearLayout ppTopBtnLayout = new LinearLayout(context);
		ppTopBtnLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ppTopBtnLayout.setOrientation(LinearLayout.HORIZONTAL);
		ppTopBtnLayout.setPadding(0, LoginViewBuilder.dpToPx(context, 16), 0, 0);

		LinearLayout ppTopDLBtnSetLayout = new LinearLayout(context);
		// Both halves have weight 1, so each takes half the row; their padding is 16 on the outer
		// side and 8 toward the middle.
		ppTopDLBtnSetLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		ppTopDLBtnSetLayout.setPadding(LoginViewBuilder
				.dpToPx(context, 16), 0, LoginViewBuilder.dpToPx(
				context, 8), 0);
		ppTopDLBtnSetLayout.setGravity(Gravity.LEFT);

		LinearLayout ppTopDLLBtnSetLayout = new LinearLayout(context);
		ppTopDLLBtnSetLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		ppTopDLLBtnSetLayout.setPadding(LoginViewBuilder
				.dpToPx(context, 8), 0, LoginViewBuilder.dpToPx(
				context, 16), 0);
		ppTopDLLBtnSetLayout.setGravity(Gravity.RIGHT);

		// Both buttons come from new LoginViewBuilder instances, and the fields are overwritten
		// each time this method runs.
		registerButton = new LoginViewBuilder(context).createRegisterButton("注    册", false);
		confirmButton = new LoginViewBuilder(context).createQuickLoginButton("登    录", false);

		ppTopDLBtnSetLayout.addView(registerButton);
		ppTopDLLBtnSetLayout.addView(confirmButton);

		ppTopBtnLayout.addView(ppTopDLBtnSetLayout);
		ppTopBtnLayout.addView(ppTopDLLBtnSetLayout);

		LinearLayout space = new LinearLayout(context);
		space.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				LoginViewBuilder.dpToPx(context, 16)));

		ppTopLayout.addView(ppTopBtnLayout);
		ppTopLayout.addView(space);

		RelativeLayout ppTopRootLayout = new RelativeLayout(context);
		// As in the success view, the context must be an Activity for the display lookup.
		Activity context2 = (Activity) context;
		int w = context2.getWindowManager().getDefaultDisplay()
				.getWidth();
		int h = context2.getWindowManager().getDefaultDisplay()
				.getHeight();
		ppTopRootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				w, h));
		ppTopRootLayout.addView(ppTopLayout);

		// The login and register listeners both receive the full set of order values plus lc and
		// s, which only this builder passes on.
		confirmButton.setOnClickListener(new LoginClickListener2(this, context,
				userNameString, orderId, ordersum, cz, xf, l, lc, s));

		registerButton.setOnClickListener(new RegisterClickListener(this, context,
				userNameString, orderId, ordersum, cz, xf, l, lc, s));
		return ppTopRootLayout;
	}

	/**
	 * Builds the view that flag1 selects and hands it to LoginViewBuilder.showDialog along with a
	 * SimplePayFinishCallback; lc and s reach only the temporary-account view.
	 */
	public void show(Context context, boolean flag1,

	final String userNameString, final String orderId, final String ordersum,
			final String name, float cz, float zf, String xf,
			final PayResultListener l, final LoginCallback lc,
			final PaySession s) {
		View view = null;
		if (flag1) {
			view = buildSuccessView(context, userNameString, orderId, ordersum,
					name, cz, zf, xf, l);
		} else {
			view = buildTempAccountView(context, userNameString, orderId,
					ordersum, name, cz, zf, xf, l, lc, s);
		}

		// Each call replaces the stored dialog with the newly shown one.
		dialog = new LoginViewBuilder(context).showDialog(
				view, new SimplePayFinishCallback(this, orderId, l,
						context, userNameString, ordersum, cz, xf));
	}

}
