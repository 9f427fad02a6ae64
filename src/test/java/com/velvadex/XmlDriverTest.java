/*
 * Drives the XML JDBC driver through plain java.sql calls, over a document written to a temp file
 * and over documents passed inline in the URL. Child elements of the root are rows and their
 * children are columns. The tests check WHERE operators, type-aware comparison of dates and times,
 * placeholders, column selection, metadata, inserts and a closed result set. One Statement, opened
 * before all tests, serves the file-based queries.
 */
package com.velvadex;

import static com.velvadex.Db.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The XML JDBC driver over a file or an inline document. */
public class XmlDriverTest {
	/**
	 * Three CUSTOMER rows with day/month/year dates; Carla's CITY element is empty, which the
	 * queries match as NULL.
	 */
	static final String XML = "<?xml version=\"1.0\"?><DB>"
		+ "<CUSTOMER><ID>1</ID><NAME>Ann</NAME><CITY>Porto</CITY><BORN>15/03/1980</BORN></CUSTOMER>"
		+ "<CUSTOMER><ID>2</ID><NAME>Maria</NAME><CITY>Lisbon</CITY><BORN>01/06/1990</BORN></CUSTOMER>"
		+ "<CUSTOMER><ID>3</ID><NAME>Carla</NAME><CITY></CITY><BORN>31/12/2000</BORN></CUSTOMER></DB>";
	/**
	 * Shared by the file-based tests; the tests that insert open inline connections of their own
	 * instead.
	 */
	static Statement st;

	@BeforeAll static void connect(@TempDir Path dir) throws Exception {
		// Loading the class by name makes the driver known to DriverManager for the URL below.
		Class.forName("com.velvadex.jdbc.xml.XMLDriver");
		Path file = dir.resolve("customers.xml");
		Files.writeString(file, XML);
		// The text after "jdbc:egen:xml:@" is a file path here; the other connections pass the
		// document text itself.
		st = DriverManager.getConnection("jdbc:egen:xml:@" + file).createStatement();
	}

	static String ids(ResultSet rs) throws Exception {
		StringBuilder sb = new StringBuilder();
		while (rs.next()) sb.append(rs.getInt("ID"));
		return sb.toString();
	}

	/**
	 * Appends the condition unchanged to a SELECT over CUSTOMER and returns the matching ids in
	 * document order.
	 */
	static String where(String where) throws Exception {
		return ids(st.executeQuery("SELECT * FROM CUSTOMER WHERE " + where));
	}

	@Test void queryAFile() throws Exception {
		ResultSet rs = st.executeQuery("SELECT * FROM CUSTOMER WHERE ID = 2");
		assertTrue(rs.next());
		assertEquals("Maria", rs.getString("name"));
		assertFalse(rs.next());
	}

	@Test void comparisons() throws Exception {
		assertEquals("23", where("ID <> 1"));
		assertEquals("1", where("ID < 2"));
		assertEquals("3", where("ID > 2"));
		assertEquals("12", where("ID <= 2"));
		assertEquals("23", where("ID >= 2"));
		assertEquals("1", where("NAME LIKE 'A%'"));
		assertEquals("23", where("NAME LIKE '%a'"));
		assertEquals("2", where("NAME LIKE '%ri%'"));
		assertEquals("13", where("ID IN (1, 3)"));
		// Carla's empty CITY element counts as NULL, so only id 3 matches.
		assertEquals("3", where("CITY IS NULL"));
		assertEquals("12", where("CITY IS NOT NULL"));
		assertEquals("23", where("NAME NOT LIKE 'A%'"));
		assertEquals("1", where("(ID = 1 OR ID = 2) AND CITY = 'Porto'"));
		// Dates compare by calendar value, not text. As strings "15/03/1980" would sort after
		// "01/06/1990" and id 1 would match too, but only 3 (31/12/2000) does.
		assertEquals("3", where("BORN > '01/06/1990'"));
		assertEquals("1", where("BORN < '01/06/1990'"));
		assertEquals("2", where("BORN = '01/06/1990'"));
		assertEquals("12", where("BORN <= '01/06/1990'"));
		assertEquals("23", where("NAME <> 'Ann'"));
		// Text compares by character, so Maria and Carla sort after 'B' and Ann before it.
		assertEquals("23", where("NAME > 'B'"));
		assertEquals("1", where("NAME <= 'Ann'"));
		// AND binds before OR; a lone test in nested parentheses
		assertEquals("2", where("ID = 9 AND ID = 9 OR ID = 2"));
		assertEquals("1", where("((ID = 1))"));
	}

	@Test void preparedStatementColumnsAndMetaData() throws Exception {
		Connection inline = DriverManager.getConnection("jdbc:egen:xml:@" + XML);
		// Only the two listed columns come back, in the order given, while SELECT * reports all
		// four.
		PreparedStatement ps = inline.prepareStatement("SELECT ID, NAME FROM CUSTOMER WHERE NAME = ? AND ID > ?");
		ps.setString(1, "Maria");
		ps.setInt(2, 1);
		ResultSet rs = ps.executeQuery();
		ResultSetMetaData md = rs.getMetaData();
		assertEquals(2, md.getColumnCount());
		assertEquals("ID", md.getColumnName(1));
		assertEquals("NAME", md.getColumnName(2));
		assertEquals("2", ids(rs));
		assertEquals(4, inline.createStatement().executeQuery("SELECT * FROM CUSTOMER").getMetaData().getColumnCount());
	}

	@Test void insertThenSelect() throws Exception {
		// A fresh inline connection, separate from the shared file statement, receives the new
		// row.
		Statement s = DriverManager.getConnection("jdbc:egen:xml:@" + XML).createStatement();
		s.executeUpdate("INSERT INTO CUSTOMER (ID, NAME) VALUES (4, 'Bob')");
		assertEquals("4", ids(s.executeQuery("SELECT * FROM CUSTOMER WHERE NAME = 'Bob'")));
	}

	@Test void quotesListsRepeatedFieldsAndTimes() throws Exception {
		Connection c = DriverManager.getConnection("jdbc:egen:xml:@<?xml version=\"1.0\"?><DB>"
			+ "<T><ID>1</ID><NAME>O'Neil (jr)</NAME><TAG>Bob</TAG><TAG>Ann</TAG><AT>9:30:00</AT></T>"
			+ "<T><ID>2</ID><NAME>Ann</NAME><TAG>Ann</TAG><TAG>Bob</TAG><AT>10:15:00</AT></T></DB>");
		// The placeholder passes a value holding a quote and parentheses, and it matches row 1
		// exactly.
		PreparedStatement ps = c.prepareStatement("SELECT * FROM T WHERE NAME = ?");
		ps.setString(1, "O'Neil (jr)");
		assertEquals("1", ids(ps.executeQuery()));
		Statement s = c.createStatement();
		// With repeated TAG elements the last one counts. Row 1 ends with Ann and matches; row 2
		// ends with Bob and does not.
		assertEquals("1", ids(s.executeQuery("SELECT * FROM T WHERE TAG LIKE 'A%'")));
		// Times compare as times: as text "9:30:00" would sort after "10:00:00", yet row 1
		// matches.
		assertEquals("1", ids(s.executeQuery("SELECT * FROM T WHERE AT < '10:00:00'")));
		// a value holding a comma, into a table whose name is also in the keywords
		assertEquals(1, s.executeUpdate("INSERT INTO T (ID, NAME) VALUES (3, 'Doe, John')"));
		ResultSet rs = s.executeQuery("SELECT * FROM T WHERE ID = 3");
		assertTrue(rs.next());
		assertEquals("Doe, John", rs.getString("NAME"));
		rs.close();
		// Once closed, the result set refuses further reads with an SQLException.
		assertThrows(SQLException.class, rs::next);
		// A column list longer than its values inserts nothing. The later query for id 4 then
		// finds no row, and its metadata reports no columns.
		assertEquals(0, s.executeUpdate("INSERT INTO T (ID, NAME) VALUES (4)"));
		assertEquals(0, s.executeQuery("SELECT * FROM T WHERE ID = 4").getMetaData().getColumnCount());
	}

	/**
	 * Registering the XML driver leaves other URLs to their own drivers; isValid waits at most 2
	 * seconds.
	 */
	@Test void otherUrlsStillReachTheirDrivers() throws Exception {
		Connection conn = DriverManager.getConnection(PG_URL, "postgres", "");
		assertTrue(conn.isValid(2));
		conn.close();
	}
}
