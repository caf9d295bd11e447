/*
 * Stand-in for the payment SDK core's decoder of hidden names. It decodes nothing: every lookup
 * hands back the key it is given.
 */
package com.torsaria.pay;

public final class ResourceKeys {
	private ResourceKeys() {
	}

	public static String get(String key) {
		return key;
	}

	public static String decode(String key) {
		return key;
	}

	public static String lookupResourceId(String key) {
		return key;
	}
}
