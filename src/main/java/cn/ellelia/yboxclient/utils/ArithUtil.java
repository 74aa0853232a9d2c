/*
 * Both operands go through BigDecimal.valueOf and the result back to double; e.g. mul(1.1, 3)
 * gives 3.3, not 3.3000000000000003.
 */
package cn.ellelia.yboxclient.utils;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic for money: each double is taken at its shortest decimal form, so
 * 0.1 + 0.2 gives 0.3.
 */
public class ArithUtil {

	public static double add(double v1, double v2) {
		return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static double mul(double v1, double v2) {
		return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
	}
}
