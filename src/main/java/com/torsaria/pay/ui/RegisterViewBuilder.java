/*
 * Builds and shows the account registration dialog and holds the state that its listeners share.
 * show builds the view with buildView and hands it to LoginViewBuilder.showDialog, keeping the
 * returned Dialog. buildView stores both input fields here and wires AccountTextWatcher,
 * AccountTouchValidator, BackButtonClick and LoginClickListener, each of which receives this
 * object. The submit listener also gets all the order parameters, so input that passes validation
 * goes straight into a LoginTask with them.
 */
package com.torsaria.pay.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.torsaria.pay.PayResultListener;
import com.torsaria.pay.ResourceKeyIds;
import com.torsaria.pay.ResourceKeys;

import java.util.List;

public class RegisterViewBuilder {

	/**
	 * Null until showDialog has returned inside show. LoginClickListener passes it to LoginTask.
	 */
	Dialog dialog;
	/**
	 * AccountTouchValidator skips its checks while this is true; this class only initialises it to
	 * false.
	 */
	boolean busy = false;
	EditText accountField;
	EditText passwordField;
	/**
	 * Both strings are overwritten with the current field text by the touch and click listeners
	 * before they validate.
	 */
	String account;
	String password;

	private View accountRow;
	private View passwordRow;

	public void show(Context context, String partnerId, String orderId,
			String productName, String notifyUrl, float amount,
			String signature, PayResultListener resultListener,
			LoginCallback payParams, PaySession cashier) {
		// Any exception while building or showing is printed and swallowed. In that case, dialog
		// keeps whatever value it had before.
		try {
			LoginViewBuilder lvb = new LoginViewBuilder(context);
			View view = buildView(context, partnerId, orderId,
					productName, notifyUrl, amount, signature, resultListener,
					payParams, cashier);
			dialog = lvb.showDialog(view, new DialogDismissAction(this));
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	public View buildView(final Context context, String partnerId,
			String orderId, String productName, String notifyUrl, float amount,
			String signature, PayResultListener resultListener,
			LoginCallback payParams, PaySession cashier) {
		float radius = 5.0F;
		float radii[] = { radius, radius, radius, radius, radius, radius, radius, radius };
		ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(
				radii, null, null));
		shape.getPaint().setColor(Color.parseColor("#99FF00FF"));

		LinearLayout body = new LinearLayout(context);

		// 获取屏幕的宽度
		int screenWidth = NetworkHelper.getInstance(context).getScreenWidth();
		// Uses the same width rule as the login panel: a value of 1 turns 720 into (1440 - 50) / 2
		// = 695 px, otherwise the body is 360 px.
		if (1 == NetworkHelper
				.getInstance(context).getOrientation(context)) {
			screenWidth = (NetworkHelper.getInstance(context).getScreenWidth() * 2) - 50;
		}
		// 设置body的宽度为计算出的宽度的一半
		body.setLayoutParams(new ViewGroup.LayoutParams(screenWidth
				/ 2, ViewGroup.LayoutParams.WRAP_CONTENT));
		body.setOrientation(LinearLayout.VERTICAL);
		// 设置body的背景
		body.setBackgroundResource(context
				.getResources()
				.getIdentifier(
						ResourceKeys.get(ResourceKeyIds.PANEL_BACKGROUND),
						ResourceKeys.get(ResourceKeyIds.RES_TYPE_DRAWABLE),
						context.getPackageName()));
		body.setPadding(0, LoginViewBuilder.dpToPx(context, 16.0F), 0, 0);
		LoginViewBuilder vlvb = new LoginViewBuilder(context);
		// 创建标题栏
		View titlebar = vlvb.createTitleBar("余额钱包账号注册",
				false, new RegisterTitleAction(this), false, false);
		body.addView(titlebar);

		// 加入分隔空间
		LinearLayout blank = new LinearLayout(context);
		blank.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LoginViewBuilder.dpToPx(context,
						8.0F)));
		body.addView(blank);

		// 加入注册图标
		ImageView icon = new ImageView(context);
		icon.setBackgroundResource(context
				.getResources()
				.getIdentifier(
						ResourceKeys.get(ResourceKeyIds.REGISTER_LOGO),
						ResourceKeys.get(ResourceKeyIds.RES_TYPE_DRAWABLE),
						context.getPackageName()));
		body.addView(icon);
		// 加入分隔空间
		LinearLayout blank1 = new LinearLayout(context);
		blank1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LoginViewBuilder.dpToPx(context,
						16.0F)));
		body.addView(blank1);

		LoginViewBuilder lvb = new LoginViewBuilder(context);
		 //生成账号输入框布局(但这里并没有填入到布局中)
		List<Object> accList = lvb.createInputRow(true);
		 //生成密码输入框布局(但这里并没有填入到布局中)
		List<Object> pwdList = lvb.createInputRow(false);
		// createInputRow returns the row at index 0 and its EditText at index 1. Passing true
		// builds the account row and false the password row.
		accountRow = (View) accList.get(0);
		passwordRow = (View) pwdList.get(0);
		accountField = (EditText) accList.get(1);
		passwordField = (EditText) pwdList.get(1);
		
		// The back/submit list holds the row, then the back button, then the submit button, in
		// that order.
		List<Object> backAndSubmit = lvb.createBackSubmitRow(16, false);
		Button back = (Button) backAndSubmit.get(1);
		Button submit = (Button) backAndSubmit.get(2);

		body.addView(accountRow);
		// 加入分隔空间
		LinearLayout accountTopLayout = new LinearLayout(context);
		// This spacer is 30 raw pixels, unlike the dp-converted spacers around it, so its visible
		// size changes with screen density.
		accountTopLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 30));
		body.addView(accountTopLayout);
		body.addView(passwordRow);
		body.addView((View) backAndSubmit.get(0));

		// 加入分隔空间
		LinearLayout blank4 = new LinearLayout(context);
		blank4.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LoginViewBuilder.dpToPx(context,
						16.0F)));
		body.addView(blank4);

		// 定义一个相对布局，防止位置不好改变
		RelativeLayout result = new RelativeLayout(context);
		// 获取当前手机屏幕的宽和高
		Activity mActivity = (Activity) context;
		// Requires an Activity context; the cast throws for any other Context.
		int width = mActivity.getWindowManager().getDefaultDisplay()
				.getWidth();
		int height = mActivity.getWindowManager().getDefaultDisplay()
				.getHeight();
		result.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		result.addView(body);
		// 账号输入监听
		accountField.addTextChangedListener(new AccountTextWatcher(this));
		// Pressing the password field runs the account checks, so an invalid account is reported
		// as soon as the user moves on to the password.
		passwordField.setOnTouchListener(new AccountTouchValidator(this,
				context));
		//返回按钮
		back.setOnClickListener(new BackButtonClick(this));
		//提交按钮
		submit.setOnClickListener(new LoginClickListener(this, context,
				partnerId, orderId, productName, notifyUrl, amount, signature,
				resultListener, payParams, cashier));
		return result;
	}

}
