/*
 * Encrypts a string with DES for fields sent to the server. encryptDES takes the plaintext and key
 * as strings, and any encoding, provider or key failure reaches the caller as the declared
 * Exception.
 */
package com.telnenix.yzweike.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 提交给服务器的敏感字段（密码、手机号、邮箱）的DES加密。
 * DES/ECB/PKCS5Padding，密钥为key的UTF-8字节，明文取UTF-8字节，结果为标准Base64文本。
 */
public class DES {

	// 与服务器约定的密钥（8个字符）
	public static final String key = "yzwk2015";

	public static String encryptDES(String encryptString, String encryptKey) throws Exception {
		SecretKeySpec keySpec = new SecretKeySpec(encryptKey.getBytes("UTF-8"), "DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		// PKCS5 padding always adds bytes, up to a multiple of 8: an 11-byte plaintext becomes 16
		// bytes, and an 8-byte plaintext also becomes 16.
		byte[] encrypted = cipher.doFinal(encryptString.getBytes("UTF-8"));
		// NO_WRAP keeps the result on one line with no newline; 16 bytes give 24 Base64
		// characters.
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
