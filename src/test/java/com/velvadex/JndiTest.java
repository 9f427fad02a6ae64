/*
 * Runs JdbcUtil's naming-based constructors against a pooled DataSource bound in an in-memory
 * naming context. It checks the environment entries for max rows, schema and dialect. It checks
 * the errors raised when the default-database entry is missing or the dialect class cannot be
 * loaded. It also checks the change notifications handed to an application context. Binding
 * happens once for the whole class. The static fields that JdbcUtil keeps, defaultDatabase and
 * defaultDialect, are reset through reflection wherever a test changes what they would be read
 * from.
 */
package com.velvadex;

import static com.velvadex.Db.*;
import static org.junit.jupiter.api.Assertions.*;

import com.velvadex.dam.dialect.MySqlDialect;
import com.velvadex.util.jdbc.JdbcUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Connecting through the J2EE server's naming (replaced by simple-jndi's in-memory context),
 * and change notification to the application context named there.
 */
public class JndiTest {
	/**
	 * Every name is bound and unbound under this environment prefix.
	 */
	static final String ENV = "java:comp/env/";
	/**
	 * These are the entries release unbinds after the last test.
	 */
	static final String[] NAMES = { "egen/DefaultDatabase", "jdbc/test", "egen/ApplicationContext" };
	static JdbcUtil admin;

	/** The application whose public field context receives the notifications. */
	public static class App { public Object context = new Events(); }
	/**
	 * The record list is static, so the test can read what the instance created for the
	 * application context received; each change adds "action bean" and then "remove action".
	 */
	public static class Events {
		public static List<String> seen = new ArrayList<String>();
		public void setAttribute(String action, Object bean) { seen.add(action + " " + bean); }
		public void removeAttribute(String action) { seen.add("remove " + action); }
	}

	@BeforeAll static void bind() throws Exception {
		admin = pg();
		customers(admin);
		// The shop schema holds a single row, 7 Shop, so a select that returns it shows the schema
		// entry was used.
		sql(admin, "DROP SCHEMA IF EXISTS shop CASCADE", "CREATE SCHEMA shop",
			"CREATE TABLE shop.Customer (id INTEGER PRIMARY KEY, name VARCHAR(40), city VARCHAR(40), born DATE, balance DOUBLE PRECISION)",
			"INSERT INTO shop.Customer (id, name) VALUES (7, 'Shop')");
		bindDataSource();
	}

	@AfterAll static void release() throws Exception {
		unbind(NAMES);
		// defaultDialect is static, so it is cleared to keep a dialect from this class out of
		// later tests.
		Field dialect = JdbcUtil.class.getDeclaredField("defaultDialect");
		dialect.setAccessible(true);
		dialect.set(null, null);
		sql(admin, "DROP SCHEMA shop CASCADE", "DROP TABLE Customer");
		admin.close();
	}

	static int count(JdbcUtil j) throws Exception {
		// The JdbcUtil is closed after counting, so each call to count releases its own
		// connection.
		int n = j.select(new Customer(), (Object[][]) null, null).size();
		j.close();
		return n;
	}

	@Test void everyJndiConstructorConnects() throws Exception {
		assertEquals(3, count(new JdbcUtil()));
		assertEquals(3, count(new JdbcUtil("jdbc/test")));
		assertEquals(3, count(new JdbcUtil("postgres", "")));
		assertEquals(3, count(new JdbcUtil("postgres", "", "jdbc/test")));
		// A null user is rejected with "Authorization Required".
		assertEquals("Authorization Required", assertThrows(Exception.class, () -> new JdbcUtil(null, null)).getMessage());
	}

	@Test void environmentEntriesSetMaxRowsSchemaAndDialect() throws Exception {
		InitialContext ctx = new InitialContext();
		// The value "2" caps the select of the three customers at two rows.
		ctx.bind(ENV + "egen/DefaultMaxRows", "2");
		try {
			assertEquals(2, count(new JdbcUtil()));
		} finally {
			ctx.unbind(ENV + "egen/DefaultMaxRows");
		}
		// With these three entries, a plain select on Customer reads shop.Customer and returns
		// only row 7, through a MySqlDialect.
		ctx.bind(ENV + "egen/DatabaseUDT", "schema");
		ctx.bind(ENV + "egen/DatabaseSchema", "shop");
		ctx.bind(ENV + "egen/DefaultDialect", MySqlDialect.class.getName());
		try {
			JdbcUtil j = new JdbcUtil();
			assertTrue(j.isSchema());
			assertEquals(MySqlDialect.class, j.getDialect().getClass());
			assertEquals("[7|Shop|null|null|null]", j.select(new Customer(), (Object[][]) null, null).toString());
			j.close();
		} finally {
			ctx.unbind(ENV + "egen/DatabaseUDT");
			ctx.unbind(ENV + "egen/DatabaseSchema");
			ctx.unbind(ENV + "egen/DefaultDialect");
		}
	}

	static int connections() throws Exception {
		// Counts the server sessions on database "test", reading column "n" from the first row
		// map.
		return ((Number) ((java.util.Map<?, ?>) admin.select("SELECT count(*) AS n FROM pg_stat_activity WHERE datname = 'test'", null)
				.get(0)).get("n")).intValue();
	}

	@Test void missingDefaultDatabaseAndUnloadableDialect() throws Exception {
		InitialContext ctx = new InitialContext();
		Field database = JdbcUtil.class.getDeclaredField("defaultDatabase");
		Field dialect = JdbcUtil.class.getDeclaredField("defaultDialect");
		database.setAccessible(true);
		dialect.setAccessible(true);
		ctx.unbind(ENV + "egen/DefaultDatabase");
		// The static field is cleared along with the binding, so the constructor cannot fall back
		// on a value kept from an earlier constructor.
		database.set(null, null);
		try {
			Exception e = assertThrows(NamingException.class, () -> new JdbcUtil("postgres", ""));
			assertTrue(e.getMessage().contains("egen/DefaultDatabase"), e.getMessage());
		} finally {
			ctx.bind(ENV + "egen/DefaultDatabase", "jdbc/test");
		}
		// the connection opened before the dialect fails to load is closed
		dialect.set(null, null);
		ctx.bind(ENV + "egen/DefaultDialect", "no.such.Dialect");
		int open = connections();
		try {
			assertThrows(ClassNotFoundException.class, () -> new JdbcUtil("postgres", "", PG_URL, PG_DRIVER));
			// the server ends a closed connection's backend a moment after the client closes it
			int now = connections();
			// Polls up to 50 times, 100 ms apart, until the session count returns to its earlier
			// value.
			for (int i = 0; i < 50 && now != open; i++) {
				Thread.sleep(100);
				now = connections();
			}
			assertEquals(open, now);
		} finally {
			ctx.unbind(ENV + "egen/DefaultDialect");
			dialect.set(null, null);
		}
	}

	@Test void changesAreHandedToTheApplicationContext() throws Exception {
		// The entry names the App class, and the notifications arrive in the Events object held in
		// its context field.
		new InitialContext().bind(ENV + "egen/ApplicationContext", App.class.getName());
		JdbcUtil j = new JdbcUtil();
		// Cleared after construction, so only the three changes below are recorded.
		Events.seen.clear();
		j.insert(new Customer(4, "Dan", null, null, null));
		j.update(new Customer(4, "Dan", "Faro", null, null));
		j.delete(new Customer(4, null, null, null, null));
		j.close();
		// Each change records its set call and then its remove call, in that order.
		assertEquals("[added 4|Dan|null|null|null, remove added, modified 4|Dan|Faro|null|null, remove modified, "
				+ "deleted 4|null|null|null|null, remove deleted]", Events.seen.toString());
	}
}
