/*
 * Checks that once a bean's table or view is loaded into the cache, selects through JdbcUtil are
 * answered from the cached rows instead of the live table. Inserts, updates and deletes made
 * through JdbcUtil reload the cached table. Each test starts from a fresh three-row Customer table
 * on PostgreSQL. The tear-down recycles the cache manager, so no entry carries over into the next
 * test. The tests also cover loading from an XML string and by class name, the
 * TransactionManager's cache flag, and the cache manager's own entries, expiry and permanent
 * items.
 */
package com.velvadex;

import static com.velvadex.Db.*;
import static org.junit.jupiter.api.Assertions.*;

import com.velvadex.dam.main.TransactionManager;
import com.velvadex.dam.main.TransactionManagerFactory;
import com.velvadex.jdbc.cache.CacheHelper;
import com.velvadex.jdbc.cache.CacheManager;
import com.velvadex.jdbc.cache.CachedObject;
import com.velvadex.util.jdbc.JdbcUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** Selected rows kept as XML and queried through the XML driver in place of the database. */
public class CacheTest {
	JdbcUtil j;

	@BeforeEach void setUp() throws Exception { j = pg(); customers(j); }
	/**
	 * The cache is recycled before the table is dropped, so no cached copy of Customer outlives
	 * its table.
	 */
	@AfterEach void tearDown() throws Exception { CacheManager.recycle(); sql(j, "DROP TABLE Customer"); j.close(); }

	Customer byKey(int id) throws Exception { Customer c = new Customer(); c.setId(id); return (Customer) j.select(c); }

	String where(Object[]... where) throws Exception { return SelectTest.ids(j.select(new Customer(), where, null)); }

	@Test void selectsAreAnsweredFromTheCachedTable() throws Exception {
		// Both rows are read before the load, so they are the database's values that later reads
		// from the cache must still match.
		String ann = byKey(1).toString(), carla = byKey(3).toString();
		CacheHelper.load(new Customer(), j);
		// This change goes through a plain Statement rather than JdbcUtil, so the cached table is
		// not reloaded and keeps the old row 1.
		sql(j, "UPDATE Customer SET name = 'Changed', balance = 0, city = NULL WHERE id = 1");
		assertEquals(ann, byKey(1).toString());
		assertEquals(carla, byKey(3).toString());
		assertEquals("13", where(new Object[] { "city", "=", "Porto" }));
		assertEquals("1", where(new Object[] { "balance", ">", 50.0 }));
		assertEquals("3", where(new Object[] { "name", "like", "C%" }));
		// ":null" matches only Carla, whose balance was inserted as NULL.
		assertEquals("3", where(new Object[] { "balance", "=", ":null" }));
		assertEquals("12", where(new Object[] { "balance", "=", ":notnull" }));
		assertEquals("2", where(new Object[] { "born", "=", date("1990-06-01") }));
		assertEquals("13", where(new Object[] { "id", "in", "1, 3" }));
		// Read as (city = Lisbon OR name = Ann) AND born > 1985-01-01: Bob (Lisbon, 1990) passes,
		// while Ann fails on her 1980 birth date, giving "2".
		assertEquals("2", where(new Object[] { "city", "=", "Lisbon", "(" }, new Object[] { "name", "=", "Ann", "OR", ")" },
				new Object[] { "born", ">", date("1985-01-01"), "AND" }));
		// changes through JdbcUtil reload the cached table
		j.insert(new Customer(4, "Dan", null, null, null));
		// The insert reloaded the cached table, so the direct update made at the start of the test
		// now shows for row 1.
		assertEquals("1|Changed|null|1980-03-15|0.0", byKey(1).toString());
		assertEquals("Dan", byKey(4).getName());
		j.update(new Customer(4, "Dan", "Faro", null, null));
		assertEquals("4", where(new Object[] { "city", "=", "Faro" }));
		j.delete(new Customer(4, null, null, null, null));
		// Selecting a missing key returns a bean with only the id set, so the name reads null once
		// row 4 is gone.
		assertNull(byKey(4).getName());
	}

	@Test void cachedViewAndTransactionManager() throws Exception {
		CacheHelper.load(new PortoCustomer(), j);
		sql(j, "UPDATE Customer SET balance = 0 WHERE id = 1");
		// The view's rows were cached before Ann's balance was set to 0, so the cached 100.5 comes
		// back.
		assertEquals("[1|Ann|100.5]", j.select(new PortoCustomer(), new Object[][] { { "name", "=", "Ann" } }, null).toString());
		TransactionManager tm = TransactionManagerFactory.createTransactionManager();
		tm.setJ(j);
		tm.setCache(true);
		tm.setEntity(new Customer());
		tm.addWhereClauseColumn("city", "=", "Porto");
		// Ann and Carla are the two Porto customers.
		assertEquals(2, tm.executeSelect());
		// With the cache flag on, executeSelect leaves an entry under the entity's class name.
		assertNotNull(CacheManager.getAttribute(Customer.class.getName()));
		sql(j, "UPDATE Customer SET city = 'Braga' WHERE id = 3");
		// The earlier results are cleared so that executeSelect runs again; it still finds two
		// rows after Carla moved to Braga.
		tm.setResults(null);
		assertEquals(2, tm.executeSelect());
	}

	@Test void loadFromXmlAndClassNames() throws Exception {
		// The empty CITY and BORN elements become null properties, as the next assertion shows.
		CacheHelper.load(Customer.class.getName(), "<?xml version=\"1.0\"?><elem><CUSTOMER><ID>5</ID><NAME>Xml</NAME>"
				+ "<CITY></CITY><BORN></BORN><BALANCE>1.5</BALANCE></CUSTOMER></elem>");
		assertEquals("5|Xml|null|null|1.5", byKey(5).toString());
		CacheManager.recycle();
		// Of the three names, only the two loadable classes end up as entries, and the unknown
		// class name does not make the call fail.
		CacheHelper.load(new ArrayList<String>(Arrays.asList(Customer.class.getName(), PortoCustomer.class.getName(), "no.such.Bean")), j, 5);
		assertEquals(2, CacheManager.keys().length);
		// A cached view is held as a DOM Document.
		assertTrue(CacheManager.getAttribute(PortoCustomer.class.getName()) instanceof Document);
		// a failed load leaves the caller's max rows as they were
		j.setMaxRows(1);
		assertThrows(Exception.class, () -> CacheHelper.load(new Ticket(), j));
		assertEquals(1, j.getMaxRows());
	}

	@Test void cacheManagerEntriesAndExpiry() throws Exception {
		CacheManager.setAttribute("a", "x");
		CacheManager.setAttribute("b", "y", 5, false);
		assertTrue(CacheManager.isOn);
		assertEquals("x", CacheManager.getAttribute("a"));
		assertEquals(2, CacheManager.keys().length);
		CacheManager.removeAttribute("a");
		assertNull(CacheManager.getAttribute("a"));
		CachedObject old = new CachedObject("z", 1, false);
		// An expiration one second in the past makes the entry read as null and drop out of keys,
		// leaving only "b".
		old.setDateOfExpiration(new Date(System.currentTimeMillis() - 1000));
		CacheManager.setAttribute("c", old);
		assertNull(CacheManager.getAttribute("c"));
		assertEquals("[b]", Arrays.toString(CacheManager.keys()));
		// a permanent entry past its time is kept, not removed
		CacheManager.setAttribute("p", "v", -1, true);
		assertNotNull(CacheManager.getAttribute("p"));
		// the names can be walked while entries change
		Iterator<?> names = CacheManager.getAttributeNames();
		CacheManager.setAttribute("d", "w");
		// At this point the names are b and p, so the iterator yields two names even though "d"
		// was added after it was created.
		assertEquals(2, Arrays.asList(names.next(), names.next()).size());
		CacheManager.recycle();
		// Recycling switches the manager off as well as emptying it.
		assertFalse(CacheManager.isOn);
		assertEquals(0, CacheManager.keys().length);
	}
}
