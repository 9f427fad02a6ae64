/*
 * Describes the Ticket table for the mapper: its name, key column, and each property's Java type,
 * column, SQL type and direction.
 */
package com.velvadex;

public class TicketMetaData {
	public static String DB_OBJECT = "Ticket";
	public static String[] PK = { "id" };
	public static String SCHEMA = "";

	public static String[][] getMetadata() {
		return new String[][] { { "java.lang.Integer", "id", "INTEGER", "in" }, { "java.lang.String", "subject", "VARCHAR", "in" } };
	}
}
