/*
 * Turns amounts into fixed two-decimal text for display.
 */
package com.mitalix.dhoms.utilities;

import java.util.Locale;

public class CurrencyUtility {
	/**
	 * Two decimals and no currency symbol: 12.5 gives "12.50".
	 */
	public static String formatCurrencyWithNoSymbol(double amount) {
		// Locale.US keeps the point as the decimal separator on any device locale.
		return String.format(Locale.US, "%.2f", amount);
	}
}
