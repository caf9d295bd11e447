/*
 * Stand-in for the payment SDK core's string decoder. It decodes nothing and hands back the key it
 * is given.
 */
package com.torsaria.pay;

public final class StringDecoder {
	private StringDecoder() {
	}

	public static String decode(String key) {
		return key;
	}
}
