/*
 * Stand-in for the payment SDK core's table of hidden strings (resource names and preference
 * keys). Each constant is only an opaque key that StringDecoder hands back as it is. The two
 * preference keys are the ones ResourceKeyIds names ACCOUNT and PASSWORD.
 */
package com.torsaria.pay;

public final class ResStrings {
	private ResStrings() {
	}

	public static final String USER_NAME_KEY = ResourceKeyIds.ACCOUNT;
	public static final String PASSWORD_KEY = ResourceKeyIds.PASSWORD;
	public static final String PAY_PAGE_LAYOUT = "s000";
	public static final String LAYOUT_TYPE = "s001";
	public static final String ID_TYPE = "s002";
	public static final String ICON_TYPE = "s003";
	public static final String CREATOR_RES_TYPE = "s004";
	public static final String PAGE_SELECTOR_ID = "s005";
	public static final String PAGE_TITLE_ID = "s006";
	public static final String RECHARGE_AMOUNT_ID = "s007";
	public static final String HYPER_TEXT_ID = "s008";
	public static final String PAY_TYPE_LIST_ID = "s009";
	public static final String SWITCH_PAGE_ROW_ID = "s010";
	public static final String DETAIL_SWITCH_ID = "s011";
	public static final String DETAIL_LINK_ID = "s012";
	public static final String PRODUCT_DESC_ID = "s013";
	public static final String BALANCE_ID = "s014";
	public static final String CARD_PAGE_ROW_ID = "s015";
	public static final String NEXT_BUTTON_ID = "s016";
	public static final String DISABLED_ROW_ID = "s017";
	public static final String HEADER_VIEW_ID = "s018";
	public static final String CREATOR_INFO_NAME = "s019";
	public static final String BRAND_TEXT_NAME = "s020";
	public static final String UNIONPAY_ICON = "s021";
	public static final String ALIPAY_ICON = "s022";
	public static final String TENPAY_ICON = "s023";
	public static final String CARD_ICON = "s024";
}
