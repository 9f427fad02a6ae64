/*
 * Describes Customer to the library: the table name, id as the primary key, an empty schema, and
 * one row per property with Java type, column, SQL type and the "in" direction.
 */
package com.velvadex;

/** The caller's MetaData for Customer: rows {javaType, column, sqlType, paramType}. */
public class CustomerMetaData {
	public static String DB_OBJECT = "Customer";
	public static String[] PK = { "id" };
	public static String SCHEMA = "";

	public static String[][] getMetadata() {
		return new String[][] {
			{ "java.lang.Integer", "id", "INTEGER", "in" },
			{ "java.lang.String", "name", "VARCHAR", "in" },
			{ "java.lang.String", "city", "VARCHAR", "in" },
			{ "java.sql.Date", "born", "DATE", "in" },
			{ "java.lang.Double", "balance", "DOUBLE", "in" } };
	}
}
