/*
 * Checks that HanziToPinyin turns city names into toneless lower-case pinyin with no spaces,
 * reading 重 as chong and writing ü as v, while letters and digits give an empty string.
 */
package cn.ellelia.yboxclient.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HanziToPinyinTest {

	@Test
	public void cityNamesBecomeToneless() {
		HanziToPinyin pinyin = HanziToPinyin.getInstance();
		assertEquals("beijing", pinyin.getHanyuPinyinString("北京"));
		assertEquals("chongqing", pinyin.getHanyuPinyinString("重庆"));
		assertEquals("lvliang", pinyin.getHanyuPinyinString("吕梁"));
		assertEquals("", pinyin.getHanyuPinyinString("A1"));
		assertTrue(pinyin.isHanyuPinyin('京'));
		assertFalse(pinyin.isHanyuPinyin('A'));
	}
}
