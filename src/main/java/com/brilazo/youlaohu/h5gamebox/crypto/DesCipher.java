/*
 * Turns a text into an MD5 digest, writes the digest as lowercase hex, and passes those hex bytes
 * together with the bytes of key through DESede in CBC mode with PKCS5 padding and the fixed iv.
 * The result is returned as Base64. Missing MD5 support yields an empty string.
 */
package com.brilazo.youlaohu.h5gamebox.crypto;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher {
	protected static byte[] iv = {0x6D, 0x31, 0x32, 0x61, 0x6E, 0x79, 0x6F, 0x75};

	public static String encrypt(String texts, String key) {
		String encryptstr = "";
		try {
			byte[] md5 = md5(texts);
			byte[] encryptdata = desEncrypt(toHex(md5).getBytes(), key.getBytes());
			encryptstr = Base64.encodeToString(encryptdata, Base64.DEFAULT);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return encryptstr;
	}

	/**
	 * Each byte is shifted into 0..255 and padded to two digits. For example, byte -1 becomes 255
	 * and then "ff", and byte 10 becomes "0a", so 16 digest bytes give 32 characters.
	 */
	protected static String toHex(final byte[] input) {
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < input.length; i++) {
			int value = input[i];
			if (value < 0)
				value += 256;
			if (value < 16)
				sb.append("0");
			sb.append(Integer.toHexString(value));
		}
		return sb.toString();
	}

	protected static byte[] md5(String input) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		// getBytes() uses the platform default charset, so the digest of non-ASCII text depends on
		// it.
		md.update(input.getBytes());
		return md.digest();
	}

	protected static byte[] desEncrypt(byte[] key, byte[] src) {
		byte[] result = null;
		try {
			// DESedeKeySpec reads the first 24 bytes of key and throws if fewer are given; the
			// caught exception leaves result null.
			DESedeKeySpec desKey = new DESedeKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
			SecretKey secretKey = keyFactory.generateSecret(desKey);
			Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
			IvParameterSpec ips = new IvParameterSpec(iv);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ips);

			result = cipher.doFinal(src);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
}
