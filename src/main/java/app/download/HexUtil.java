/*
 * Turns bytes into lowercase hexadecimal text, two characters per byte, high nibble first.
 */
package app.download;

public final class HexUtil
{
	public static final char HEX_DIGITS[] = "0123456789abcdef".toCharArray();
	private static final char BASE64_URL_CHARS[] = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-".toCharArray();

	public static String toHex(byte abyte0[])
	{
		StringBuilder stringbuilder = new StringBuilder(abyte0.length * 2);
		for (int i = 0; i < abyte0.length; i++)
		{
			// Masking with 0xf0 before the shift drops sign extension; byte 0xA5 gives a, then 5.
			stringbuilder.append(HEX_DIGITS[(0xf0 & abyte0[i]) >>> 4]);
			stringbuilder.append(HEX_DIGITS[0xf & abyte0[i]]);
		}

		return stringbuilder.toString();
	}

}
