package com.brinetor.mobile.wom.http;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密：DES/ECB/PKCS5Padding，明文按 UTF-8 编码，密文为大写十六进制（可直接放入 URL）。
 */
public class DESUtils {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();
	private final javax.crypto.SecretKey secretKey;

	public DESUtils(String key) {
		try {
			secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(UTF8)));
		} catch (Exception e) {
			throw new IllegalArgumentException("bad DES key", e);
		}
	}

	/** 加密；null 返回 null */
	public String encryptStr(String plain) {
		if (plain == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			byte[] out = cipher.doFinal(plain.getBytes(UTF8));
			char[] chars = new char[out.length * 2];
			for (int i = 0; i < out.length; i++) {
				chars[i * 2] = HEX[(out[i] >> 4) & 0x0F];
				chars[i * 2 + 1] = HEX[out[i] & 0x0F];
			}
			return new String(chars);
		} catch (Exception e) {
			throw new IllegalStateException("DES encrypt failed", e);
		}
	}

	/** 解密十六进制密文；null 返回 null，格式错误抛 IllegalArgumentException */
	public String decryptStr(String hex) {
		if (hex == null) {
			return null;
		}
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			int hi = Character.digit(hex.charAt(i * 2), 16);
			int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("bad hex");
			}
			data[i] = (byte) ((hi << 4) | lo);
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			return new String(cipher.doFinal(data), UTF8);
		} catch (Exception e) {
			throw new IllegalArgumentException("DES decrypt failed", e);
		}
	}
}
