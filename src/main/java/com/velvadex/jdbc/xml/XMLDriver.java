/*
 * Registers a JDBC driver with DriverManager when the class loads, and opens an XMLConnection for
 * each URL it accepts. A prefixed URL passes on its text after '@', while a URL holding an XML
 * declaration is passed whole in a StringBuffer.
 */
package com.velvadex.jdbc.xml;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class XMLDriver implements Driver {

	/** Static Initializers */
	static {
		// A failed registration is only printed to standard error, and class loading still
		// completes.
		try {
			// Register driver
			DriverManager.registerDriver(new XMLDriver());
		} catch (SQLException e) {
			System.err.println(e);
		}
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {

		return null;
	}

	@Override
	public boolean acceptsURL(String url) throws SQLException {
		return(url.startsWith("jdbc:egen:xml:@") || url.indexOf("<?xml") != -1);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		// Returning null for a URL it does not accept lets DriverManager try its other registered
		// drivers.
		if(!acceptsURL(url)) return null;
		// For a prefixed URL, the part after the first '@' is index 1; "x:@a@b" gives "a", because
		// split makes three parts.
		String url_parts[] = url.split("@");
		XMLConnection conn = null;
		if(url.indexOf("<?xml") != -1) conn = new XMLConnection(new StringBuffer(url));
		else conn = new XMLConnection(url_parts[1]);


		return conn;
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		throw new SQLException("not supported");
	}

	@Override
	public boolean jdbcCompliant() {
		return true;
	}
    
}
