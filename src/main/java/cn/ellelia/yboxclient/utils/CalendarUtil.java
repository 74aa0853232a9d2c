/*
 * A new SimpleDateFormat is made per call, since one is not thread-safe, and Locale.US keeps ASCII
 * digits; e.g. 0 gives "1970-01-01 08:00" on a UTC+8 phone.
 */
package cn.ellelia.yboxclient.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarUtil {

	/**
	 * Epoch seconds as "yyyy-MM-dd HH:mm" in the phone's time zone.
	 */
	public static String secondToDate(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(seconds * 1000));
	}
}
