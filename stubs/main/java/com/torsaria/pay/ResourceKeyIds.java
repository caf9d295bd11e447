/*
 * Stand-in for the payment SDK core's table of hidden resource and preference names. Each constant
 * is only an opaque key that ResourceKeys hands back as it is: no name is decoded, so a resource
 * looked up by one is not found. Keys have four characters because FileStorage cuts a file-name
 * prefix of four. The preference keys that one part of the UI writes and another reads under a
 * different name are one key.
 */
package com.torsaria.pay;

public final class ResourceKeyIds {
	private ResourceKeyIds() {
	}

	public static final String ACCOUNT = "k000";
	public static final String PASSWORD = "k001";
	public static final String LAST_ACCOUNT_KEY = ACCOUNT;
	public static final String LAST_LOGIN_ACCOUNT = ACCOUNT;
	public static final String TOKEN = "k002";
	public static final String LOGIN_FLAG = "k003";
	public static final String LOGIN_FLAG_VALUE = "k004";
	public static final String SAVED_EXTRA = "k005";
	public static final String FILE_PREFIX = "k006";
	public static final String LOGIN_REQUEST = "k007";
	public static final String REQUEST_FIELD = "k008";
	public static final String STATUS = "k009";
	public static final String STATUS_SUCCESS = "k010";
	public static final String RESPONSE_DATA = "k011";
	public static final String RESULT_FIELD = "k012";
	public static final String MESSAGE = "k013";
	public static final String DRAWABLE_TYPE = "k014";
	public static final String RES_TYPE_DRAWABLE = "k015";
	public static final String RESOURCE_TYPE = "k016";
	public static final String drawableType = "k017";
	public static final String HEADER_IMAGE = "k018";
	public static final String LOGIN_BACKGROUND = "k019";
	public static final String LOGIN_LOGO = "k020";
	public static final String REGISTER_LOGO = "k021";
	public static final String PANEL_BACKGROUND = "k022";
	public static final String POPUP_BACKGROUND = "k023";
	public static final String SUCCESS_ICON = "k024";
	public static final String panelBackgroundName = "k025";
	public static final String titleBarBackgroundName = "k026";
	public static final String titleImagePrefix = "k027";
	public static final String dialogThemeName = "k028";
	public static final String dialogThemeType = "k029";
	public static final String detachFieldName = "k030";
	public static final String firstPageKey = "k031";
	public static final String secondPageKey = "k032";
}
