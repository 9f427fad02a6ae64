/*
 * Runs the factory-made transaction manager against a PostgreSQL Customer table that setUp creates
 * and tearDown drops, so every test starts from the same three rows. Each scenario sets an entity
 * or a raw statement, adds clauses or placeholders, calls one execute method, and checks the rows
 * through the manager or through a separate admin connection. Between scenarios in one test, reset
 * clears the entity, clauses, placeholders and results. The connection settings from setUp are not
 * cleared, since later executes work without setting them again.
 */
package com.velvadex;

import static com.velvadex.Db.*;
import static org.junit.jupiter.api.Assertions.*;

import com.velvadex.dam.main.IdGenerationStrategy;
import com.velvadex.dam.main.TransactionManager;
import com.velvadex.dam.main.TransactionManagerFactory;
import com.velvadex.util.jdbc.JdbcUtil;
import com.velvadex.util.jdbc.JdbcUtilTransactionManager;

import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The transaction manager on PostgreSQL, as TransactionManagerFactory makes it. */
public class TransactionManagerTest {
	/**
	 * A separate admin connection seeds, reads back and alters rows outside the manager's own
	 * connection and transaction.
	 */
	JdbcUtil admin;
	/**
	 * Configured in setUp with driver, URL and credentials only; no JNDI name is set on it.
	 */
	TransactionManager tm;

	@BeforeEach void setUp() throws Exception {
		admin = pg();
		customers(admin);
		tm = TransactionManagerFactory.createTransactionManager();
		tm.setUserName("postgres");
		tm.setUserPassword("");
		tm.setDatabaseUrl(PG_URL);
		tm.setDatabaseDriver(PG_DRIVER);
	}

	@AfterEach void tearDown() throws Exception {
		tm.close();
		sql(admin, "DROP TABLE Customer");
		admin.close();
	}

	/**
	 * A Customer holding only its key, which is the form that select-by-key and delete-by-key
	 * take.
	 */
	static Customer key(int id) { Customer c = new Customer(); c.setId(id); return c; }

	static String ids(Vector<Object> rows) { return SelectTest.ids(rows); }

	/**
	 * Reading through the admin connection shows what another connection sees, which is what
	 * reveals the rollback and the commit in procedureTransactionsAndEntityErrors.
	 */
	Customer read(int id) throws Exception { return (Customer) admin.select(key(id)); }

	@Test void selectByKeyClausesAndStatement() throws Exception {
		// The test expects the factory to return the JDBC-backed implementation.
		assertEquals(JdbcUtilTransactionManager.class, tm.getClass());
		tm.setEntity(key(2));
		// A key-only entity selects by primary key, giving exactly the one row with id 2.
		assertEquals(1, tm.executeSelect());
		assertEquals("2|Bob|Lisbon|1990-06-01|20.0", tm.getRecord(0).toString());
		tm.reset();
		assertNull(tm.getResults());
		tm.setEntity(new Customer());
		tm.addWhereClauseColumn("name", "=", "B>"); // a trailing '>' asks for >=
		tm.addOrderByClauseColumn("id", "desc");
		tm.executeSelect();
		// Names at or above 'B' keep Bob (id 2) and id 3, while Ann (id 1) drops out; ordering by
		// id descending gives "32".
		assertEquals("32", ids(tm.getResults()));
		tm.reset();
		tm.setEntity(new Customer());
		tm.addSelectClauseColumn("city", null);
		tm.addSelectClauseColumn("id", "count");
		tm.addGroupByClauseColumn("city");
		tm.addHavingClauseColumn("COUNT(*) > 1");
		tm.executeSelect();
		// Only Porto appears twice (ids 1 and 3), so HAVING keeps one group. The count lands in
		// the id property and the unselected columns stay null, giving "2|null|Porto|null|null".
		assertEquals("2|null|Porto|null|null", tm.getResults().get(0).toString());
		tm.reset();
		tm.setEntity(new Customer());
		// The statement replaces the generated SQL, and each addPlaceholder fills the next '?' in
		// the order it is added.
		tm.setStatement("SELECT * FROM Customer WHERE city = ? ORDER BY id");
		tm.addPlaceholder("Porto");
		tm.executeSelect();
		assertEquals("13", ids(tm.getResults()));
		tm.reset();
		tm.setEntity(new PortoCustomer());
		tm.addOrderByClauseColumn("id", null);
		// The PortoCustomer entity yields two rows, the same count the Porto filter above
		// produced.
		assertEquals(2, tm.executeSelect());
		// a view with no clauses, and a view with a statement and no placeholders
		tm.reset();
		tm.setEntity(new PortoCustomer());
		assertEquals(2, tm.executeSelect());
		tm.reset();
		tm.setEntity(new PortoCustomer());
		tm.setStatement("SELECT id, name, balance FROM Customer");
		// The explicit statement overrides the entity's own source, so all three Customer rows
		// come back.
		assertEquals(3, tm.executeSelect());
	}

	@Test void pagingNavigationAndSort() throws Exception {
		tm.setEntity(new Customer());
		tm.setMaxRows(2);
		tm.setCountAllRecords(true);
		tm.addOrderByClauseColumn("id", null);
		// executeSelect returns the size of the loaded page, capped at 2. Because counting was
		// requested, getAllRecordCount reports all 3 rows.
		assertEquals(2, tm.executeSelect());
		assertEquals(3, tm.getAllRecordCount());
		assertTrue(tm.hasNext());
		// next and previous move a cursor over the loaded rows; previous from the first row
		// returns null rather than wrapping around.
		assertEquals(2, ((Customer) tm.next()).getId());
		assertEquals(1, ((Customer) tm.previous()).getId());
		assertNull(tm.previous());
		// beyond the loaded page the next page is fetched
		assertEquals(3, ((Customer) tm.getRecord(2)).getId());
		assertEquals(3, tm.getResults().size());
		// Here true gives ascending name order (Ann, Bob, then id 3) and false the reverse,
		// reordering the loaded results in place.
		tm.sort("name", true);
		assertEquals("123", ids(tm.getResults()));
		tm.sort("name", false);
		assertEquals("321", ids(tm.getResults()));
		// a new select after reset counts its own rows; hasNext fetches past a full page and is false on the last row
		tm.reset();
		tm.setEntity(new Customer());
		tm.setMaxRows(2);
		tm.addOrderByClauseColumn("id", null);
		tm.executeSelect();
		// Without setCountAllRecords the count equals the loaded page, 2, not the table's 3.
		assertEquals(2, tm.getAllRecordCount());
		StringBuilder seen = new StringBuilder().append(((Customer) tm.getRecord(0)).getId());
		while (tm.hasNext()) seen.append(((Customer) tm.next()).getId());
		assertEquals("123", seen.toString());
	}

	@Test void jndiResource() throws Exception {
		// Binds a DataSource under JNDI names for this test only; the finally block unbinds both
		// names so later tests find nothing bound.
		bindDataSource();
		try {
			// A second manager configured only by the JNDI name, with no URL, driver or
			// credentials.
			TransactionManager jndi = TransactionManagerFactory.createTransactionManager();
			jndi.setJndiResource("jdbc/test");
			jndi.setEntity(key(1));
			jndi.executeSelect();
			assertEquals("Ann", ((Customer) jndi.getRecord(0)).getName());
			jndi.close();
		} finally {
			unbind("egen/DefaultDatabase", "jdbc/test");
		}
	}

	/**
	 * Stores the strategy's own name as the customer's name. It then reads the row back by the id
	 * the manager wrote into the entity, which proves both the generated key and the inserted row.
	 */
	Customer insertWith(String strategy, String entity) throws Exception {
		tm.reset();
		Customer c = new Customer(null, strategy, null, null, null);
		tm.setEntity(c);
		tm.setIdGeneratorStrategy(strategy);
		tm.setIdGeneratorEntity(entity);
		assertEquals(1, tm.executeInsert());
		assertEquals(strategy, read(c.getId()).getName());
		return c;
	}

	@Test void insertWithGeneratedIds() throws Exception {
		// SQ_Customer starts at 100 and other_seq at 200. The sequence table holds 40 for
		// SQ_Customer, and the Ticket SERIAL key is already used once by the 'old' row.
		sql(admin, "DROP SEQUENCE IF EXISTS SQ_Customer", "DROP SEQUENCE IF EXISTS other_seq",
			"CREATE SEQUENCE SQ_Customer START 100", "CREATE SEQUENCE other_seq START 200",
			"DROP TABLE IF EXISTS sequence", "CREATE TABLE sequence (sequence VARCHAR(40), nextval INTEGER)",
			"INSERT INTO sequence VALUES ('SQ_Customer', 40)",
			"DROP TABLE IF EXISTS Ticket", "CREATE TABLE Ticket (id SERIAL PRIMARY KEY, subject VARCHAR(40))",
			"INSERT INTO Ticket (subject) VALUES ('old')");
		try {
			// Worked ids: with no entity name the default sequence SQ_Customer gives 100, and
			// naming other_seq gives 200. TABLE reads 40 from the sequence table and yields 41.
			// MAX takes the highest id so far, 200, plus one, giving 201.
			assertEquals(100, insertWith(IdGenerationStrategy.SEQUENCE, null).getId());
			assertEquals(200, insertWith(IdGenerationStrategy.SEQUENCE, "other_seq").getId());
			assertEquals(41, insertWith(IdGenerationStrategy.TABLE, null).getId());
			assertEquals(201, insertWith(IdGenerationStrategy.MAX, null).getId());
			tm.reset();
			Ticket t = new Ticket();
			t.setSubject("new");
			tm.setEntity(t);
			tm.setIdGeneratorStrategy(IdGenerationStrategy.IDENTITY);
			assertEquals(1, tm.executeInsert());
			// With IDENTITY the database assigns the key and it is written back into the bean;
			// SERIAL used 1 for 'old', so the new ticket gets 2.
			assertEquals(2, t.getId());
			// values clause, and a statement with placeholders without an entity
			tm.reset();
			// With the strategy cleared, the id 10 from the values clause is the one stored, as
			// the read below confirms.
			tm.setIdGeneratorStrategy(null);
			tm.setEntity(new Customer());
			tm.addValuesClauseColumn("id", 10);
			tm.addValuesClauseColumn("name", "Val");
			assertEquals(1, tm.executeInsert());
			assertEquals("Val", read(10).getName());
			tm.reset();
			// With no entity, the statement and its placeholders alone drive the insert.
			tm.setStatement("INSERT INTO Customer (id, name) VALUES (?, ?)");
			tm.addPlaceholder(11);
			tm.addPlaceholder("Stm");
			assertEquals(1, tm.executeInsert());
			assertEquals("Stm", read(11).getName());
		} finally {
			sql(admin, "DROP SEQUENCE SQ_Customer", "DROP SEQUENCE other_seq", "DROP TABLE sequence", "DROP TABLE Ticket");
		}
	}

	@Test void updateDeleteAndChecksum() throws Exception {
		tm.setEntity(new Customer(2, "Bobby", "Faro", null, null));
		tm.addSetClauseColumn("name");
		assertEquals(1, tm.executeUpdate());
		// Only the listed name column is written. The entity's city Faro is ignored, so the row
		// keeps Lisbon and its other values.
		assertEquals("2|Bobby|Lisbon|1990-06-01|20.0", read(2).toString());
		tm.reset();
		tm.setEntity(new Customer(null, "Porto one", null, null, null));
		tm.addSetClauseColumn("name");
		tm.addWhereClauseColumn("city", "=", "Porto");
		// With a where clause the entity's null key plays no part; both Porto rows (ids 1 and 3)
		// get the new name, so 2 rows change.
		assertEquals(2, tm.executeUpdate());
		tm.reset();
		tm.setStatement("UPDATE Customer SET balance = ? WHERE id = ?");
		tm.addPlaceholder(7.0);
		tm.addPlaceholder(1);
		assertEquals(1, tm.executeUpdate());
		assertEquals(7.0, read(1).getBalance());
		// checksum: an unchanged row updates, a row changed by another connection is refused
		tm.reset();
		tm.setEntity(key(1));
		tm.executeSelect();
		// Checksum is enabled only after the select has loaded row 1. The admin change to the city
		// in between is what makes the second update fail.
		tm.setCheckSum(true);
		assertEquals(1, tm.executeUpdate());
		sql(admin, "UPDATE Customer SET city = 'Braga' WHERE id = 1");
		Exception e = assertThrows(Exception.class, () -> tm.executeUpdate());
		assertTrue(e.getMessage().startsWith("JdbcUtilTransactionManager-002"), e.getMessage());
		// deletes
		tm.reset();
		tm.setEntity(key(1));
		// Row 1 goes by key, the Lisbon row 2 by where clause and row 3 by statement, so the final
		// count over the whole table is 0.
		assertEquals(1, tm.executeDelete());
		tm.reset();
		tm.setEntity(new Customer());
		tm.addWhereClauseColumn("city", "=", "Lisbon");
		assertEquals(1, tm.executeDelete());
		tm.reset();
		tm.setStatement("DELETE FROM Customer WHERE id = ?");
		tm.addPlaceholder(3);
		assertEquals(1, tm.executeDelete());
		assertEquals(0, admin.selectAllRecordsCount(new Customer(), null, null, null));
	}

	@Test void procedureTransactionsAndEntityErrors() throws Exception {
		// add_tax returns the amount times 1.5, so an input of 4.0 comes back in the bean's total
		// as 6.0.
		sql(admin, "CREATE OR REPLACE FUNCTION add_tax(amount DOUBLE PRECISION) RETURNS DOUBLE PRECISION AS 'SELECT amount * 1.5' LANGUAGE SQL");
		try {
			ProcedureTest.AddTax p = new ProcedureTest.AddTax();
			p.setAmount(4.0);
			tm.setEntity(p);
			tm.executeProcedure();
			assertEquals(6.0, p.getTotal());
		} finally {
			sql(admin, "DROP FUNCTION add_tax(DOUBLE PRECISION)");
		}
		tm.reset();
		// With autocommit off, rollback discards only the insert of id 20, and commit makes id 21
		// visible to the admin connection.
		tm.setAutoCommit(false);
		tm.setEntity(new Customer(20, "Rolled", null, null, null));
		tm.executeInsert();
		tm.rollback();
		tm.setEntity(new Customer(21, "Kept", null, null, null));
		tm.executeInsert();
		tm.commit();
		assertNull(read(20).getName());
		assertEquals("Kept", read(21).getName());
		tm.reset();
		for (org.junit.jupiter.api.function.Executable call : new org.junit.jupiter.api.function.Executable[] {
				tm::executeSelect, tm::executeUpdate, tm::executeDelete, tm::executeInsert, tm::executeProcedure }) {
			// After reset neither an entity nor a statement is set, so every one of the five
			// execute methods fails with code 001.
			assertTrue(assertThrows(Exception.class, call).getMessage().startsWith("JdbcUtilTransactionManager-001"));
		}
		tm.setEntity(new Customer());
		// A plain table bean as the entity of a procedure call also throws.
		assertThrows(Exception.class, tm::executeProcedure);
	}
}
