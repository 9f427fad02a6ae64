/*
 * Shared fixtures for the tests. They open JdbcUtil connections to local PostgreSQL and MariaDB,
 * run raw SQL on a JdbcUtil's connection, rebuild the three-row Customer table, and bind a pooled
 * DataSource into the naming context. Raw SQL goes past JdbcUtil's own insert, update and delete,
 * so it sets off neither a cache reload nor a change notification.
 */
package com.velvadex;

import com.velvadex.util.jdbc.JdbcUtil;

import java.sql.Date;
import java.sql.Statement;

import javax.naming.InitialContext;

import org.apache.commons.dbcp2.BasicDataSource;

/** Connections to the local test databases and the Customer table. */
public class Db {
	public static final String PG_URL = "jdbc:postgresql://localhost:5432/test";
	public static final String PG_DRIVER = "org.postgresql.Driver";
	public static final String MARIADB_URL = "jdbc:mariadb://localhost:3306/test";
	public static final String MARIADB_DRIVER = "org.mariadb.jdbc.Driver";

	public static JdbcUtil pg() throws Exception {
		return new JdbcUtil("postgres", "", PG_URL, PG_DRIVER);
	}

	public static JdbcUtil mariadb() throws Exception {
		return new JdbcUtil("root", "", MARIADB_URL, MARIADB_DRIVER);
	}

	/**
	 * The statements run in the given order on one Statement, which is closed afterwards; an
	 * exception from any statement stops the ones after it.
	 */
	public static void sql(JdbcUtil j, String... statements) throws Exception {
		try (Statement st = j.getConn().createStatement()) {
			for (String s : statements) st.execute(s);
		}
	}

	/** Customer table with rows 1 Ann/Porto, 2 Bob/Lisbon, 3 Carla/Porto (null balance). */
	public static void customers(JdbcUtil j) throws Exception {
		// The table is dropped first, so the setup can run repeatedly even when an earlier run
		// left the table behind.
		sql(j, "DROP TABLE IF EXISTS Customer",
			"CREATE TABLE Customer (id INTEGER PRIMARY KEY, name VARCHAR(40), city VARCHAR(40), born DATE, balance DOUBLE PRECISION)",
			"INSERT INTO Customer VALUES (1, 'Ann', 'Porto', '1980-03-15', 100.5)",
			"INSERT INTO Customer VALUES (2, 'Bob', 'Lisbon', '1990-06-01', 20)",
			"INSERT INTO Customer VALUES (3, 'Carla', 'Porto', '2000-12-31', NULL)");
	}

	public static Date date(String iso) { return Date.valueOf(iso); }

	/** As the J2EE server provides it: java:comp/env/jdbc/test, a DataSource on the local PostgreSQL. */
	public static void bindDataSource() throws Exception {
		BasicDataSource ds = new BasicDataSource();
		ds.setDriverClassName(PG_DRIVER);
		ds.setUrl(PG_URL);
		ds.setUsername("postgres");
		ds.setPassword("");
		InitialContext ctx = new InitialContext();
		// The default-database entry holds the DataSource's name; JndiTest shows JdbcUtil's naming
		// constructors failing with a NamingException when this entry is missing.
		ctx.bind("java:comp/env/egen/DefaultDatabase", "jdbc/test");
		ctx.bind("java:comp/env/jdbc/test", ds);
	}

	public static void unbind(String... names) {
		for (String name : names) {
			// Failures are ignored, so a name that was never bound does not stop the remaining
			// names from being unbound.
			try { new InitialContext().unbind("java:comp/env/" + name); } catch (Exception e) { }
		}
	}
}
