/*
 * Checks Util's SSID filter and quote stripping, its play-time format and its emptiness test.
 */
package cn.ellelia.yboxclient.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilTest {

	@Test
	public void onlyTheBoxFamilyOfSsidsIsAnAccessPoint() {
		assertTrue(Util.isValidApSSID("SWM-BOX-8A21"));
		assertTrue(Util.isValidApSSID("\"SWM-BOX-8A21\""));
		// HOME-SWM-BOX fails, so the SWM-BOX part must come first, after any surrounding quotes.
		assertFalse(Util.isValidApSSID("HOME-SWM-BOX"));
		assertFalse(Util.isValidApSSID(null));
		assertEquals("HOME", Util.removeQuotOfSSID("\"HOME\""));
	}

	@Test
	public void playTimeShowsHoursFromOneHourOn() {
		// Milliseconds are cut to whole seconds, not rounded: 5999 gives 0:05, and hours appear
		// from 3600000 on.
		assertEquals("0:05", Util.millisToString(5999));
		assertEquals("59:59", Util.millisToString(3599000));
		assertEquals("1:00:00", Util.millisToString(3600000L));
	}

	@Test
	public void aJsonNullIsEmpty() {
		// The text null counts as empty, as does blank text.
		assertTrue(Util.isEmpty("null"));
		assertTrue(Util.isEmpty(" "));
		assertFalse(Util.isEmpty("head3"));
	}
}
