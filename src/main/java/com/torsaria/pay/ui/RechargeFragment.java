/*
 * Builds the recharge page. Static factory methods store the order data in static fields shared by
 * every instance, and onCreate replaces the shared cache and installs a callback. onCreateView
 * inflates a layout found by name, fills in the title, price, description and balance, and builds
 * the payment-type list from a comma-separated order string. A type picked later goes through
 * requestServerAndShowPaymentUI, which hands off to PayLauncher, or to BalanceConnect for type 3.
 * Because the data is static, newInstance must be called before the view is created, and a later
 * call changes what every instance reads.
 */
package com.torsaria.pay.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsaria.pay.BalanceConnect;
import com.torsaria.pay.PayLauncher;
import com.torsaria.pay.PayTools;
import com.torsaria.pay.ResStrings;
import com.torsaria.pay.StringDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeFragment extends Fragment {
	
	/**
	 * Set only in onCreateView, so it is null until the view exists; BalanceTextUpdater is given
	 * this fragment.
	 */
	TextView amountView;
	ResultCallback handler = new BalanceTextUpdater(this);
	
	/**
	 * Shared by all instances; replaced in each onCreate and read by the type-3 branch through
	 * getCallback().
	 */
	static ResultCallback2 callback;
	static ViewPager viewPager;
	/**
	 * Replaced with a new map in onCreate and cleared at every onCreateView.
	 */
	public static Map cache;
	static String orderNo="";
	static String userAccount="";
	static String productName = "";	
	static float amount;
	static float totalAmount;
	static String notifyUrl ="";
	static String extraData = "";
	static PayCompleteCallback payInfo;	
	private static float discount;
	private static String productDesc = "";
	/**
	 * Comma-separated type codes giving the order of the list rows; with this value the rows are
	 * types 1, 2, 4 and 3.
	 */
	private static String payTypeOrder = "1,2,4,3";
	
	/**
	 * Stores only the pager; the order fields keep their earlier or initial values.
	 */
	public static RechargeFragment newInstance(ViewPager viewPager){
		RechargeFragment fragment = new RechargeFragment();
		RechargeFragment.viewPager = viewPager;
		return fragment;
	}
	
	/**
	 * Writes every order value into statics rather than fragment arguments, so this fragment and
	 * any other instance read the same data.
	 */
	public static RechargeFragment newInstance(String orderNo,String userAccount,float amount,String productName,String notifyUrl,
			String extraData,PayCompleteCallback payInfo,ViewPager viewPager,String productDesc,float totalAmount){
		RechargeFragment fragment = new RechargeFragment();
		RechargeFragment.orderNo=orderNo;
		RechargeFragment.userAccount=userAccount;
		RechargeFragment.amount=amount;
		RechargeFragment.productName = productName;
		RechargeFragment.notifyUrl =notifyUrl;
		RechargeFragment.extraData = extraData;
		RechargeFragment.viewPager = viewPager;
		RechargeFragment.productDesc = productDesc;
		RechargeFragment.totalAmount=totalAmount;
		RechargeFragment.payInfo = payInfo;
		return fragment;
	}
	
	public static ResultCallback2 getCallback(){
		return RechargeFragment.callback;
	}
	
	/**
	 * position indexes payTypes, the same type list given to the adapter. Types 1, 2, 4 and 6 go
	 * to PayLauncher with the label that imgMap uses for them. Type 3 goes to
	 * BalanceConnect.cardPay with the static callback, not the callback parameter. Any other type
	 * does nothing.
	 */
	@SuppressWarnings("unchecked")
	void requestServerAndShowPaymentUI(Context context, String tradeNo, String uid,
			float money, String subject, String body, String notifyUrl,
			ResultCallback2 callback,int position,List payTypes) {
		int type = (Integer)payTypes.get(position);
		if(type==1){
			new PayLauncher().pay(context, tradeNo, uid, money, subject, body, notifyUrl, callback, position,payTypes, "银联手机充值");
		}else if(type == 2){
			new PayLauncher().pay(context, tradeNo, uid, money, subject, body, notifyUrl, callback, position,payTypes, "支付宝充值");
		}else if(type == 4){
			new PayLauncher().pay(context, tradeNo, uid, money, subject, body, notifyUrl, callback, position,payTypes, "财付通充值");
		}else if(type ==3){
			BalanceConnect.getInstance(context).cardPay(context, tradeNo, uid, money, subject, body, notifyUrl, getCallback());
		}else if(type ==6){
			new PayLauncher().pay(context, tradeNo, uid, money, subject, body, notifyUrl, callback, position,payTypes, "银联手机充值");
		}
	}
	
	public static void setCallback(ResultCallback2 callback){
		RechargeFragment.callback = callback;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cache = new HashMap();
		setCallback(new BalanceRechargeCallback(this, (byte) 0));
	}
	
	/**
	 * Sets all eight corner radii to r and fills with the parsed color; e.g. r = 8 and "#FF0000"
	 * gives a red shape with corners of radius 8. A color string that Color.parseColor cannot read
	 * throws IllegalArgumentException.
	 */
	final ShapeDrawable createRoundedDrawable(float r, String color) {
		float[] radii= new float[]{r,r,r,r,r,r,r,r};
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
		drawable.getPaint().setColor(Color.parseColor(color));
		return drawable;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {		
		// Layout and view ids are looked up by name at run time in the host app's package; a name
		// that is not found gives 0.
		int layoutId = getResources().getIdentifier(StringDecoder.decode(ResStrings.PAY_PAGE_LAYOUT), StringDecoder.decode(ResStrings.LAYOUT_TYPE), getActivity().getPackageName());
		
		try {
			// When no order number is set, defaults are filled in, including an order number taken
			// from the current time in milliseconds.
			if(orderNo==null){
				 amount=0;
				 productDesc="";
				 orderNo=System.currentTimeMillis()+"";
				 userAccount="";
				 productName="123";
				 notifyUrl="asd";
				 extraData="";
			}
		} catch (Exception e) {
			amount=0;
			 productDesc="";
			 orderNo=System.currentTimeMillis()+"";
			 userAccount="";
			 productName="123";
			 notifyUrl="asd";
			 extraData="";
			 e.printStackTrace();
		}
		
		// Cleared on each view build, so entries do not carry over from an earlier page.
		cache.clear();
		int rel_pageSelector = getResources().getIdentifier(StringDecoder.decode(ResStrings.PAGE_SELECTOR_ID), StringDecoder.decode(ResStrings.ID_TYPE), getActivity().getPackageName());
		int tv_pageTitle1 = getResources().getIdentifier(StringDecoder.decode(ResStrings.PAGE_TITLE_ID), StringDecoder.decode(ResStrings.ID_TYPE), getActivity().getPackageName());//title
		int money_recharge = getResources().getIdentifier(StringDecoder.decode(ResStrings.RECHARGE_AMOUNT_ID), StringDecoder.decode(ResStrings.ID_TYPE), getActivity().getPackageName());
		int hyperText = getResources().getIdentifier(StringDecoder.decode(ResStrings.HYPER_TEXT_ID), StringDecoder.decode(ResStrings.ID_TYPE), getActivity().getPackageName());
		int payTypeList = getResources().getIdentifier(StringDecoder.decode(ResStrings.PAY_TYPE_LIST_ID), StringDecoder.decode(ResStrings.ID_TYPE), getActivity().getPackageName());
		int row_switchPage = getResources().getIdentifier(StringDecoder.decode(ResStrings.SWITCH_PAGE_ROW_ID), StringDecoder.decode(ResStrings.ID_TYPE), getActivity().getPackageName());
		getResources().getIdentifier(StringDecoder.decode(ResStrings.DETAIL_SWITCH_ID), StringDecoder.decode(ResStrings.ID_TYPE), getActivity().getPackageName());
		int detailRechargeButton = getResources().getIdentifier(StringDecoder.decode(ResStrings.DETAIL_LINK_ID), StringDecoder.decode(ResStrings.ID_TYPE), getActivity().getPackageName());
		int detail = getResources().getIdentifier(StringDecoder.decode(ResStrings.PRODUCT_DESC_ID), StringDecoder.decode(ResStrings.ID_TYPE), getActivity().getPackageName());
		int product_price = getResources().getIdentifier(StringDecoder.decode(ResStrings.BALANCE_ID), StringDecoder.decode(ResStrings.ID_TYPE), getActivity().getPackageName());
		int row_cardpage = getResources().getIdentifier(StringDecoder.decode(ResStrings.CARD_PAGE_ROW_ID), StringDecoder.decode(ResStrings.ID_TYPE), getActivity().getPackageName());
		int pay_next = getResources().getIdentifier(StringDecoder.decode(ResStrings.NEXT_BUTTON_ID), StringDecoder.decode(ResStrings.ID_TYPE), getActivity().getPackageName());
		int pay_backToPay = getResources().getIdentifier(StringDecoder.decode(ResStrings.DISABLED_ROW_ID), StringDecoder.decode(ResStrings.ID_TYPE), getActivity().getPackageName());
		int headerView = getResources().getIdentifier(StringDecoder.decode(ResStrings.HEADER_VIEW_ID), StringDecoder.decode(ResStrings.ID_TYPE), getActivity().getPackageName());
		getResources().getIdentifier(StringDecoder.decode(ResStrings.CREATOR_INFO_NAME), StringDecoder.decode(ResStrings.CREATOR_RES_TYPE), getActivity().getPackageName());
		getResources().getIdentifier(StringDecoder.decode(ResStrings.BRAND_TEXT_NAME), StringDecoder.decode(ResStrings.CREATOR_RES_TYPE), getActivity().getPackageName());

		View rootView = inflater.inflate(layoutId, container, false);
		
		rootView.setId(995);
		LinearLayout mrel_pageSelector = ((LinearLayout)rootView.findViewById(rel_pageSelector));
		mrel_pageSelector.setFocusable(true);
		
		TextView tvTitle = (TextView) rootView.findViewById(tv_pageTitle1);
		TextView tv_price = (TextView) rootView.findViewById(money_recharge);
		TextView tv_productDesc = (TextView) rootView.findViewById(detail);
		tvTitle.setText(productName);
		// The price line shows amount, while the view kept in amountView shows totalAmount; both
		// are formatted by PayTools.getDecFormat after a yuan sign.
		tv_price.setText("￥"+PayTools.getDecFormat(amount));
		// A description longer than 12 characters shows its first 11 plus "..."; e.g. 15
		// characters become 11 and the ellipsis, while exactly 12 shows in full.
		tv_productDesc.setText(productDesc.length()>12?productDesc.substring(0, 11)+"...":productDesc);		
		amountView = (TextView) rootView.findViewById(product_price);
		amountView.setText("￥"+PayTools.getDecFormat(totalAmount));
		rootView.findViewById(headerView);
		((TextView)rootView.findViewById(hyperText)).setOnClickListener(new HyperTextClickListener(this));
		

		//充值明细链接文字
		TextView tv_hight = (TextView) rootView.findViewById(detailRechargeButton);
		// setFlags replaces the paint's flags with underline alone rather than adding it to them.
		tv_hight.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		tv_hight.setOnClickListener(new DetailClickListener(this));
		
		//支付方式列表
		ListView listView = (ListView) rootView.findViewById(payTypeList);
		// A cache color hint of 0 makes the list's scroll cache transparent.
		listView.setCacheColorHint(0);
		
		// Maps type codes to row labels; types 1 and 6 share one label, and a code under 7 with no
		// entry adds a null label.
		Map imgMap = new HashMap();
		imgMap.put(1, "银联手机充值");
		imgMap.put(2, "支付宝充值");
		imgMap.put(3, "充值卡充值");
		imgMap.put(4, "财付通充值");
		imgMap.put(6, "银联手机充值");
		
		List subjects = new ArrayList();
		List types = new ArrayList();
		
		// Rows are built only when PayTools.isNull rejects the order string and it is not "0";
		// otherwise subjects stays empty and the pause dialog below appears.
		if(!PayTools.isNull(payTypeOrder) && !"0".equals(payTypeOrder)){
			int[] order = null;
			String[] str = null;
			// A string without commas is taken as a single code; a piece that is not a number
			// makes parseInt throw NumberFormatException.
			if(payTypeOrder.contains(",")){
				 str = payTypeOrder.split(",");
			}else{
				str = new String[]{payTypeOrder};
			}
			order = new int[str.length];
			for (int i = 0; i < str.length; i++) {
				order[i] = Integer.parseInt(str[i]);
				// Codes of 7 or more are skipped together for both lists, so labels and types stay
				// aligned by index for the adapter and for requestServerAndShowPaymentUI.
				if(order[i]>=7){
					continue;
				}
				subjects.add(imgMap.get(order[i]));
				types.add(order[i]);
			}
			
			int silverPay = getResources().getIdentifier(StringDecoder.decode(ResStrings.UNIONPAY_ICON), StringDecoder.decode(ResStrings.ICON_TYPE), getActivity().getPackageName());//银联
			int aliPay = getResources().getIdentifier(StringDecoder.decode(ResStrings.ALIPAY_ICON), StringDecoder.decode(ResStrings.ICON_TYPE), getActivity().getPackageName());//支付宝
			int tenpay = getResources().getIdentifier(StringDecoder.decode(ResStrings.TENPAY_ICON), StringDecoder.decode(ResStrings.ICON_TYPE), getActivity().getPackageName());//财付通
			int mycard = getResources().getIdentifier(StringDecoder.decode(ResStrings.CARD_ICON), StringDecoder.decode(ResStrings.ICON_TYPE), getActivity().getPackageName());//充值卡
			// Types 1 and 6 use the same icon name.
			int unionPayAlt = getResources().getIdentifier(StringDecoder.decode(ResStrings.UNIONPAY_ICON), StringDecoder.decode(ResStrings.ICON_TYPE), getActivity().getPackageName());//银联
			Map resMap = new HashMap();
			resMap.put(1, silverPay);
			resMap.put(2, aliPay);
			resMap.put(3, mycard);
			resMap.put(4, tenpay);
			resMap.put(6, unionPayAlt);
			
			ChoiceListAdapter adapter = new ChoiceListAdapter(this, getActivity(), subjects, types, resMap);
			listView.setAdapter(adapter);
	
			//计算listView总高度
			View listItem = adapter.getView(0, null, listView);
			// The first row is measured with no size limit to fix the list height at row count
			// times (row height plus divider), so all rows show without scrolling. For example, 4
			// types with 70-pixel rows and a 1-pixel divider give 284.
			listItem.measure(0,0);
			int itemHeight;
			// A measured height of 0 falls back to 70.
			if((itemHeight = listItem.getMeasuredHeight())==0){
				itemHeight = 70;
			}
			int pad = listView.getDividerHeight();
			ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
			layoutParams.height = (itemHeight+pad)*types.size();
			listView.setLayoutParams(layoutParams);
		}
		
		// With no rows, payment is unavailable, so a notice dialog handled by
		// PayPausedDialogListener is shown.
		if(subjects.size()==0){
			PayTools.showDialog(getActivity(), "提示", "支付功能暂停，请稍后再试", android.R.drawable.ic_dialog_info, new PayPausedDialogListener(this));
		}
		((RelativeLayout)rootView.findViewById(row_switchPage)).setOnClickListener(new SwitchPageClickListener(this));	
		((RelativeLayout)rootView.findViewById(row_cardpage)).setOnClickListener(new CardPageClickListener(this));			
				
		((Button)rootView.findViewById(pay_next)).setOnClickListener(new WapsPayClickListener(this));
		
		((RelativeLayout)rootView.findViewById(pay_backToPay)).setOnClickListener(new RechargeDisabledListener(this));
		return rootView;
	}
}
