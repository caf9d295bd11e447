/*
 * Builds and shows the wallet login dialog used before a payment, prefilled with a remembered or
 * stored account, and owns the account dropdown popup. showLoginDialog builds the view with
 * buildLoginView and hands it to LoginViewBuilder together with a PayFinishCallback, keeping the
 * returned dialog. The listeners created here receive this panel and reach the inputs, the popup
 * and the dialog through it. showAccountDropdown must run after the account input has been laid
 * out, because it sizes the popup from that input.
 */
package com.torsaria.pay.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.torsaria.pay.PayResultListener;
import com.torsaria.pay.ResourceKeyIds;
import com.torsaria.pay.ResourceKeys;

import java.util.List;

public class LoginPanel {
	private Button registerButton, loginButton;
	/**
	 * Shared with the listeners; it stays null until showAccountDropdown builds it.
	 */
	PopupWindow accountPopup;
	/**
	 * Assigned in buildLoginView; the listeners that get this panel read and overwrite their text.
	 */
	EditText accountInput, passwordInput;
	/**
	 * Set by showAccountDropdown to the account input height plus 8 pixels, e.g. 48 for a 40-pixel
	 * input.
	 */
	int popupOffset;
	/**
	 * The dialog from showLoginDialog, kept on the panel where the listeners given this panel can
	 * reach it.
	 */
	Dialog dialog;
	
	public void showLoginDialog(final Context context, final String productId, final String productName,
	                            final String productDesc, final String productExtra, final float paymentAmount,
	                            final String notifyUrl, final PayResultListener listener,
	                            LoginCallback loginCallback, final PaySession session)
	{
		// The view is built before the dialog is created, so every input and listener already
		// exists when the dialog appears.
		View loginView = buildLoginView(context, productId, productName, productDesc, productExtra,
			paymentAmount, notifyUrl, listener, loginCallback, session);
		LoginViewBuilder viewBuilder = new LoginViewBuilder(context);
		dialog = viewBuilder.showDialog(loginView, new PayFinishCallback(this, productName, listener, context,
			productId, productDesc, paymentAmount, notifyUrl));
	}
	
	public View buildLoginView(final Context context, final String productId, final String productName,
	                              final String productDesc, final String productExtra, final float paymentAmount,
	                              final String notifyUrl, final PayResultListener listener, LoginCallback loginCallback,
	                              final PaySession session)
	{
		// Each stored account is a file in the private directory named after the account, and the
		// last entry of this list serves as the default.
		List<String> accountList = new FileStorage(context).listFileNames(new FileStorage(context).getPrivateDirPath());
		String selectedAccount = "";
		String lastPassword = "";
		
		// An empty remembered value is treated the same as a missing one.
		String lastAccount = context.getSharedPreferences(UrlParamDecoder.decodeUrlParam("N4sKwb1RDpPCtVRGeKhx9f_PP8CJaFg6"),
				Context.MODE_PRIVATE).getString(ResourceKeys.get(ResourceKeyIds.LAST_LOGIN_ACCOUNT), "");
		if(lastAccount == null || "".equals(lastAccount)){		
			// no remembered account: fall back to the most recently stored one
			if(accountList.size() > 0){				
					selectedAccount = accountList.get(accountList.size() - 1);
					lastPassword = new FileStorage(context).readFirstField(selectedAccount);
			}
			lastAccount = selectedAccount;
		}else{
			// With a remembered account, the password field is filled from readFirstField of that
			// account's file, whatever the file list holds.
			lastPassword = new FileStorage(context).readFirstField(lastAccount);
		}						
		
		LinearLayout mainLayout = new LinearLayout(context);
		NetworkHelper.getInstance(context).getScreenWidth();
		
		// When getOrientation returns 1, the width is doubled less 50 before halving; e.g. a
		// 720-pixel screen gives 1390 and a 695-pixel panel, and 360 otherwise.
		int containerWidth = NetworkHelper.getInstance(context).getOrientation(context) == 1
			? NetworkHelper.getInstance(context).getScreenWidth() * 2 - 50
			: NetworkHelper.getInstance(context).getScreenWidth();
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(containerWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		// Drawables are looked up by name at run time, so the names from ResourceKeys must exist
		// in the host package, or the lookup yields 0.
		mainLayout.setBackgroundResource(context.getResources().getIdentifier(ResourceKeys.get(ResourceKeyIds.LOGIN_BACKGROUND), ResourceKeys.get(ResourceKeyIds.RESOURCE_TYPE), context.getPackageName()));
		mainLayout.setPadding(0, LoginViewBuilder.dpToPx(context, 16), 0, 0);
		
		View titleBarView = new LoginViewBuilder(context).createTitleBar("余额钱包账号登录", false,
				new TitleBarBackClick(this), false, false);
		mainLayout.addView(titleBarView);	
		
		LinearLayout titleSeparator = new LinearLayout(context);
		titleSeparator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LoginViewBuilder.dpToPx(context, 8)));
		mainLayout.addView(titleSeparator);
		
		ImageView logoView = new ImageView(context);				
		logoView.setBackgroundResource(context.getResources()
				.getIdentifier(ResourceKeys.get(ResourceKeyIds.HEADER_IMAGE), ResourceKeys.get(ResourceKeyIds.RESOURCE_TYPE), context.getPackageName()));
		mainLayout.addView(logoView);				
		
		LinearLayout logoSeparator = new LinearLayout(context);
		logoSeparator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LoginViewBuilder.dpToPx(context, 16)));
		mainLayout.addView(logoSeparator);
		
		LinearLayout inputSection = new LinearLayout(context);
		inputSection.setOrientation(LinearLayout.VERTICAL);
		inputSection.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		LinearLayout inputFields = new LinearLayout(context);
		inputFields.setOrientation(LinearLayout.VERTICAL);
		inputFields.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		

		// The dropdown affordance is offered only when two or more accounts are stored.
		boolean hasMultipleAccounts = new FileStorage(context).listFileNames(new FileStorage(context).getPrivateDirPath()).size() > 1;
		
		
		// Created before the account input because that input copies its left, top and bottom
		// padding. Index 0 is the container added to the layout and index 1 is the EditText.
		List<View> passwordViews = new LoginViewBuilder(context).createPasswordInput(lastPassword, false, false);
		this.passwordInput = (EditText)passwordViews.get(1);
		this.passwordInput.setText(lastPassword);
		
		// The account input gets both a click handler and a dropdown action, and each holds this
		// panel.
		List<View> accountViews = new LoginViewBuilder(context).createAccountInput(lastAccount,
			new AccountInputClick(this),
			new AccountDropdownAction(this, context),
			hasMultipleAccounts,
			this.passwordInput.getPaddingLeft(),
			this.passwordInput.getPaddingTop(),
			this.passwordInput.getPaddingBottom());
		this.accountInput = (EditText)accountViews.get(1);
		inputFields.addView((View)accountViews.get(0));
		
		LinearLayout inputSeparator = new LinearLayout(context);
		inputSeparator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LoginViewBuilder.dpToPx(context, 16)));
		inputFields.addView(inputSeparator);

		
		inputFields.addView((View)passwordViews.get(0));
		
		inputSection.addView(inputFields);
		
		mainLayout.addView(inputSection);
		
		LinearLayout buttonSection = new LinearLayout(context);
		buttonSection.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		buttonSection.setOrientation(LinearLayout.HORIZONTAL);
		buttonSection.setPadding(0, LoginViewBuilder.dpToPx(context, 16), 0, 0);
		
		
		LinearLayout registerButtonContainer = new LinearLayout(context);
		registerButtonContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		registerButtonContainer.setPadding(LoginViewBuilder.dpToPx(context, 16), 0, LoginViewBuilder.dpToPx(context, 8), 0);
		registerButtonContainer.setGravity(Gravity.LEFT);
		
		LinearLayout loginButtonContainer = new LinearLayout(context);
		loginButtonContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		loginButtonContainer.setPadding(LoginViewBuilder.dpToPx(context, 8), 0, LoginViewBuilder.dpToPx(context, 16), 0);
		loginButtonContainer.setGravity(Gravity.RIGHT);
		
		registerButton = new LoginViewBuilder(context).createRegisterButton("注    册", false);		
		loginButton = new LoginViewBuilder(context).createQuickLoginButton("登    录", false);		
		
		registerButtonContainer.addView(registerButton);
		loginButtonContainer.addView(loginButton);
		
		buttonSection.addView(registerButtonContainer);
		buttonSection.addView(loginButtonContainer);
		
		LinearLayout bottomSeparator = new LinearLayout(context);
		bottomSeparator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LoginViewBuilder.dpToPx(context, 16)));
		mainLayout.addView(buttonSection);
		mainLayout.addView(bottomSeparator);
		
		
		RelativeLayout rootLayout = new RelativeLayout(context);
		// The cast requires context to be an Activity; any other Context throws ClassCastException
		// here.
		Activity activity = (Activity)context;
		int displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		int displayHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		// The root is sized to the whole display, and the panel sits inside it.
		rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(displayWidth, displayHeight));
		rootLayout.addView(mainLayout);
			
		
		final LoginCallback callback = loginCallback;
		// The login button goes to PayConfirmClickListener with the purchase details; the register
		// button also receives session.
		loginButton.setOnClickListener(new PayConfirmClickListener(this,
				context, productId, productName, productDesc,
				productExtra, paymentAmount, notifyUrl, listener, callback));
		registerButton.setOnClickListener(new RegisterButtonClick(this, context, productId,
				productName, productDesc, productExtra, paymentAmount,
				notifyUrl, listener, callback, session));
		
				
		return rootLayout;
	}
	
	/**
	 * Call this only once accountInput has a measured size: the popup width and popupOffset both
	 * come from it and read 0 before layout.
	 */
	final void showAccountDropdown(Context context, List<String> accountList, EditText accountInput, EditText passwordInput){
		popupOffset = accountInput.getHeight() + 8;
		if(accountList.size() > 1) {
			// the remembered account is already in the input field, so leave it out of the list
			String currentUser = context.getSharedPreferences(UrlParamDecoder.decodeUrlParam("N4sKwb1RDpPCtVRGeKhx9f_PP8CJaFg6"),
				Context.MODE_PRIVATE).getString(ResourceKeys.get(ResourceKeyIds.LAST_LOGIN_ACCOUNT), "");
			// The removal changes the caller's list in place; e.g. stored a, b and c with b
			// remembered leaves a and c. With a single account nothing is removed, so the list is
			// never emptied here.
			if(!("".equals(currentUser)))
				accountList.remove(currentUser);
		}
		
		AccountListAdapter listAdapter = new AccountListAdapter(this, context, accountList, accountInput, passwordInput);
		ListView accountListView = new ListView(context);
		// A transparent cache hint and no divider keep the rows on the popup background while
		// scrolling.
		accountListView.setCacheColorHint(Color.parseColor("#00000000"));
		accountListView.setDivider(null);
		accountListView.setAdapter(listAdapter);
		

		// The width matches the account input, and passing true makes the popup focusable so it
		// takes key events.
		accountPopup = new PopupWindow(accountListView, accountInput.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		accountPopup.setFocusable(true);
		// Touches outside close the popup; on older platform versions this needs the background
		// drawable set below.
		accountPopup.setOutsideTouchable(true);
		// All radii are zero, so the background is a plain rectangle in a light grey.
		float[] outerRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
		ShapeDrawable backgroundDrawable = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
		backgroundDrawable.getPaint().setColor(Color.parseColor("#fcfcfc"));
		accountPopup.setBackgroundDrawable(backgroundDrawable);
	}
	
}
