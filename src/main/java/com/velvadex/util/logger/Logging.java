/*
 * Writes a message, optionally with a throwable, to the java.util.logging logger of the given
 * name, which Logger.getLogger creates on first use and returns again on later calls.
 */
package com.velvadex.util.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Logging
{
	/*============================================================================
		Log a message on the named java.util.logging logger
	============================================================================*/

	public static void log(String LOGGER, Level LEVEL, String MESSAGE)
	{
		Logger.getLogger(LOGGER).log(LEVEL, MESSAGE);
	}

	public static void log(String LOGGER, Level LEVEL, String MESSAGE, Throwable ERROR)
	{
		Logger.getLogger(LOGGER).log(LEVEL, MESSAGE, ERROR);
	}

}
