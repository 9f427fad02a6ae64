/*
 * Formats numbers with DecimalFormat and parses text into doubles and ints, turning null or
 * non-numeric input into an empty string, null or 0 instead of throwing.
 */
package com.velvadex.dam.util;

import java.text.DecimalFormat;

public class FormatNumberHelper
{
	// Default pattern
	public static String DEFAULT_PATTERN = "0.##########";

	/*============================================================================
		Format a number
	============================================================================*/

	public static String format(Number NUMBER)
	{
		if (NUMBER == null)
			return "";
		// The default pattern drops trailing zeros and keeps up to ten decimals, so 2.50 prints as
		// "2.5" and 3 prints as "3".
		return format(NUMBER.doubleValue(), DEFAULT_PATTERN);
	}

	public static String format(double NUMBER, String PATTERN)
	{
		return new DecimalFormat(PATTERN).format(NUMBER);
	}

	/*============================================================================
		Parse a text: 0 (or null for the wrapper) when it is not a number
	============================================================================*/

	public static double parseDouble(String VALUE)
	{
		Double d = parseDoubleWrapper(VALUE);
		return (d == null) ? 0 : d.doubleValue();
	}

	public static int parseInt(String VALUE)
	{
		// The cast truncates toward zero, so "7.9" gives 7 and "-7.9" gives -7; text that is not a
		// number gives 0.
		return (int) parseDouble(VALUE);
	}

	public static Double parseDoubleWrapper(String VALUE)
	{
		if (VALUE == null)
			return null;
		try
		{
			return Double.valueOf(VALUE.trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

}
