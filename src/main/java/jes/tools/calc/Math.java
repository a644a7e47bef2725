/*
 * Numeric helpers for MVEL formulas: importParserContext registers every public method starting
 * with "_" under its name without the underscore, so formulas can call pow, sqrt, log, log10, exp,
 * max, min and abs. Every helper returns BigDecimal; the double-based ones wrap java.lang.Math
 * results with new BigDecimal(double), which keeps the exact binary value and throws
 * NumberFormatException for NaN or infinity, e.g. log(0) or sqrt(-1).
 */
package jes.tools.calc;

import java.lang.reflect.Method;
import java.math.BigDecimal;

import org.mvel2.ParserContext;

public final class Math {
	private Math() {
	}

	/**
	 * The exponent is truncated by intValue, so _pow(2, 2.9) gives 2^2 = 4; BigDecimal.pow rejects
	 * negative exponents.
	 */
	public static BigDecimal _pow(BigDecimal a, BigDecimal b) {
		return a.pow(b.intValue());
	}

	public static BigDecimal _pow(BigDecimal a, int b) {
		return a.pow(b);
	}

	public static BigDecimal _pow(double a, int b) {
		return new BigDecimal(java.lang.Math.pow(a, b));
	}

	public static BigDecimal _sqrt(double a) {
		return new BigDecimal(java.lang.Math.sqrt(a));
	}

	public static BigDecimal _sqrt(BigDecimal a) {
		return new BigDecimal(java.lang.Math.sqrt(a.doubleValue()));
	}

	public static BigDecimal _log(BigDecimal a) {
		return new BigDecimal(java.lang.Math.log(a.doubleValue()));
	}

	public static BigDecimal _log(double a) {
		return new BigDecimal(java.lang.Math.log(a));
	}

	public static BigDecimal _log10(BigDecimal a) {
		return new BigDecimal(java.lang.Math.log10(a.doubleValue()));
	}

	public static BigDecimal _log10(double a) {
		return new BigDecimal(java.lang.Math.log10(a));
	}

	public static BigDecimal _exp(BigDecimal a) {
		return new BigDecimal(java.lang.Math.exp(a.doubleValue()));
	}

	public static BigDecimal _exp(double a) {
		return new BigDecimal(java.lang.Math.exp(a));
	}

	public static BigDecimal _max(double a, double b) {
		return new BigDecimal(java.lang.Math.max(a, b));
	}

	/**
	 * compareTo ignores scale, so for equal values such as 2.0 and 2.00 b is returned.
	 */
	public static BigDecimal _max(BigDecimal a, BigDecimal b) {
		return a.compareTo(b) > 0 ? a : b;
	}

	public static BigDecimal _min(double a, double b) {
		return new BigDecimal(java.lang.Math.min(a, b));
	}

	public static BigDecimal _min(BigDecimal a, BigDecimal b) {
		return a.compareTo(b) < 0 ? a : b;
	}

	public static BigDecimal _abs(BigDecimal a) {
		return new BigDecimal(java.lang.Math.abs(a.doubleValue()));
	}

	public static BigDecimal _abs(Double a) {
		return new BigDecimal(java.lang.Math.abs(a.doubleValue()));
	}

	public static void importParserContext(ParserContext pc) {
		for (Method m : Math.class.getMethods()) {
			if (m.getName().startsWith("_")) {
				pc.addImport(m.getName().substring(1), m);
			}
		}
	}
}
