/*
 * Stand-in for the payment SDK core's table of hidden strings (resource names and preference
 * keys). Each constant is only an id that StringDecoder hands back as text. The two preference
 * keys are the ones ResourceKeyIds names ACCOUNT and PASSWORD.
 */
package com.torsaria.pay;

public final class ResStrings {
	private ResStrings() {
	}

	public static final int USER_NAME_KEY = ResourceKeyIds.ACCOUNT;
	public static final int PASSWORD_KEY = ResourceKeyIds.PASSWORD;
	public static final int PAY_PAGE_LAYOUT = 2000;
	public static final int LAYOUT_TYPE = 2001;
	public static final int ID_TYPE = 2002;
	public static final int ICON_TYPE = 2003;
	public static final int CREATOR_RES_TYPE = 2004;
	public static final int PAGE_SELECTOR_ID = 2005;
	public static final int PAGE_TITLE_ID = 2006;
	public static final int RECHARGE_AMOUNT_ID = 2007;
	public static final int HYPER_TEXT_ID = 2008;
	public static final int PAY_TYPE_LIST_ID = 2009;
	public static final int SWITCH_PAGE_ROW_ID = 2010;
	public static final int DETAIL_SWITCH_ID = 2011;
	public static final int DETAIL_LINK_ID = 2012;
	public static final int PRODUCT_DESC_ID = 2013;
	public static final int BALANCE_ID = 2014;
	public static final int CARD_PAGE_ROW_ID = 2015;
	public static final int NEXT_BUTTON_ID = 2016;
	public static final int DISABLED_ROW_ID = 2017;
	public static final int HEADER_VIEW_ID = 2018;
	public static final int CREATOR_INFO_NAME = 2019;
	public static final int BRAND_TEXT_NAME = 2020;
	public static final int UNIONPAY_ICON = 2021;
	public static final int ALIPAY_ICON = 2022;
	public static final int TENPAY_ICON = 2023;
	public static final int CARD_ICON = 2024;
}
