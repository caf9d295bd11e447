/*
 * Encrypts and decrypts strings with AES under a key made by hashing the given key string through
 * the platform digest. Ciphertext travels as uppercase hex, two characters per byte, which decrypt
 * parses back before deciphering. Both directions derive the key the same way, so they must be
 * given the same key string.
 */
package com.vallenex.sango.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class AesCodec {

	public static String encrypt(String key, String content)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
		BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
                byte[] keyBytes = digestKey(key.getBytes());
                byte[] data = content.getBytes();
                // The digest output length must be a valid AES key size, or init throws
                // InvalidKeyException. getInstance with plain AES uses the provider's default mode
                // and padding.
                SecretKeySpec spec = new SecretKeySpec(keyBytes, "AES");
                Cipher cipher = Cipher.getInstance("AES");
                // 1 is Cipher.ENCRYPT_MODE and 2 is Cipher.DECRYPT_MODE. getBytes and new String
                // use the platform default charset on both sides.
                cipher.init(1, spec);
		return toHex(cipher.doFinal(data));
	}

	public static String decrypt(String key, String hexContent)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
                               BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
                byte[] keyBytes = digestKey(key.getBytes());
		// Odd-length input drops its last character. Each pair such as FF parses to 255, and
		// byteValue wraps it to -1.
		int length = hexContent.length() / 2;
		byte[] data = new byte[length];
		for(int i = 0; i < length; ++i){
			data[i] = Integer.valueOf(hexContent.substring(i * 2, i * 2 +2),16).byteValue();
		}
                SecretKeySpec spec = new SecretKeySpec(keyBytes, "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(2, spec);
		return new String(cipher.doFinal(data));
	}

	private static byte[] digestKey(byte[] bytesKey) throws NoSuchAlgorithmException, NoSuchProviderException {
            return GameContext.getInstance().mainGame.platform.digest(bytesKey);
	}
	
	private static String toHex(byte[] buf) {
		if (buf == null) return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	private static void appendHex(StringBuffer sb, byte b) {
		String HEX = "0123456789ABCDEF";
		// The shift sign-extends negative bytes, but masking with 0x0f keeps each nibble in 0–15:
		// -1 becomes FF and 10 becomes 0A.
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}
}
