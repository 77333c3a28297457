/*
 * Computes the MD5 digest of a string's UTF-8 bytes as lowercase hex.
 */
package cn.com.pc.framwork.utils.operation;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5Utils {

	/**
	 * 字符串（UTF-8）的 MD5，32 位小写十六进制
	 */
	public static String digest2Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xFF stops sign extension: byte -1 would otherwise give "ffffffff",
				// and masked it gives "ff".
				String hex = Integer.toHexString(b & 0xFF);
				// Pads single digits, for example 0x0a becomes "0a", so the 16 digest bytes always
				// give 32 characters.
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
