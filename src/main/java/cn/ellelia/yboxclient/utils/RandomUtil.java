/*
 * Produces 16-character random strings drawn from digits and ASCII letters, using one lazily
 * created SecureRandom shared by all calls.
 */
package cn.ellelia.yboxclient.utils;

import android.annotation.SuppressLint;

import java.security.SecureRandom;
import java.util.Random;

// @SuppressLint将方法、变量、类或包的指定警告排除掉
@SuppressLint("SecureRandom")
public class RandomUtil {
	private static SecureRandom secureRandom = null;
    public static final char[] seeds = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
    
	private static Random getRandom() {
		if (secureRandom == null) {
			secureRandom = new SecureRandom();			// secure生成更加安全/安全生成较慢的随机数
			secureRandom.setSeed(System.currentTimeMillis());
			// On SecureRandom, setSeed adds to the existing seed rather than replacing it.
			secureRandom.setSeed(secureRandom.generateSeed(128));
		}
		return secureRandom;
	}

	/**
	 * 取得16位随机字符串.
	 * */
	public static String getNonce() {
		final Random random = getRandom();

		// Each of the 16 characters is picked independently with nextInt(62), giving 62^16
		// possible strings.
		char[] buffer = new char[16];
		for (int idx=0; idx<buffer.length; ++idx)
			buffer[idx] = seeds[random.nextInt(seeds.length)];

		return String.copyValueOf(buffer);
	}
}
