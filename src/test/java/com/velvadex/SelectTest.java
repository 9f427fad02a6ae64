/*
 * Covers JdbcUtil's select forms on PostgreSQL over the three-row Customer table: where rows with
 * their operators and grouping, aggregates with group by and having, paging, the caller's own SQL,
 * views, XML output, record counts and transactions. ids reduces a row list to its concatenated
 * ids, and CacheTest and DialectTest use it for their assertions too.
 */
package com.velvadex;

import static com.velvadex.Db.*;
import static org.junit.jupiter.api.Assertions.*;

import com.velvadex.util.jdbc.JdbcHelper;
import com.velvadex.util.jdbc.JdbcUtil;
import com.velvadex.util.jdbc.Table;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Savepoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Selects, caller's SQL, views, XML output, count, transactions on PostgreSQL. */
public class SelectTest {
	JdbcUtil j;

	@BeforeEach void setUp() throws Exception { j = pg(); customers(j); }
	@AfterEach void tearDown() throws Exception { sql(j, "DROP TABLE IF EXISTS Customer"); j.close(); }

	/**
	 * Ids are appended with no separator, so rows 1 and 3 give "13"; any row that is not a
	 * Customer is cast to PortoCustomer.
	 */
	static String ids(List<Object> rows) {
		StringBuilder sb = new StringBuilder();
		for (Object o : rows) sb.append(o instanceof Customer ? ((Customer) o).getId() : ((PortoCustomer) o).getId());
		return sb.toString();
	}

	/**
	 * Rows are always ordered by id, so the ids strings come out in a fixed order.
	 */
	Vector<Object> where(Object[]... where) throws Exception {
		return j.select(new Customer(), where, new String[] { "id" });
	}

	@Test void selectWithWhereAndOrder() throws Exception {
		Vector<Object> rows = j.select(new Customer(), new Object[][] { { "city", "=", "Porto" } }, new String[] { "id desc" });
		// Ordering by id desc gives Carla (3) before Ann (1).
		assertEquals("31", ids(rows));
		assertEquals("3|Carla|Porto|2000-12-31|null", rows.get(0).toString());
	}

	@Test void whereRowForms() throws Exception {
		// Bob (1990) and Carla (2000) were born after 1985.
		assertEquals("23", ids(where(new Object[] { "born", ">", date("1985-01-01") })));
		// Only Ann has a balance under 150 and a name starting with A; Carla's NULL balance fails
		// the comparison.
		assertEquals("1", ids(where(new Object[] { "balance", "<", 150.0 }, new Object[] { "name", "like", "A%" })));
		assertEquals("13", ids(where(new Object[] { "id", "in", "1, 3" })));
		// The IN list takes both quoted and unquoted values.
		assertEquals("123", ids(where(new Object[] { "city", "in", "Porto, 'Lisbon'" })));
		assertEquals("3", ids(where(new Object[] { "balance", "is", "null" })));
		assertEquals("3", ids(where(new Object[] { "balance", "=", ":null" })));
		assertEquals("12", ids(where(new Object[] { "balance", "=", ":notnull" })));
		// Only Bob's 20 lies between 10 and 50.
		assertEquals("2", ids(where(new Object[] { "balance", "=", ":between 10 and 50" })));
		// "(" opens the first row's group, a later row's conjunction stands in its opening, ")" closes
		assertEquals("23", ids(where(new Object[] { "city", "=", "Lisbon", "(" },
				new Object[] { "name", "=", "Carla", "OR", ")" }, new Object[] { "id", ">", 1, "AND" })));
		// an empty value or "null" leaves the row out
		assertEquals("123", ids(where(new Object[] { "city", "=", "" }, new Object[] { "name", "=", "null" })));
	}

	@Test void selectFunctionsGroupHaving() throws Exception {
		// Grouped by city with COUNT(*) > 1, only Porto remains; SUM skips Carla's NULL, so the
		// total is Ann's 100.5.
		Vector<Object> rows = j.select(new Customer(), new String[][] { { "city", "" }, { "balance", "sum" } }, null,
				new String[] { "city" }, new String[] { "COUNT(*) > 1" }, new String[] { "city" });
		assertEquals(1, rows.size());
		assertEquals("null|null|Porto|null|100.5", rows.get(0).toString());
		// The distinct cities come back ordered by city, each in an otherwise empty bean.
		rows = j.select(new Customer(), new String[][] { { "city", "distinct" } }, null, null, null, new String[] { "city" });
		assertEquals("[null|null|Lisbon|null|null, null|null|Porto|null|null]", rows.toString());
		// COUNT(id) = 3 lands in the id property and MAX(balance) = 100.5 in balance.
		rows = j.select(new Customer(), new String[][] { { "balance", "max" }, { "id", "count" } }, null, null, null, null);
		assertEquals("3|null|null|null|100.5", rows.get(0).toString());
	}

	@Test void pagingWithAndWithoutMaxRows() throws Exception {
		// Without max rows, argument 1 gives ids 2 and 3 and argument 2 gives id 3.
		assertEquals("23", ids(j.select(new Customer(), (Object[][]) null, new String[] { "id" }, 1)));
		assertEquals("3", ids(j.select(new Customer(), (Object[][]) null, new String[] { "id" }, 2)));
		j.setMaxRows(1);
		// With max rows 1, the plain select returns only id 1, and argument 1 returns only id 2.
		assertEquals("1", ids(where()));
		assertEquals("2", ids(j.select(new Customer(), (Object[][]) null, new String[] { "id" }, 1)));
	}

	@Test void callersOwnSql() throws Exception {
		// The [schema] marker is replaced, so the statement reads the Customer table, and "Porto"
		// is bound to the placeholder.
		assertEquals("13", ids(j.select(new Customer(), "SELECT * FROM [schema]Customer WHERE city = ? ORDER BY id", new Object[] { "Porto" })));
		// The where rows supply the values bound to the statement's placeholders, here 50.0.
		assertEquals("1", ids(j.select(new Customer(), "SELECT * FROM Customer WHERE balance > ? ORDER BY id",
				new Object[][] { { "balance", ">", 50.0 } })));
		// An int in place of parameters gives id 3 alone, the same result as argument 2 in the
		// paging test.
		assertEquals("3", ids(j.select(new Customer(), "SELECT * FROM Customer ORDER BY id", 2)));
		// The null is bound and matches Carla through IS NOT DISTINCT FROM, and the 1 after it
		// keeps its place.
		assertEquals("3", ids(j.select(new Customer(), "SELECT * FROM Customer WHERE balance IS NOT DISTINCT FROM ? AND id > ?",
				new Object[] { null, 1 })));
		// Without a bean, each row comes back as a HashMap keyed by column name.
		ArrayList<Object> maps = j.select("SELECT name, balance FROM Customer WHERE id = ?", new Object[] { 2 });
		HashMap<?, ?> row = (HashMap<?, ?>) maps.get(0);
		assertEquals("Bob", row.get("name"));
		assertEquals(20.0, row.get("balance"));
	}

	@Test void views() throws Exception {
		// The where row filters the view's rows, so only Carla, the Porto customer with a NULL
		// balance, is returned.
		assertEquals("3", ids(j.select(new PortoCustomer(), new Object[][] { { "balance", "=", ":null" } }, null)));
		assertEquals("31", ids(j.select(new PortoCustomer(), (Object[][]) null, new String[] { "name desc" })));
		Vector<Object> rows = j.select(new PortoCustomer(), "SELECT id, name, balance FROM Customer WHERE id = ?", new Object[] { 2 });
		assertEquals("2|Bob|20.0", rows.get(0).toString());
	}

	@Test void xmlOutput() throws Exception {
		// The name holds characters that XML must escape, so the output's escaping can be checked.
		sql(j, "UPDATE Customer SET name = 'A&B <x>' WHERE id = 1");
		String xml = j.selectToXml(new Customer()).toString();
		// Splitting on the tag and subtracting one counts its occurrences, here one per row.
		assertEquals(3, xml.split("<CUSTOMER>").length - 1);
		assertTrue(xml.contains("<NAME>A&amp;B &lt;x&gt;</NAME>"), xml);
		assertTrue(xml.contains("<BALANCE></BALANCE>"), xml);
		// Dates are written as milliseconds, from getTime.
		assertTrue(xml.contains("<BORN>" + date("1990-06-01").getTime() + "</BORN>"), xml);
		String view = j.selectToXml(new PortoCustomer()).toString();
		// The view's element name is its DB_OBJECT upper-cased.
		assertEquals(2, view.split("<PORTOCUSTOMER><").length - 1);
		assertTrue(view.contains("<NAME>Carla</NAME>") && view.contains("<BALANCE></BALANCE>"), view);
		// NULLs of every type are empty elements; large objects and arrays give their content
		try (Connection h2 = DriverManager.getConnection("jdbc:h2:mem:xml")) {
			ResultSet rs = h2.createStatement().executeQuery("SELECT CAST(NULL AS DATE) d, CAST(NULL AS TIMESTAMP) t, "
					+ "CAST(NULL AS DECIMAL) n, CAST('A<B' AS CLOB) c, CAST(X'4142' AS BLOB) b, ARRAY[1, 2] a");
			rs.next();
			StringBuilder sb = new StringBuilder();
			String[][] columns = { { "java.sql.Date", "d" }, { "java.sql.Timestamp", "t" }, { "java.math.BigDecimal", "n" },
				{ "java.sql.Clob", "c" }, { "java.sql.Blob", "b" }, { "java.sql.Array", "a" } };
			for (String[] c : columns) sb.append(JdbcHelper.getRsToXml(rs, c[0], c[1], JdbcHelper.UNKNOWN));
			// The CLOB's text is escaped, the BLOB comes out Base64-encoded, and the array is
			// printed as a list.
			assertEquals("<D></D><T></T><N></N><C>A&lt;B</C><B>QUI=</B><A>[1, 2]</A>", sb.toString());
		}
	}

	/** A caller's bean with a camel-case and a primitive short property, and instance fields in its MetaData. */
	public static class Person implements Table {
		private Integer id;
		private String fullName;
		private short age;
		public Integer getId() { return id; }
		public void setId(Integer id) { this.id = id; }
		public String getFullName() { return fullName; }
		public void setFullName(String fullName) { this.fullName = fullName; }
		public short getAge() { return age; }
		public void setAge(short age) { this.age = age; }
		public String toString() { return id + "|" + fullName + "|" + age; }
	}
	/**
	 * fullName is a camel-case column and age a primitive short; these MetaData fields are
	 * instance fields, not static ones.
	 */
	public static class PersonMetaData {
		public String DB_OBJECT = "Person";
		public String[] PK = { "id" };
		public String SCHEMA = "";
		public static String[][] getMetadata() {
			return new String[][] { { "java.lang.Integer", "id", "INTEGER", "in" },
				{ "java.lang.String", "fullName", "VARCHAR", "in" }, { "short", "age", "SMALLINT", "in" } };
		}
	}

	@Test void camelCaseAndPrimitiveProperties() throws Exception {
		sql(j, "DROP TABLE IF EXISTS Person", "CREATE TABLE Person (id INTEGER PRIMARY KEY, fullName VARCHAR(40), age SMALLINT)",
			"INSERT INTO Person VALUES (1, 'Ann Lee', 30)");
		try {
			assertEquals("[1|Ann Lee|30]", j.select(new Person(), (Object[][]) null, null).toString());
			Person p = new Person();
			p.setId(1);
			// Selecting by key fills the short and the camel-case property just as the list select
			// does.
			assertEquals("1|Ann Lee|30", j.select(p).toString());
		} finally {
			sql(j, "DROP TABLE Person");
		}
	}

	@Test void countWithWhereGroupHaving() throws Exception {
		// The first two counts are all three rows and the two Porto rows.
		assertEquals(3, j.selectAllRecordsCount(new Customer(), null, null, null));
		assertEquals(2, j.selectAllRecordsCount(new Customer(), new Object[][] { { "city", "=", "Porto" } }, null, null));
		// With group by, the count is rows rather than groups: Porto's two rows pass HAVING
		// COUNT(*) > 1, and with no having all three rows count, not the two cities.
		assertEquals(2, j.selectAllRecordsCount(new Customer(), null, new String[] { "city" }, new String[] { "COUNT(*) > 1" }));
		assertEquals(3, j.selectAllRecordsCount(new Customer(), null, new String[] { "city" }, null));
	}

	@Test void transactions() throws Exception {
		// Auto-commit is switched off so that rollback, the savepoint and the commit govern the
		// inserts below.
		j.setAutoCommit(false);
		j.insert(new Customer(8, "Rolled", null, null, null));
		j.rollback();
		j.insert(new Customer(9, "Kept", null, null, null));
		Savepoint savepoint = j.setSavePoint();
		j.insert(new Customer(10, "Undone", null, null, null));
		// Rolling back to the savepoint undoes only row 10; row 9 stays and is committed next.
		j.getConn().rollback(savepoint);
		j.commit();
		// closing without a commit discards the pending work
		j.insert(new Customer(11, "Dropped", null, null, null));
		j.close();
		// A fresh connection shows only row 9 above id 3: 8 was rolled back, 10 undone to the
		// savepoint and 11 dropped at close.
		j = pg();
		assertEquals("9", ids(where(new Object[] { "id", ">", 3 })));
	}
}
