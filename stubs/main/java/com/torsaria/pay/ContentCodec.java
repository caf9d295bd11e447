/*
 * Stand-in for the payment SDK core's codec of saved account files. It encodes and decodes
 * nothing: the text is kept as it is given.
 */
package com.torsaria.pay;

public final class ContentCodec {
	private ContentCodec() {
	}

	public static byte[] decode(String input, int flags) {
		return input.getBytes();
	}

	public static String encode(byte[] input, int flags) {
		return new String(input);
	}
}
