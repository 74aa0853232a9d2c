/*
 * Hashes strings with MessageDigest; MD5 reuses getMD5 and only changes the case.
 */
package cn.ellelia.yboxclient.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class MD5Util {

	/**
	 * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String getMD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			// Signum 1 keeps the value positive, and %032x restores the leading zeros BigInteger
			// drops; e.g. a digest starting 0x0a prints "0a".
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so neither exception can normally
			// occur.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Same digest in upper-case hex.
	 */
	public static String MD5(String s) {
		return getMD5(s).toUpperCase(Locale.US);
	}
}
