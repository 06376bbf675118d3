/*
 * Hashes text with MD5, over the string's default-charset bytes, and returns the digest as hex.
 */
package com.renrorio.zxj.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageUtil {
	/**
	 * 字符串的MD5值（32位小写十六进制），用作图片缓存文件名
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes());
			// Signum 1 keeps the value non-negative and %032x pads with leading zeros, so the
			// result is always 32 characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
