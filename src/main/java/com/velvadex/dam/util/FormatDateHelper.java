/*
 * Formats dates to text and parses text back into Timestamps with SimpleDateFormat, using
 * DEFAULT_PATTERN when no pattern is given. A null date gives an empty string; a null or
 * unparsable text gives null.
 */
package com.velvadex.dam.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatDateHelper
{
	// Default pattern
	public static String DEFAULT_PATTERN = "dd/MM/yyyy HH:mm:ss";

	/*============================================================================
		Format a date (java.util.Date, java.sql.Date, Time or Timestamp)
	============================================================================*/

	public static String format(Date DATE)
	{
		return format(DATE, DEFAULT_PATTERN);
	}

	public static String format(Date DATE, String PATTERN)
	{
		if (DATE == null)
			return "";
		// A fresh formatter on each call means no SimpleDateFormat is shared, and that class keeps
		// mutable parse state.
		return new SimpleDateFormat(PATTERN).format(DATE);
	}

	/*============================================================================
		Parse a text as a Timestamp: null when it does not match the pattern
	============================================================================*/

	public static Timestamp parseTimestamp(String VALUE)
	{
		return parseTimestamp(VALUE, DEFAULT_PATTERN);
	}

	public static Timestamp parseTimestamp(String VALUE, String PATTERN)
	{
		if (VALUE == null)
			return null;
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat(PATTERN);
			// Strict parsing rejects out-of-range fields, so a day of 32 makes the parse fail and
			// return null instead of rolling into the next month.
			sdf.setLenient(false);
			return new Timestamp(sdf.parse(VALUE.trim()).getTime());
		}
		catch (Exception e)
		{
			return null;
		}
	}

}
