/*
 * Holds two JNDI lookup prefixes that default to "java:comp/env". When the class loads, the
 * JNDI_PREFIX and ENV_JNDI_PREFIX keys of the EnvironmentConfiguration resource bundle replace
 * them if those keys are present.
 */
package com.velvadex.dam.util;

import com.velvadex.util.logger.Logging;

import java.util.ResourceBundle;
import java.util.logging.Level;

public class EnvironmentVariables {

	// JNDI prefix
	public static String JNDI_PREFIX = "java:comp/env";

	// Environment JNDI prefix
	public static String ENV_JNDI_PREFIX = "java:comp/env";

	static {
		ResourceBundle resources = null;

		try {
			// getBundle throws MissingResourceException rather than returning null when no bundle
			// is found, so the catch below runs and both defaults stay.
			resources = ResourceBundle.getBundle("EnvironmentConfiguration");

			if (resources != null) {
				String jndi_prefix = resources.containsKey("JNDI_PREFIX") ? resources.getString("JNDI_PREFIX") : null;
				if (jndi_prefix != null)
					JNDI_PREFIX = jndi_prefix;

				String env_jndi_prefix = resources.containsKey("ENV_JNDI_PREFIX") ? resources.getString("ENV_JNDI_PREFIX") : null;
				if (env_jndi_prefix != null)
					ENV_JNDI_PREFIX = env_jndi_prefix;
			}
		} catch (Exception ERROR) {
			Logging.log("com.velvadex.util.system", Level.INFO,
					"com.velvadex.dam.util.EnvironmentVariables[70]: Null EnvironmentConfiguration configuration. All variables loaded as default.");
		}
	}

}
