package com.velnetix.yuai.common;

import org.apache.commons.codec.binary.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密(AES/ECB/PKCS5Padding, 密文为 Base64)。
 * 密钥取 UTF-8 字节的前 16 字节, 不足 16 字节补 0。
 */
public class EncryptUtils {

	private static final String ALGORITHM = "AES";
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final int KEY_LENGTH = 16;

	public static String encrypt(String content, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
		byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeBase64String(encrypted);
	}

	public static String decrypt(String content, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(key));
		byte[] decrypted = cipher.doFinal(Base64.decodeBase64(content));
		return new String(decrypted, StandardCharsets.UTF_8);
	}

	private static SecretKeySpec getKey(String key) {
		byte[] keyBytes = new byte[KEY_LENGTH];
		byte[] source = key.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(source, 0, keyBytes, 0, Math.min(source.length, KEY_LENGTH));
		return new SecretKeySpec(keyBytes, ALGORITHM);
	}
}
