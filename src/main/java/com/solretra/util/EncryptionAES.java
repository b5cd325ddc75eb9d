/*
 * AES for password-protected backup files (AES/ECB/PKCS5Padding). The 128-bit key is the first
 * 16 bytes of the SHA-256 of the key text's UTF-8 bytes. decrypt reads the header and the body of
 * such a file.
 */
package com.solretra.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionAES {
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * Throws when the key is wrong or the data is not a whole encrypted block sequence.
	 */
	public static byte[] decrypt(String key, byte[] data) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher c = Cipher.getInstance(TRANSFORMATION);
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
		return c.doFinal(data);
	}
}
