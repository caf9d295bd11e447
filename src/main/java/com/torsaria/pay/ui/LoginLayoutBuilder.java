/*
 * Builds the account login panel in code and wires its buttons and account dropdown.
 * buildLoginView reads the saved accounts (file names in the private directory) and the last-used
 * account from shared preferences, then pre-fills both inputs. It stores the two EditTexts in this
 * object, where the dropdown adapter and button listeners receive them through this builder.
 * showAccountPopup reads the account input's measured width and height, which are zero until the
 * view has been laid out. The panel is a share of the computed screen width, placed inside a
 * RelativeLayout that covers the display.
 */
package com.torsaria.pay.ui;

import android.app.Activity;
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

import com.torsaria.pay.ResourceKeyIds;
import com.torsaria.pay.ResourceKeys;

import java.util.List;

/**
 * 用户登录的布局，登录界面根据下面的布局动态加载生成
 */
public class LoginLayoutBuilder {

    /**
     * Both input fields are assigned in buildLoginView and stay null until it has run.
     */
    EditText accountField;  // 账号输入框
    EditText passwordField; // 密码输入框

    /**
     * Replaced by a new PopupWindow on each showAccountPopup call; this class only builds it and
     * does not show it.
     */
    PopupWindow accountPopup; // 账号下拉窗口菜单
    
    /**
     * Recomputed on every showAccountPopup call as the account input height plus 8.
     */
    int popupYOffset; // 菜单偏移
    private Button loginButton, registerButton; // 登录按钮，注册按钮

    /**
     * 构造账号下拉菜单
     * @param context 上下文
     * @param accounts 存着所有的账号
     * @param accountInput 账号输入框对象
     * @param passwordInput 密码输入框对象
     */
    final void showAccountPopup(final Context context,
            final List<String> accounts, final EditText accountInput,
            final EditText passwordInput) {
        // Height is in pixels and is 0 if the input has not been laid out yet.
        popupYOffset = accountInput.getHeight() + 8; // 获得账号菜单的偏移
        
    	//账号数量在两个及以上时才执行
        if (accounts.size() > 1) {
            //从配置中获取最后登录的账号
            String lastAccount = context.getSharedPreferences(
                    UrlParamDecoder.decodeUrlParam("N4sKwb1RDpPCtVRGeKhx9f_PP8CJaFg6"), 0)
                    .getString(ResourceKeys.get(ResourceKeyIds.LAST_ACCOUNT_KEY),
                            "");
        	// The removal acts on the list passed in, not a copy. With [a, b, c] and last account
        	// b, the adapter gets [a, c] and the caller's list loses b too. With one saved
        	// account, nothing is removed.
        	if (!"".equals(lastAccount)) {
        		accounts.remove(lastAccount); // 去除最后登录的账号
			}
		}
        
        // 动态构造下拉菜单布局
        final AccountPopupAdapter accountAdapter = new AccountPopupAdapter(this, context, accounts, accountInput, passwordInput);
    	//生成下拉窗口列表
        final ListView accountList = new ListView(context);
        accountList.setCacheColorHint(Color.parseColor("#00000000")); // 设置列表缓存背景色为透明
        accountList.setDivider(null); // 设置ListView分割线
        accountList.setAdapter(accountAdapter); // 设置列表中的每一项数据
        //用列表创建下拉窗口，宽度与账号输入框相同，高度自适应
        accountPopup = new PopupWindow(accountList, accountInput.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);  
        // With focus and outside touch enabled, a tap outside the list closes the popup instead of
        // reaching the views behind it.
        accountPopup.setFocusable(true); // 获取焦点
        accountPopup.setOutsideTouchable(true); // 点击外部界面收起菜单
        //设置背景
        ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(new float[] { 0, 0, 0,
                0, 0, 0, 0, 0 }, null, null));
        // All corner radii are 0, so the shape draws a plain near-white rectangle behind the list.
        shape.getPaint().setColor(Color.parseColor("#fcfcfc"));
        accountPopup.setBackgroundDrawable(shape);
    }

    /**
     * 初始化登录View下的布局
     * 基本所有的功能组件全部在这里进行初始化
     * @param context 上下文
     * @param payDialog 登录回调
     * @param callback 切换到注册界面的回调
     * @return view
     */
    public View buildLoginView(final Context context,final LoginCallback payDialog,
			PageSelectCallback callback) {
        
        // 读取上次登录的账号显示在输入框
        String account = "";
        // Both values stay empty when there is no last account and no saved file, so the inputs
        // start blank.
        String password = "";

        // 获取已保存的账号列表
        final List<String> accounts = new FileStorage(context).listFileNames(new FileStorage(context).getPrivateDirPath());
        
	    // Uses the same preference file and key that showAccountPopup reads, so the account
	    // prefilled here is the one the dropdown leaves out.
	    String lastAccount = context.getSharedPreferences(UrlParamDecoder.decodeUrlParam("N4sKwb1RDpPCtVRGeKhx9f_PP8CJaFg6"), Context.MODE_PRIVATE).getString(ResourceKeys
	    		.get(ResourceKeyIds.LAST_ACCOUNT_KEY), "");
	    // The last-used account wins. Otherwise the last name in the saved list is used. In both
	    // cases the password is the first field read from that account's stored file.
	    if (lastAccount != null && !"".equals(lastAccount)) {
	    	password = new FileStorage(context).readFirstField(lastAccount);
	    	account = lastAccount;
        } else if(accounts.size() > 0) {
        	account = accounts.get(accounts.size()-1);
        	password = new FileStorage(context).readFirstField(account);
        }

	    // 采用线性布局(LinearLayout)进行整体布局
        LinearLayout body = new LinearLayout(context);
        
        //获取屏幕的宽度
        int screenWidth = NetworkHelper.getInstance(context).getScreenWidth();
    	// When getOrientation returns 1, the width is doubled minus 50 before halving. A 720 px
    	// screen gives a 360 px body normally and (1440 - 50) / 2 = 695 px when the value is 1.
    	if(1 == NetworkHelper.getInstance(context).getOrientation(context)){
    		screenWidth = (NetworkHelper.getInstance(context).getScreenWidth() * 2)-50;
    	}
        //设置body的宽度为计算出的宽度的一半
        body.setLayoutParams(new ViewGroup.LayoutParams(screenWidth/2, ViewGroup.LayoutParams.WRAP_CONTENT));
        body.setOrientation(LinearLayout.VERTICAL);

        // 设置body的背景
        body.setBackgroundResource(context.getResources().getIdentifier(ResourceKeys.get(ResourceKeyIds.PANEL_BACKGROUND), ResourceKeys.get(ResourceKeyIds.RES_TYPE_DRAWABLE),
    			context.getPackageName()));
        body.setPadding(0, LoginViewBuilder.dpToPx(context, 16.0F), 0, 0);
        // 创建标题栏
        View titlebar = new LoginViewBuilder(context).createTitleBar("余额钱包账号登录", false,
        	new TitleBarAction(this), false, true);
        body.addView(titlebar);
        
        //加入分隔空间
        LinearLayout blank = new LinearLayout(context);
        blank.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LoginViewBuilder.dpToPx(context, 8.0F)));
        body.addView(blank);
        
        //加入登录图标
        ImageView icon = new ImageView(context);
        icon.setBackgroundResource(context.getResources().getIdentifier(ResourceKeys.get(ResourceKeyIds.LOGIN_LOGO),
                ResourceKeys.get(ResourceKeyIds.RES_TYPE_DRAWABLE), context.getPackageName()));
        body.addView(icon);
        //加入分隔空间
        LinearLayout blank1 = new LinearLayout(context);
        blank1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LoginViewBuilder.dpToPx(context, 16.0F)));
        body.addView(blank1);

        //加入登录输入框
        LinearLayout blank2 = new LinearLayout(context);
        blank2.setOrientation(LinearLayout.VERTICAL);
        blank2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        {
	        LinearLayout input_layout = new LinearLayout(context);
	        input_layout.setOrientation(LinearLayout.VERTICAL);
	        input_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	        {
	        	//判断如果保存的账户数量是2个或者2个以上才执行
	        	boolean value = false;
	        	// The flag passed to createAccountInput is true only when two or more accounts are
	        	// saved. This is the same threshold showAccountPopup uses before removing the last
	        	// account.
	        	if(new FileStorage(context).listFileNames(new FileStorage(context).getPrivateDirPath()).size() > 1){
	        		value = true;
	        	}
	        	
	            //生成密码输入框布局(但这里并没有填入到布局中)
	        	List<Object> pwdList = new LoginViewBuilder(context).createPasswordInput(password, false, false);
	        	// The password input is built before the account input because the account input
	        	// copies its left, top and bottom padding. Element 0 of each returned list is the
	        	// row to add, and element 1 is its EditText.
	        	passwordField = (EditText)pwdList.get(1);
	        	passwordField.setText(password);
	        	
	            //生成账号输入框布局(但这里并没有填入到布局中)
	        	List<Object> accList = new LoginViewBuilder(context).createAccountInput(account, new AccountInputAction(this), new AccountDropdownClick(this, context), value,
		    			passwordField.getPaddingLeft(), passwordField.getPaddingTop(), passwordField.getPaddingBottom());
	        	accountField = (EditText)accList.get(1);
	        	accountField.setText(account);
	        	//加入账户框布局
	        	input_layout.addView((View)accList.get(0));
	        	//加入分隔空间
	            LinearLayout accountTopLayout = new LinearLayout(context);
	            accountTopLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LoginViewBuilder.dpToPx(context, 16.0F)));
	            input_layout.addView(accountTopLayout);
	            //加入密码框布局
	            input_layout.addView((View)pwdList.get(0));
	        	
	        }
	        blank2.addView(input_layout);
        }
        body.addView(blank2);
        
        // 再次设置密码框内容
        passwordField.setText(password);

        //加入按钮区域
        LinearLayout blank3 = new LinearLayout(context);
        blank3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	blank3.setOrientation(LinearLayout.HORIZONTAL);
    	blank3.setPadding(0, LoginViewBuilder.dpToPx(context, 16.0F), 0, 0);
        {
        	LinearLayout reg = new LinearLayout(context);
        	// The register and login cells both have weight 1.0 in the horizontal row, so each
        	// takes half the width. Register is aligned left and login right.
        	reg.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        	reg.setPadding(LoginViewBuilder.dpToPx(context, 16.0F), 0, LoginViewBuilder.dpToPx(context, 8.0F), 0);
        	reg.setGravity(Gravity.LEFT);
        	{
            	registerButton = new LoginViewBuilder(context).createRegisterButton("注    册", false);
            	reg.addView(registerButton);
            }
            blank3.addView(reg);
        }
        {
        	LinearLayout login = new LinearLayout(context);
            login.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            login.setPadding(LoginViewBuilder.dpToPx(context, 8.0F), 0, LoginViewBuilder.dpToPx(context, 16.0F), 0);
            login.setGravity(Gravity.RIGHT);
            {
            	loginButton = new LoginViewBuilder(context).createQuickLoginButton("登    录", false);
            	login.addView(loginButton);
            }        	
            blank3.addView(login);
        }
        body.addView(blank3);
        
        //加入分隔空间
        LinearLayout blank4 = new LinearLayout(context);
        blank4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LoginViewBuilder.dpToPx(context, 16.0F)));
        body.addView(blank4);
        
        //定义一个相对布局，防止位置不好改变
        RelativeLayout result = new RelativeLayout(context);
        //获取当前手机屏幕的宽和高
    	Activity mActivity = (Activity) context;
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        // The root is sized to the full default display.
        int width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
        int height = mActivity.getWindowManager().getDefaultDisplay().getHeight();
        result.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        result.addView(body);
        // 登录按钮的处理类
        loginButton.setOnClickListener(new LoginButtonClick(this, context, payDialog));
        //注册按钮的处理类,切换到注册界面
        registerButton.setOnClickListener(new RegisterButtonClick(this, callback));
        // The button listeners are attached only after both buttons exist. Each receives this
        // builder, so it shares the fields set above.
        return result;
    }
}
