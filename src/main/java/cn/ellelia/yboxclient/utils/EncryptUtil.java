/*
 * Delegates to MD5Util.getMD5: 32 lower-case hex digits of the UTF-8 bytes.
 */
package cn.ellelia.yboxclient.utils;

public class EncryptUtil {

	public static String getMD5String(String s) {
		return MD5Util.getMD5(s);
	}
}
