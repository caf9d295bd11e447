/*
 * Encrypts and decrypts strings with PBEWITHMD5andDES, a caller-supplied salt and 100 iterations,
 * carrying ciphertext as single-line Base64. Both directions derive the key from the password the
 * same way, so decrypt recovers only text produced with the same password and salt. Any failure in
 * either direction yields null instead of an exception.
 */
package app.download;

import android.util.Base64;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public final class PbeCrypto
{

	/**
	 * Plaintext bytes use the platform default charset; cipher mode 1 is ENCRYPT_MODE and Base64
	 * flag 2 is NO_WRAP.
	 */
	public static String encrypt(String s, String s1, byte abyte0[])
	{
		try
		{
			byte abyte1[] = s.getBytes();
			Key key = generateKey(s1);
			PBEParameterSpec pbeparameterspec = new PBEParameterSpec(abyte0, 100);
			Cipher cipher = Cipher.getInstance("PBEWITHMD5andDES");
			cipher.init(1, key, pbeparameterspec);
			byte abyte2[] = Base64.encode(cipher.doFinal(abyte1), 2);
			return new String(abyte2, "UTF-8");
		}
		catch (Throwable throwable)
		{
			return null;
		}
	}

	/**
	 * Mode 2 is DECRYPT_MODE; bad Base64, a wrong password or salt, or a padding failure all
	 * return null.
	 */
	public static String decrypt(String s, String s1, byte abyte0[])
	{
		try
		{
			byte abyte1[] = Base64.decode(s, 2);
			Key key = generateKey(s1);
			PBEParameterSpec pbeparameterspec = new PBEParameterSpec(abyte0, 100);
			Cipher cipher = Cipher.getInstance("PBEWITHMD5andDES");
			cipher.init(2, key, pbeparameterspec);
			byte abyte2[] = cipher.doFinal(abyte1);
			return new String(abyte2);
		}
		catch (Throwable throwable)
		{
			return null;
		}
	}

	private static Key generateKey(String s)
		throws NoSuchAlgorithmException, InvalidKeySpecException
	{
		PBEKeySpec pbekeyspec = new PBEKeySpec(s.toCharArray());
		return SecretKeyFactory.getInstance("PBEWITHMD5andDES").generateSecret(pbekeyspec);
	}
}
