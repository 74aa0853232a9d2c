/*
 * Checks that ArithUtil's add and mul give decimal-exact sums of price times quantity, so 0.1 +
 * 0.2 yields 0.3 where plain double addition gives 0.30000000000000004.
 */
package cn.ellelia.yboxclient.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArithUtilTest {

	@Test
	public void orderTotalsAreExactInCents() {
		// as the pay list sums price * num per goods line
		double total = ArithUtil.add(ArithUtil.add(0.0, ArithUtil.mul(19.9, 3)), ArithUtil.mul(0.1, 2));
		assertEquals("59.9", String.valueOf(total));
		assertEquals("0.3", String.valueOf(ArithUtil.add(0.1, 0.2)));
	}
}
