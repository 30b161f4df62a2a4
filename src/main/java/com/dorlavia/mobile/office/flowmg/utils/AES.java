/*
 * Encrypts with a key spec built once in the constructor from a fixed string. Each encrypt call
 * gets a new Cipher, because Cipher objects are not thread-safe.
 */
package com.dorlavia.mobile.office.flowmg.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding 加密（128 位密钥，与服务器约定）
 */
public class AES {
	private static final String KEY = "FldhDheBtiMro536";
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private final SecretKeySpec keySpec;

	public AES() {
		// The UTF-8 bytes must be 16, 24 or 32 long, or cipher.init throws InvalidKeyException.
		keySpec = new SecretKeySpec(KEY.getBytes(Charset.forName("UTF-8")), "AES");
	}

	public byte[] encrypt(byte[] content) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		// PKCS5 padding adds 1 to 16 bytes, so 10 bytes of input give 16 bytes out and 16 bytes
		// give 32.
		return cipher.doFinal(content);
	}
}
