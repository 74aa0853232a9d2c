/*
 * Each call fetches the default SharedPreferences through MyApplication's context, and Android
 * caches that instance per file. Writes go through apply(), so the new value is readable at once
 * while the disk write happens in the background. A missing key gives the caller's default.
 */
package cn.ellelia.yboxclient.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.ellelia.yboxclient.MyApplication;

/**
 * The app's key/value settings (default shared preferences); usable from any thread.
 */
public class PreferenceUtil {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
	}

	public static String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public static void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public static long getLong(String key, long defValue) {
		return prefs().getLong(key, defValue);
	}

	public static void putLong(String key, long value) {
		prefs().edit().putLong(key, value).apply();
	}

	public static void remove(String key) {
		prefs().edit().remove(key).apply();
	}
}
