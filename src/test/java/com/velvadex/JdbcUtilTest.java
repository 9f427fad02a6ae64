package com.velvadex;

import static com.velvadex.Db.*;
import static org.junit.jupiter.api.Assertions.*;

import com.velvadex.dam.dialect.PostgresDialect;
import com.velvadex.dam.dialect.StandardDialect;
import com.velvadex.util.jdbc.JdbcUtil;

import java.util.ArrayList;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Connect, select by key, insert, update, checksum, delete on PostgreSQL. */
public class JdbcUtilTest {
	JdbcUtil j;

	/**
	 * Every test starts from the three-row fixture, and the table is dropped afterwards.
	 */
	@BeforeEach void setUp() throws Exception { j = pg(); customers(j); }
	@AfterEach void tearDown() throws Exception { sql(j, "DROP TABLE Customer"); j.close(); }

	/**
	 * Only the key is set; select fills the other properties from the row.
	 */
	Customer byKey(int id) throws Exception {
		Customer c = new Customer(); c.setId(id);
		return (Customer) j.select(c);
	}

	@Test void connectPicksDialectAndChecksCredentials() throws Exception {
		assertEquals(PostgresDialect.class, j.getDialect().getClass());
		assertFalse(j.isSchema());
		JdbcUtil m = mariadb();
		assertEquals(StandardDialect.class, m.getDialect().getClass());
		m.close();
		assertThrows(ClassNotFoundException.class, () -> new JdbcUtil("postgres", "", PG_URL, "no.such.Driver"));
		// A null user is refused with exactly this message.
		Exception e = assertThrows(Exception.class, () -> new JdbcUtil(null, "", PG_URL, PG_DRIVER));
		assertEquals("Authorization Required", e.getMessage());
	}

	@Test void selectByKeyFillsTheBean() throws Exception {
		assertEquals("1|Ann|Porto|1980-03-15|100.5", byKey(1).toString());
		assertEquals("3|Carla|Porto|2000-12-31|null", byKey(3).toString());
		// When no row matches, the same bean comes back with only its key set, not null.
		assertEquals("99|null|null|null|null", byKey(99).toString());
	}

	@Test void insertLeavesNullsOutAndTakesFieldsOrStatements() throws Exception {
		// Null properties are left out of the INSERT, so those columns stay NULL.
		assertEquals(1, j.insert(new Customer(4, "Dan", null, date("1970-01-02"), null)));
		assertEquals("4|Dan|null|1970-01-02|null", byKey(4).toString());
		// Pairs are {column, value}; a null value, like city here, is left out.
		assertEquals(1, j.insert(new Customer(), new Object[][] { { "id", 5 }, { "name", "Eve" }, { "city", null } }));
		assertEquals("5|Eve|null|null|null", byKey(5).toString());
		assertEquals(1, j.insert("INSERT INTO Customer (id, name) VALUES (?, ?)", new Object[] { 6, "Fay" }));
		assertEquals("Fay", byKey(6).getName());
		// A duplicate key makes insert throw rather than return 0.
		assertThrows(Exception.class, () -> j.insert(new Customer(1, "Dup", null, null, null)));
	}

	@Test void updateForms() throws Exception {
		// every column is written, nulls too
		assertEquals(1, j.update(new Customer(1, "Ann B", null, date("1980-03-15"), null)));
		assertEquals("1|Ann B|null|1980-03-15|null", byKey(1).toString());
		// only the set columns
		assertEquals(1, j.update(new Customer(2, "Bobby", "Faro", null, 1.0), new String[] { "name" }));
		assertEquals("2|Bobby|Lisbon|1990-06-01|20.0", byKey(2).toString());
		// where: the non-null properties, key included, on every matching row
		Customer porto = new Customer(null, null, "Braga", null, null);
		// Row 1's city was nulled by the first update, so only row 3 matches Porto.
		assertEquals(1, j.update(porto, new Object[][] { { "city", "=", "Porto" } }));
		assertEquals("Braga", byKey(3).getCity());
		// set and where: every listed column is bound, key columns and the ones after them too
		Customer c = new Customer(7, "Gil", "Evora", null, 5.0);
		// id is listed, so it takes 7 from the bean while the where still matches the old 2. city
		// is not listed, so Lisbon stays.
		assertEquals(1, j.update(c, new String[] { "id", "name", "balance" }, new Object[][] { { "id", "=", 2 } }));
		assertEquals("7|Gil|Lisbon|1990-06-01|5.0", byKey(7).toString());
		// Ids above 1 are now 3 and 7, so two rows.
		assertEquals(2, j.update("UPDATE Customer SET balance = ? WHERE id > ?", new Object[] { 9.5, 1 }));
		assertEquals(9.5, byKey(3).getBalance());
		// a null placeholder is bound as NULL and the values after it keep their places
		assertEquals(1, j.update("UPDATE Customer SET city = ? WHERE id = ?", new Object[] { null, 3 }));
		assertNull(byKey(3).getCity());
		// a set column named in another case than the MetaData's
		assertEquals(1, j.update(new Customer(1, "Ann C", null, null, null), new String[] { "NAME" }));
		assertEquals("Ann C", byKey(1).getName());
		// operator "is" with "null" filters the rows whose column is null
		assertEquals(2, j.update(new Customer(null, null, "Beja", null, null), new Object[][] { { "city", "is", "null" } }));
		assertEquals("Beja|Beja|Lisbon", byKey(1).getCity() + "|" + byKey(3).getCity() + "|" + byKey(7).getCity());
		// the values of an IN list are bound one by one
		assertEquals(2, j.update(new Customer(null, null, "Tavira", null, null), new Object[][] { { "name", "in", "Gil, 'Ann C'" } }));
		assertEquals("Tavira|Beja|Tavira", byKey(1).getCity() + "|" + byKey(3).getCity() + "|" + byKey(7).getCity());
	}

	@Test void checksumSeesRowsChangedSinceRead() throws Exception {
		Customer c = byKey(1);
		// The bean is compared with the current row, and the result is true while the row is
		// unchanged.
		assertTrue(j.checksum(c));
		Customer read = byKey(2);
		sql(j, "UPDATE Customer SET balance = 21 WHERE id = 2");
		// A changed value, or one turned NULL, makes it false.
		assertFalse(j.checksum(read));
		Customer carla = byKey(3);
		sql(j, "UPDATE Customer SET city = NULL WHERE id = 3");
		assertFalse(j.checksum(carla));
	}

	@Test void deleteByKeyWhereAndStatement() throws Exception {
		Customer c = new Customer(); c.setId(1);
		assertEquals(1, j.delete(c));
		// A second delete finds no row and returns 0 without throwing.
		assertEquals(0, j.delete(c));
		sql(j, "UPDATE Customer SET city = NULL WHERE id = 2");
		// ':notnull' is written into the SQL and not bound: the value after it keeps its place
		assertEquals(1, j.delete(new Customer(), new Object[][] { { "city", "=", ":notnull" }, { "name", "like", "C%" } }));
		assertEquals(1, j.delete("DELETE FROM Customer WHERE id = ?", new Object[] { 2 }));
		sql(j, "INSERT INTO Customer (id, name, city) VALUES (5, 'Eve', NULL), (6, 'Fay', 'Faro'), (7, 'Gil', 'Faro')");
		// "is" "null" deletes the rows whose column is null, and those only
		assertEquals(1, j.delete(new Customer(), new Object[][] { { "city", "is", "null" } }));
		// the values of an IN list are bound one by one
		assertEquals(2, j.delete(new Customer(), new Object[][] { { "name", "in", "Fay, 'Gil'" } }));
		// Row 2, then 5 (null city), then 6 and 7 were deleted, so the table ends empty.
		assertEquals(0, ((ArrayList<Object>) j.select("SELECT id FROM Customer", null)).size());
	}
}
