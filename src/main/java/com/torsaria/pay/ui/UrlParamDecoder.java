/*
 * Decodes a string through PayTools.getDesDecode_for_url_save using a fixed key constant.
 */
package com.torsaria.pay.ui;

import com.torsaria.pay.PayTools;

public class UrlParamDecoder
{
	public static int index = 0;

	public static String decodeUrlParam(String s)
	{
		return PayTools.getDesDecode_for_url_save(s, "YOUR_KEY");
	}

}
