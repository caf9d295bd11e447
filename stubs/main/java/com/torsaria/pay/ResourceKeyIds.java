/*
 * Stand-in for the payment SDK core's table of hidden resource and preference names. Each constant
 * is only an id: ResourceKeys hands it back as text and decodes nothing. Ids have four digits
 * because FileStorage cuts a file-name prefix of four characters. The keys that one part of the UI
 * writes and another reads under a different name share one id.
 */
package com.torsaria.pay;

public final class ResourceKeyIds {
	private ResourceKeyIds() {
	}

	public static final int ACCOUNT = 1000;
	public static final int PASSWORD = 1001;
	public static final int LAST_ACCOUNT_KEY = ACCOUNT;
	public static final int LAST_LOGIN_ACCOUNT = ACCOUNT;
	public static final int TOKEN = 1002;
	public static final int LOGIN_FLAG = 1003;
	public static final int LOGIN_FLAG_VALUE = 1004;
	public static final int SAVED_EXTRA = 1005;
	public static final int FILE_PREFIX = 1006;
	public static final int LOGIN_REQUEST = 1007;
	public static final int REQUEST_FIELD = 1008;
	public static final int STATUS = 1009;
	public static final int STATUS_SUCCESS = 1010;
	public static final int RESPONSE_DATA = 1011;
	public static final int RESULT_FIELD = 1012;
	public static final int MESSAGE = 1013;
	public static final int DRAWABLE_TYPE = 1014;
	public static final int RES_TYPE_DRAWABLE = 1015;
	public static final int RESOURCE_TYPE = 1016;
	public static final int drawableType = 1017;
	public static final int HEADER_IMAGE = 1018;
	public static final int LOGIN_BACKGROUND = 1019;
	public static final int LOGIN_LOGO = 1020;
	public static final int REGISTER_LOGO = 1021;
	public static final int PANEL_BACKGROUND = 1022;
	public static final int POPUP_BACKGROUND = 1023;
	public static final int SUCCESS_ICON = 1024;
	public static final int panelBackgroundName = 1025;
	public static final int titleBarBackgroundName = 1026;
	public static final int titleImagePrefix = 1027;
	public static final int dialogThemeName = 1028;
	public static final int dialogThemeType = 1029;
	public static final int detachFieldName = 1030;
	public static final int firstPageKey = 1031;
	public static final int secondPageKey = 1032;
}
