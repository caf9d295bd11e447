/*
 * Stand-in for the payment SDK core's decoder of hidden names. It decodes nothing: every lookup
 * hands back the id it is given, as text, so a resource looked up by it is not found.
 */
package com.torsaria.pay;

public final class ResourceKeys {
	private ResourceKeys() {
	}

	public static String get(int id) {
		return String.valueOf(id);
	}

	public static String decode(int id) {
		return String.valueOf(id);
	}

	public static String lookupResourceId(int id) {
		return String.valueOf(id);
	}
}
