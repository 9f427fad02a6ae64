package com.velvadex;

import static com.velvadex.Db.*;
import static org.junit.jupiter.api.Assertions.*;

import com.velvadex.util.jdbc.JdbcUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 4 to 8 and 13: selects, caller's SQL, views, XML output, count, transactions on PostgreSQL. */
public class SelectTest {
	JdbcUtil j;

	@BeforeEach void setUp() throws Exception { j = pg(); customers(j); }
	@AfterEach void tearDown() throws Exception { sql(j, "DROP TABLE IF EXISTS Customer"); j.close(); }

	static String ids(List<Object> rows) {
		StringBuilder sb = new StringBuilder();
		for (Object o : rows) sb.append(o instanceof Customer ? ((Customer) o).getId() : ((PortoCustomer) o).getId());
		return sb.toString();
	}

	Vector<Object> where(Object[]... where) throws Exception {
		return j.select(new Customer(), where, new String[] { "id" });
	}

	@Test void selectWithWhereAndOrder() throws Exception {
		Vector<Object> rows = j.select(new Customer(), new Object[][] { { "city", "=", "Porto" } }, new String[] { "id desc" });
		assertEquals("31", ids(rows));
		assertEquals("3|Carla|Porto|2000-12-31|null", rows.get(0).toString());
	}

	@Test void whereRowForms() throws Exception {
		assertEquals("23", ids(where(new Object[] { "born", ">", date("1985-01-01") })));
		assertEquals("1", ids(where(new Object[] { "balance", "<", 150.0 }, new Object[] { "name", "like", "A%" })));
		assertEquals("13", ids(where(new Object[] { "id", "in", "1, 3" })));
		assertEquals("3", ids(where(new Object[] { "balance", "=", ":null" })));
		assertEquals("12", ids(where(new Object[] { "balance", "=", ":notnull" })));
		assertEquals("2", ids(where(new Object[] { "balance", "=", ":between 10 and 50" })));
		// "(" opens the first row's group, a later row's conjunction stands in its opening, ")" closes
		assertEquals("23", ids(where(new Object[] { "city", "=", "Lisbon", "(" },
				new Object[] { "name", "=", "Carla", "OR", ")" }, new Object[] { "id", ">", 1, "AND" })));
		// an empty value or "null" leaves the row out
		assertEquals("123", ids(where(new Object[] { "city", "=", "" }, new Object[] { "name", "=", "null" })));
	}

	@Test void selectFunctionsGroupHaving() throws Exception {
		Vector<Object> rows = j.select(new Customer(), new String[][] { { "city", "" }, { "balance", "sum" } }, null,
				new String[] { "city" }, new String[] { "COUNT(*) > 1" }, new String[] { "city" });
		assertEquals(1, rows.size());
		assertEquals("null|null|Porto|null|100.5", rows.get(0).toString());
		rows = j.select(new Customer(), new String[][] { { "city", "distinct" } }, null, null, null, new String[] { "city" });
		assertEquals("[null|null|Lisbon|null|null, null|null|Porto|null|null]", rows.toString());
		rows = j.select(new Customer(), new String[][] { { "balance", "max" }, { "id", "count" } }, null, null, null, null);
		assertEquals("3|null|null|null|100.5", rows.get(0).toString());
	}

	@Test void pagingWithAndWithoutMaxRows() throws Exception {
		assertEquals("23", ids(j.select(new Customer(), (Object[][]) null, new String[] { "id" }, 1)));
		assertEquals("3", ids(j.select(new Customer(), (Object[][]) null, new String[] { "id" }, 2)));
		j.setMaxRows(1);
		assertEquals("1", ids(where()));
		assertEquals("2", ids(j.select(new Customer(), (Object[][]) null, new String[] { "id" }, 1)));
	}

	@Test void callersOwnSql() throws Exception {
		assertEquals("13", ids(j.select(new Customer(), "SELECT * FROM [schema]Customer WHERE city = ? ORDER BY id", new Object[] { "Porto" })));
		assertEquals("1", ids(j.select(new Customer(), "SELECT * FROM Customer WHERE balance > ? ORDER BY id",
				new Object[][] { { "balance", ">", 50.0 } })));
		assertEquals("3", ids(j.select(new Customer(), "SELECT * FROM Customer ORDER BY id", 2)));
		ArrayList<Object> maps = j.select("SELECT name, balance FROM Customer WHERE id = ?", new Object[] { 2 });
		HashMap<?, ?> row = (HashMap<?, ?>) maps.get(0);
		assertEquals("Bob", row.get("name"));
		assertEquals(20.0, row.get("balance"));
	}

	@Test void views() throws Exception {
		assertEquals("3", ids(j.select(new PortoCustomer(), new Object[][] { { "balance", "=", ":null" } }, null)));
		assertEquals("31", ids(j.select(new PortoCustomer(), (Object[][]) null, new String[] { "name desc" })));
		Vector<Object> rows = j.select(new PortoCustomer(), "SELECT id, name, balance FROM Customer WHERE id = ?", new Object[] { 2 });
		assertEquals("2|Bob|20.0", rows.get(0).toString());
	}

	@Test void xmlOutput() throws Exception {
		sql(j, "UPDATE Customer SET name = 'A&B <x>' WHERE id = 1");
		String xml = j.selectToXml(new Customer()).toString();
		assertEquals(3, xml.split("<CUSTOMER>").length - 1);
		assertTrue(xml.contains("<NAME>A&amp;B &lt;x&gt;</NAME>"), xml);
		assertTrue(xml.contains("<BALANCE></BALANCE>"), xml);
		assertTrue(xml.contains("<BORN>" + date("1990-06-01").getTime() + "</BORN>"), xml);
		String view = j.selectToXml(new PortoCustomer()).toString();
		assertEquals(2, view.split("<PORTOCUSTOMER><").length - 1);
		assertTrue(view.contains("<NAME>Carla</NAME>") && view.contains("<BALANCE></BALANCE>"), view);
	}

	@Test void countWithWhereGroupHaving() throws Exception {
		assertEquals(3, j.selectAllRecordsCount(new Customer(), null, null, null));
		assertEquals(2, j.selectAllRecordsCount(new Customer(), new Object[][] { { "city", "=", "Porto" } }, null, null));
		assertEquals(2, j.selectAllRecordsCount(new Customer(), null, new String[] { "city" }, new String[] { "COUNT(*) > 1" }));
	}

	@Test void transactions() throws Exception {
		j.setAutoCommit(false);
		j.insert(new Customer(8, "Rolled", null, null, null));
		j.rollback();
		j.insert(new Customer(9, "Kept", null, null, null));
		j.commit();
		j.close();
		j = pg();
		assertEquals("9", ids(where(new Object[] { "id", ">", 3 })));
	}
}
