/*
 * Describes the PortoCustomer view: getSelect supplies the SQL its rows come from, Ann and Carla's
 * rows, and getMetadata maps the three columns that SQL returns.
 */
package com.velvadex;

/** The caller's MetaData for the PortoCustomer view. */
public class PortoCustomerMetaData {
	public static String DB_OBJECT = "PortoCustomer";
	public static String[] PK = { "id" };
	public static String SCHEMA = "";

	public static String getSelect() {
		return "SELECT id, name, balance FROM Customer WHERE city = 'Porto'";
	}

	public static String[][] getMetadata() {
		return new String[][] {
			{ "java.lang.Integer", "id", "INTEGER", "in" },
			{ "java.lang.String", "name", "VARCHAR", "in" },
			{ "java.lang.Double", "balance", "DOUBLE", "in" } };
	}
}
