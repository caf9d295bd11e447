/*
 * Gathers device checks in one shared object: network availability, screen size and orientation,
 * and regex checks on input strings. getInstance keeps the first Context it receives for every
 * later caller, so the network and screen methods always use that context, while getOrientation
 * uses the one passed to it.
 */
package com.torsaria.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkHelper {

	private Context context;
	/**
	 * Holds the single shared instance; once it is set, Context arguments to later getInstance
	 * calls are ignored.
	 */
	public static NetworkHelper instance;

	private NetworkHelper(Context context) {
		this.context = context;
	}

	public static NetworkHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkHelper(context);
		}
		return instance;
	}


	/**
	 * 检查网络是否连接
	 */
	public boolean isNetworkAvailable() {
		try {
			final Context context = this.context;
			final ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			// No active network gives null and so false; an active but unavailable network also
			// gives false.
			return networkInfo != null && networkInfo.isAvailable();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return false;
		}
	}

	/**
	 * 验证字符串不为空
	 */
	public boolean isNotEmpty(String str) {
		return str != null && !"".equals(str);
	}

	/**
	 * 验证用户名
	 */
	public boolean isValidUsername(String username) {
		Pattern pattern = Pattern.compile("^[@_.]*[A-Za-z0-9@_.]*[@_.]*$");
		Matcher matcher = pattern.matcher(username);
		return matcher.find();
	}

	/**
	 * 验证字母数字组合
	 */
	public boolean isAlphanumeric(String number) {
		// Also true for the empty string, because the character class repeats with *.
		Pattern pattern = Pattern.compile("^[A-Za-z0-9]*$");
		Matcher matcher = pattern.matcher(number);
		return matcher.find();
	}

	/**
	 * @return 获取手机屏幕的高度信息
	 */
	public int getScreenHeight() {
		try {
			// Works only when the held context is an Activity; otherwise the cast throws and 0 is
			// returned.
			return ((Activity) context).getWindowManager().getDefaultDisplay()
					.getHeight();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return 0;
		}
	}

	/**
	 * 获取手机屏幕的宽度信息
	 */
	public int getScreenWidth() {
		try {
			// Same Activity requirement as getScreenHeight, with 0 returned on failure.
			return ((Activity) context).getWindowManager().getDefaultDisplay()
					.getWidth();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return 0;
		}
	}

	/**
	 * 横屏返回值为2, 竖屏返回值为1, 否则返回值为0
	 */
	public int getOrientation(Context context) {
		try {
			// Any orientation value other than portrait or landscape falls through to 0.
			if (context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
				return 1;
			}
			if (context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
				return 2;
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return 0;
	}
}
