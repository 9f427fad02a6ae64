/*
 * Holds three final change labels, with DELETED passed to notifications, and three non-final key
 * strings.
 */
package com.velvadex.util.jdbc;

public class Constants {

	public static final String UPDATED = "modified";
	public static final String INSERTED = "added";
	public static final String DELETED = "deleted";

	public static String SCHEMA = "SCHEMA";
	public static String USERID = "USERID";
	public static String DATASOURCE = "DATASOURCE";

}
