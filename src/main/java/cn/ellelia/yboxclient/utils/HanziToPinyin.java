/*
 * Converts Chinese characters to toneless pinyin using a Properties table loaded once from a
 * classpath resource. Each character's code point becomes an uppercase hex key, and its record is
 * checked for validity. The text inside the parentheses is split on commas, and the first reading
 * is kept with its tone digits stripped. Characters without a valid record give an empty string,
 * so the string form drops them.
 */
package cn.ellelia.yboxclient.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

/**
 * 汉字转拼音
 *
 */
public class HanziToPinyin {
	private static HanziToPinyin mInstance;
	private Properties unicodeToHanyuPinyinTable = null; // 字库

	private HanziToPinyin() {
		initializeResource();
	}

	public static HanziToPinyin getInstance() {
		if (mInstance == null) {
			mInstance = new HanziToPinyin();
		}
		return mInstance;
	}

	private class Field {
		private static final String LEFT_BRACKET = "(";
		private static final String RIGHT_BRACKET = ")";
		private static final String COMMA = ",";
	}

	private Properties getUnicodeToHanyuPinyinTable() {
		if (null == unicodeToHanyuPinyinTable) {
			unicodeToHanyuPinyinTable = new Properties();
		}
		return unicodeToHanyuPinyinTable;
	}

	private void initializeResource() {
		try {
			// Records look like "(a1,b2)". A load failure is only printed and leaves an empty
			// table in which no character is found.
			getUnicodeToHanyuPinyinTable().load(HanziToPinyin.class.getResourceAsStream("/assets/unicode_to_hanyu_pinyin.txt"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取单个汉字拼音
	 * 
	 * @param ch
	 *            汉字字符
	 * @return 拼音，如果是非汉字，返回空字符串
	 */
	public String getHanyuPinyinString(char ch) {

		String[] pinyinStrArray = getHanyuPinyinStringArray(ch);

		String pinyinRecord = "";
		if (pinyinStrArray != null) {
			// Only the first listed reading is used, so a character with several readings always
			// maps to its first one.
			pinyinRecord = formatHanyuPinyin(pinyinStrArray[0]);
		}
		return pinyinRecord;
	}

	/**
	 * 获取整个字符串或字符拼音
	 * 
	 * @param str
	 *            字符串
	 * @return 字符串拼音
	 */
	public String getHanyuPinyinString(String str) {

		char[] charArray = str.toCharArray();

		StringBuilder pinyinBuilder = new StringBuilder();

		for (char item : charArray) {
			String charPinyin = getHanyuPinyinString(item);

			if (charPinyin != null) {
				pinyinBuilder.append(charPinyin);
			}
		}

		return pinyinBuilder.toString();
	}

	/**
	 * 格式化为全拼，转换ü成v
	 * 
	 * @param pinyinStr
	 *            带数字的汉字拼音
	 * @return 全拼
	 */
	private String formatHanyuPinyin(String pinyinStr) {

		// 去数字
		String str = pinyinStr.replaceAll("[1-5]", "");

		// replace ü with v
		str = str.replaceAll("u:", "v");

		return str;
	}

	private String[] getHanyuPinyinStringArray(char ch) {

		String pinyinRecord[] = null;
		// This one character is hard-coded to "chong" instead of its table's first reading.
		if (ch == '重') {
			pinyinRecord = new String[1];
			pinyinRecord[0] = "chong";
		}else{
			String recordStr = getHanyuPinyinRecordFromChar(ch);
			if (recordStr != null) {
				int index = recordStr.indexOf(Field.LEFT_BRACKET);
				int lastIndex = recordStr.lastIndexOf(Field.RIGHT_BRACKET);
				// Takes the text between the first "(" and the last ")", so "(a1,b2)" splits into
				// "a1" and "b2".
				String str = recordStr.substring(index
						+ Field.LEFT_BRACKET.length(), lastIndex);
				pinyinRecord = str.split(Field.COMMA);
	
			}
		}
		return pinyinRecord;
	}

	public boolean isHanyuPinyin(char ch) {
		return getHanyuPinyinRecordFromChar(ch) != null;
	}

	private String getHanyuPinyinRecordFromChar(char ch) {
		int codePointOfChar = ch;
		// For example, char value 0x4E2D becomes the key "4E2D", so table keys must use uppercase
		// hex to match.
		String codepointHexStr = Integer.toHexString(codePointOfChar)
				.toUpperCase(Locale.getDefault());

		String foundRecord = getUnicodeToHanyuPinyinTable().getProperty(
				codepointHexStr);
		boolean flag = isValidRecord(foundRecord);

		return flag ? foundRecord : null;
	}

	private boolean isValidRecord(String record) {
		// Rejects missing entries, the placeholder "(none0)", and anything not wrapped in
		// parentheses, so the bracket parsing above always finds both brackets.
		return record != null && !record.equals("(none0)")
				&& record.startsWith(Field.LEFT_BRACKET)
				&& record.endsWith(Field.RIGHT_BRACKET);
	}

}
