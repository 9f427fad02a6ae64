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
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 19: the XML JDBC driver over a file or an inline document. */
public class XmlDriverTest {
	static final String XML = "<?xml version=\"1.0\"?><DB>"
		+ "<CUSTOMER><ID>1</ID><NAME>Ann</NAME><CITY>Porto</CITY><BORN>15/03/1980</BORN></CUSTOMER>"
		+ "<CUSTOMER><ID>2</ID><NAME>Maria</NAME><CITY>Lisbon</CITY><BORN>01/06/1990</BORN></CUSTOMER>"
		+ "<CUSTOMER><ID>3</ID><NAME>Carla</NAME><CITY></CITY><BORN>31/12/2000</BORN></CUSTOMER></DB>";
	static Statement st;

	@BeforeAll static void connect(@TempDir Path dir) throws Exception {
		Class.forName("com.velvadex.jdbc.xml.XMLDriver");
		Path file = dir.resolve("customers.xml");
		Files.writeString(file, XML);
		st = DriverManager.getConnection("jdbc:egen:xml:@" + file).createStatement();
	}

	static String ids(ResultSet rs) throws Exception {
		StringBuilder sb = new StringBuilder();
		while (rs.next()) sb.append(rs.getInt("ID"));
		return sb.toString();
	}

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
		assertEquals("3", where("CITY IS NULL"));
		assertEquals("12", where("CITY IS NOT NULL"));
		assertEquals("23", where("NAME NOT LIKE 'A%'"));
		assertEquals("1", where("(ID = 1 OR ID = 2) AND CITY = 'Porto'"));
		assertEquals("3", where("BORN > '01/06/1990'"));
		assertEquals("1", where("BORN < '01/06/1990'"));
		assertEquals("2", where("BORN = '01/06/1990'"));
		assertEquals("12", where("BORN <= '01/06/1990'"));
	}

	@Test void preparedStatementColumnsAndMetaData() throws Exception {
		Connection inline = DriverManager.getConnection("jdbc:egen:xml:@" + XML);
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
		Statement s = DriverManager.getConnection("jdbc:egen:xml:@" + XML).createStatement();
		s.executeUpdate("INSERT INTO CUSTOMER (ID, NAME) VALUES (4, 'Bob')");
		assertEquals("4", ids(s.executeQuery("SELECT * FROM CUSTOMER WHERE NAME = 'Bob'")));
	}

	@Test void otherUrlsStillReachTheirDrivers() throws Exception {
		Connection conn = DriverManager.getConnection(PG_URL, "postgres", "");
		assertTrue(conn.isValid(2));
		conn.close();
	}
}
