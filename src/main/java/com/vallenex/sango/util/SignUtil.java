/*
 * Hashes UTF-8 text with SHA-1: the text is padded to whole 64-byte blocks, each block is fed as
 * sixteen big-endian words, and the final state is printed as hex.
 */
package com.vallenex.sango.util;

import com.vallenex.sango.util.crypto.Sha1Transform;

import java.nio.charset.StandardCharsets;

/**
 * Signs a text with SHA-1: the result is the lower-case hex digest, so equal texts always give
 * equal signatures and a changed value no longer matches its stored signature.
 */
public final class SignUtil {

	public static String sign(String text) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		// Padding: 0x80, zeros up to 56 mod 64, then the bit length as a big-endian long.
		int padded = (data.length + 9 + 63) / 64 * 64;
		byte[] msg = new byte[padded];
		System.arraycopy(data, 0, msg, 0, data.length);
		msg[data.length] = (byte) 0x80;
		long bits = (long) data.length * 8;
		for (int i = 0; i < 8; i++) {
			msg[padded - 1 - i] = (byte) (bits >>> (8 * i));
		}
		int[] w = new int[87];
		// Slots 82 to 86 hold the running state, seeded with the standard SHA-1 start values,
		// which processBlock updates and the output reads.
		w[82] = 0x67452301;
		w[83] = 0xEFCDAB89;
		w[84] = 0x98BADCFE;
		w[85] = 0x10325476;
		w[86] = 0xC3D2E1F0;
		for (int block = 0; block < padded; block += 64) {
			for (int t = 0; t < 16; t++) {
				int p = block + t * 4;
				w[t] = (msg[p] & 0xFF) << 24 | (msg[p + 1] & 0xFF) << 16 | (msg[p + 2] & 0xFF) << 8 | (msg[p + 3] & 0xFF);
			}
			Sha1Transform.processBlock(w);
		}
		StringBuilder sb = new StringBuilder(40);
		for (int i = 82; i < 87; i++) {
			// %08x keeps leading zeros, so the result is always 40 characters.
			sb.append(String.format("%08x", w[i]));
		}
		return sb.toString();
	}
}
