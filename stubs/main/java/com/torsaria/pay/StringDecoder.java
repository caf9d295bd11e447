/*
 * Stand-in for the payment SDK core's string decoder. It decodes nothing and hands back the id it
 * is given, as text.
 */
package com.torsaria.pay;

public final class StringDecoder {
	private StringDecoder() {
	}

	public static String decode(int id) {
		return String.valueOf(id);
	}
}
