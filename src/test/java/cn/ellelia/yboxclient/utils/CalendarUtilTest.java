/*
 * Checks that CalendarUtil.secondToDate formats Unix seconds to the minute in the default zone,
 * which is pinned here to GMT+8 and restored afterwards for later tests.
 */
package cn.ellelia.yboxclient.utils;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;

public class CalendarUtilTest {

	@Test
	public void recordedCommentTimesAreSecondsShownInLocalTime() {
		TimeZone saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		try {
			assertEquals("2023-11-15 06:13", CalendarUtil.secondToDate(1700000000L));
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}
