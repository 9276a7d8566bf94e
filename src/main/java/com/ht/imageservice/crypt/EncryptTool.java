/*
 * Decrypts the .hcpt image file format: AES-256 in ECB mode with PKCS5 padding, keyed by the
 * SHA-256 digest of the password's UTF-8 bytes. Text goes in and out as ISO-8859-1, one char a
 * byte, so DictionaryWord gets the image bytes back unchanged.
 */
package com.ht.imageservice.crypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptTool
{	public static String decrypt(String data, String password) throws Exception
	{	byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		return new String(cipher.doFinal(data.getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.ISO_8859_1);
	}
}
