/*
 * Calls stored routines through JdbcUtil.execute, using beans whose MetaData tags each property as
 * in, out, inout or returnValue. On PostgreSQL, a function's result comes back as a row that fills
 * the returnValue property. On MariaDB, a procedure fills its out and inout properties, and a
 * Function bean is filled from the function's return value. Each test creates its routines first
 * and drops them in finally.
 */
package com.velvadex;

import static com.velvadex.Db.*;
import static org.junit.jupiter.api.Assertions.*;

import com.velvadex.util.jdbc.Function;
import com.velvadex.util.jdbc.JdbcUtil;
import com.velvadex.util.jdbc.Procedure;

import org.junit.jupiter.api.Test;

/** Stored procedures and functions, PostgreSQL (outputs as a result row) and MariaDB (out parameters). */
public class ProcedureTest {

	/** add_tax(amount) on PostgreSQL: the total comes back as the returnValue row. */
	public static class AddTax implements Procedure {
		private Double amount;
		private Double total;
		public Double getAmount() { return amount; }
		public void setAmount(Double amount) { this.amount = amount; }
		public Double getTotal() { return total; }
		public void setTotal(Double total) { this.total = total; }
	}
	/**
	 * DB_OBJECT names the routine, and the property tagged returnValue receives its result.
	 */
	public static class AddTaxMetaData {
		public static String DB_OBJECT = "add_tax";
		public static String SCHEMA = "";
		public static String[][] getMetadata() {
			return new String[][] { { "java.lang.Double", "amount", "DOUBLE", "in" },
				{ "java.lang.Double", "total", "DOUBLE", "returnValue" } };
		}
	}

	/** calc(IN a, OUT b, INOUT c) on MariaDB. */
	public static class Calc implements Procedure {
		private Integer a;
		private Integer b;
		private Integer c;
		public Integer getA() { return a; }
		public void setA(Integer a) { this.a = a; }
		public Integer getB() { return b; }
		public void setB(Integer b) { this.b = b; }
		public Integer getC() { return c; }
		public void setC(Integer c) { this.c = c; }
	}
	/**
	 * b is tagged out and c inout, so c's value is sent and then replaced by the one the procedure
	 * returns.
	 */
	public static class CalcMetaData {
		public static String DB_OBJECT = "calc";
		public static String SCHEMA = "";
		public static String[][] getMetadata() {
			return new String[][] { { "java.lang.Integer", "a", "INTEGER", "in" },
				{ "java.lang.Integer", "b", "INTEGER", "out" }, { "java.lang.Integer", "c", "INTEGER", "inout" } };
		}
	}

	/** The stored function greet(name) on MariaDB, called as {? = call greet(?)}. */
	public static class Greet implements Function {
		private String name;
		private String greeting;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getGreeting() { return greeting; }
		public void setGreeting(String greeting) { this.greeting = greeting; }
	}
	public static class GreetMetaData {
		public static String DB_OBJECT = "greet";
		public static String SCHEMA = "";
		public static String[][] getMetadata() {
			return new String[][] { { "java.lang.String", "name", "VARCHAR", "in" },
				{ "java.lang.String", "greeting", "VARCHAR", "returnValue" } };
		}
	}

	@Test void postgresFunctionResultRow() throws Exception {
		JdbcUtil j = pg();
		// The function returns amount * 1.5, so 10.0 becomes 15.0.
		sql(j, "CREATE OR REPLACE FUNCTION add_tax(amount DOUBLE PRECISION) RETURNS DOUBLE PRECISION AS 'SELECT amount * 1.5' LANGUAGE SQL");
		try {
			AddTax p = new AddTax();
			p.setAmount(10.0);
			// execute hands back the same bean it filled.
			assertSame(p, j.execute(p));
			assertEquals(15.0, p.getTotal());
		} finally {
			sql(j, "DROP FUNCTION add_tax(DOUBLE PRECISION)");
			j.close();
		}
	}

	@Test void mariadbOutParametersAndFunction() throws Exception {
		JdbcUtil j = mariadb();
		sql(j, "DROP PROCEDURE IF EXISTS calc", "DROP FUNCTION IF EXISTS greet",
			"CREATE PROCEDURE calc(IN a INT, OUT b INT, INOUT c INT) BEGIN SET b = a * 2; SET c = c + a; END",
			"CREATE FUNCTION greet(name VARCHAR(20)) RETURNS VARCHAR(40) DETERMINISTIC RETURN CONCAT('Hello ', name)");
		try {
			Calc p = new Calc();
			p.setA(5);
			p.setC(10);
			j.execute(p);
			// With a = 5 and c = 10, b = 5 * 2 = 10 and c = 10 + 5 = 15.
			assertEquals(10, p.getB());
			assertEquals(15, p.getC());
			// a NULL out value leaves a wrapper property null
			p.setA(null);
			j.execute(p);
			// With a null, a * 2 is NULL, so b comes back null.
			assertNull(p.getB());
			Greet f = new Greet();
			f.setName("Ann");
			j.execute(f);
			// The function returns CONCAT('Hello ', name).
			assertEquals("Hello Ann", f.getGreeting());
		} finally {
			sql(j, "DROP PROCEDURE calc", "DROP FUNCTION greet");
			j.close();
		}
	}
}
