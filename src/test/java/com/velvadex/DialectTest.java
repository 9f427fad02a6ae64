/*
 * Exercises the dialects' key generation, paging and session setup. PostgreSQL covers the standard
 * dialect's sequence, counter-table and max-plus-one values, including concurrent callers on the
 * counter table. H2 in Oracle and DB2 compatibility modes covers those dialects' sequences and
 * Oracle's ROWNUM paging. Firebird's statement rewrite is checked without a connection. Oracle's
 * connection setup is checked through the records it logs.
 */
package com.velvadex;

import static com.velvadex.Db.*;
import static org.junit.jupiter.api.Assertions.*;

import com.velvadex.dam.dialect.Db2Dialect;
import com.velvadex.dam.dialect.FirebirdDialect;
import com.velvadex.dam.dialect.OracleDialect;
import com.velvadex.dam.dialect.StandardDialect;
import com.velvadex.util.jdbc.JdbcUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.naming.InitialContext;

import org.junit.jupiter.api.Test;

/** The dialects on PostgreSQL, and on H2 in Oracle and DB2 modes for the servers this machine lacks. */
public class DialectTest {

	/**
	 * The mode also names the in-memory database, so the Oracle and DB2 connections use separate
	 * databases.
	 */
	static JdbcUtil h2(String mode) throws Exception {
		return new JdbcUtil("sa", "", "jdbc:h2:mem:" + mode + ";MODE=" + mode, "org.h2.Driver");
	}

	@Test void postgresSequenceTableAndMax() throws Exception {
		JdbcUtil j = pg();
		customers(j);
		// The sequence starts at 5, and the counter table holds 10 for "orders"; the assertions
		// below count on these starting values.
		sql(j, "DROP SEQUENCE IF EXISTS sq_dialect", "CREATE SEQUENCE sq_dialect START 5",
			"DROP TABLE IF EXISTS sequence", "CREATE TABLE sequence (sequence VARCHAR(40), nextval INTEGER)",
			"INSERT INTO sequence VALUES ('orders', 10)");
		try {
			StandardDialect d = j.getDialect();
			Connection c = j.getConn();
			assertEquals(5, d.sequenceNextValue(null, "sq_dialect", c));
			// The same sequence gives 5 and then 6, with no schema and with "public".
			assertEquals(6, d.sequenceNextValue("public", "sq_dialect", c));
			// The counter goes from 10 to 11, and to 12 on the next call with an empty schema.
			assertEquals(11, d.tableNextValue(null, "orders", c));
			assertEquals(12, d.tableNextValue("", "orders", c));
			ArrayList<Object[]> fields = new ArrayList<Object[]>();
			fields.add(new Object[] { "city", "Lisbon" });
			fields.add(new Object[] { "id", null });
			// A field with a value filters the rows and the null-valued field names the column:
			// the largest id in Lisbon is 2, plus one gives 3; without the city filter, 3 plus one
			// gives 4.
			assertEquals(3, d.maxNextValue(null, "Customer", fields, c));
			fields.remove(0);
			assertEquals(4, d.maxNextValue(null, "Customer", fields, c));
			// A null sequence name gives 0.
			assertEquals(0, d.sequenceNextValue(null, null, c));
			// callers on their own connections, with auto-commit on, never get the same counter value
			Set<Integer> values = ConcurrentHashMap.newKeySet();
			ExecutorService callers = Executors.newFixedThreadPool(4);
			List<Future<?>> done = new ArrayList<Future<?>>();
			// Four threads each take 50 values on their own connection; the set holds 200 only if
			// no value repeats.
			for (int t = 0; t < 4; t++) done.add(callers.submit(() -> {
				JdbcUtil own = pg();
				try {
					for (int i = 0; i < 50; i++) values.add(d.tableNextValue(null, "orders", own.getConn()));
				} finally {
					own.close();
				}
				return null;
			}));
			for (Future<?> f : done) f.get();
			callers.shutdown();
			assertEquals(200, values.size());
		} finally {
			// Clean-up runs in finally, so the sequence and tables are dropped even when an
			// assertion fails.
			sql(j, "DROP SEQUENCE sq_dialect", "DROP TABLE sequence", "DROP TABLE Customer");
			j.close();
		}
	}

	@Test void oracleAndDb2Sequences() throws Exception {
		JdbcUtil oracle = h2("Oracle"), db2 = h2("DB2");
		sql(oracle, "CREATE SEQUENCE sq START WITH 7");
		sql(db2, "CREATE SEQUENCE sq START WITH 3");
		// Starting at 7, the Oracle dialect returns 7 with an empty schema and 8 with "PUBLIC".
		assertEquals(7, new OracleDialect().sequenceNextValue("", "sq", oracle.getConn()));
		assertEquals(8, new OracleDialect().sequenceNextValue("PUBLIC", "sq", oracle.getConn()));
		assertEquals(3, new Db2Dialect().sequenceNextValue(null, "sq", db2.getConn()));
		oracle.close();
		db2.close();
	}

	@Test void oraclePagingUsesRownum() throws Exception {
		JdbcUtil j = h2("Oracle");
		customers(j);
		j.setDialect(new OracleDialect());
		// Without max rows, argument 1 returns ids 2 and 3 and argument 2 returns id 3; with max
		// rows 1, argument 2 returns only id 3.
		assertEquals("23", SelectTest.ids(j.select(new Customer(), (Object[][]) null, new String[] { "id" }, 1)));
		j.setMaxRows(1);
		assertEquals("3", SelectTest.ids(j.select(new Customer(), (Object[][]) null, new String[] { "id" }, 2)));
		j.close();
	}

	@Test void firebirdSkipStatement() {
		FirebirdDialect d = new FirebirdDialect();
		assertTrue(d.fetchControlSupport());
		// For argument 3, "skip 2" is inserted straight after SELECT, and a null statement gives
		// null.
		assertEquals("SELECT skip 2 id FROM Customer", d.fetchControlStatement("SELECT id FROM Customer", 3));
		assertNull(d.fetchControlStatement(null, 3));
	}

	@Test void oracleSessionIdentifierIsLoggedAndSkippedElsewhere() throws Exception {
		ArrayList<LogRecord> records = new ArrayList<LogRecord>();
		Handler handler = new Handler() {
			public void publish(LogRecord r) { records.add(r); }
			public void flush() { }
			public void close() { }
		};
		Logger logger = Logger.getLogger("com.velvadex.dam.dialect");
		logger.addHandler(handler);
		InitialContext ctx = new InitialContext();
		// The environment key includes the current thread's description, and it is removed again
		// in finally.
		String user = "USERID" + Thread.currentThread();
		ctx.addToEnvironment(user, "ann");
		JdbcUtil j = h2("Oracle");
		try {
			new OracleDialect().setConnectionProperties(j.getConn());
			// One record, carrying an exception, is logged on H2, and the connection is still
			// valid afterwards.
			assertEquals(1, records.size());
			assertNotNull(records.get(0).getThrown());
			assertTrue(j.getConn().isValid(1));
		} finally {
			ctx.removeFromEnvironment(user);
			// The handler is removed so that later tests' dialect logging is not collected here.
			logger.removeHandler(handler);
			j.close();
		}
	}
}
