/*
 * Serves query results held as a DOM document whose RESULTSET root holds one element per row, and
 * each row one element per column. Rows are appended through getXmlDoc, and next() then steps
 * through the root's children by index. Each name-based getter finds the column element in the
 * current row, reads its text and converts it. Numbers are parsed through BigDecimal, and dates,
 * times and timestamps are read as millisecond counts. Access is forward-only and by column name
 * only; the rest of the interface throws.
 */
package com.velvadex.jdbc.xml;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementation of @see java.sql.ResultSet over a XML document:
 * the root element holds one element per row, and each row one element
 * per column. An empty column element reads as SQL NULL.
 *
 * @see XMLQuery#processDoc(Statement)
 */
public class XMLResultSet implements ResultSet {

	/**
	 * Returned by getStatement; nothing else in this class reads it.
	 */
	private Statement statement = null;
	/**
	 * Owned by this result set. It starts with only an empty RESULTSET root.
	 */
	private Document xmlDoc = null;
	/**
	 * The row element that next() last landed on. It is null before the first call, after the last
	 * row and after close, and every getter fails while it is null.
	 */
	private Element currentRow = null;
	/**
	 * Zero-based position in the root's child list. A value of -1 means before the first row, so
	 * the first next() reads item 0.
	 */
	private int rowIndex = -1;
	/**
	 * Set by each successful column lookup, so wasNull() reports on the most recent getter. A
	 * lookup that throws leaves it unchanged.
	 */
	private boolean wasNull = false;
	/**
	 * Once set, next() throws. Getters already fail after close because close also clears
	 * currentRow.
	 */
	private boolean closed = false;

	public XMLResultSet(Statement STATEMENT) {
		statement = STATEMENT;
		// A Xerces DocumentImpl with one RESULTSET root. If no rows are appended, the first next()
		// returns false.
		xmlDoc = new DocumentImpl();
		xmlDoc.appendChild(xmlDoc.createElement("RESULTSET"));
	}

	/**
	 * The way rows get in: append one element per row under the document element, each holding one
	 * element per column named as the getters will ask for it.
	 */
	public Document getXmlDoc() { return xmlDoc; }

/**
 * Moves to the next row element.
 */
public boolean next() throws SQLException {
	// Checked first, so a closed result set cannot advance.
	if(closed) throw new SQLException("Result set closed");
	// The child list is fetched on every call, so rows appended between calls are still reached in
	// order.
	NodeList rows = xmlDoc.getDocumentElement().getChildNodes();
	rowIndex++;
	// Every child of the root must be an element, because each is cast to Element. The index keeps
	// rising past the end, so with two rows the calls return true, true, false, false and so on.
	currentRow = (rowIndex < rows.getLength()) ? (Element)rows.item(rowIndex) : null;
	return currentRow != null;
}

/**
 * The text of the current row's column, matched without regard to case;
 * null (and wasNull) when the column element is empty.
 */
private String value(String columnName) throws SQLException {
	// Stops reads made before next(), after the last row or after close.
	if(currentRow == null) throw new SQLException("No current row");
	NodeList columns = currentRow.getChildNodes();
	for(int i = 0; i < columns.getLength(); i++) {
		Node column = columns.item(i);
		// Only element children are matched, and the tag is compared ignoring case, so
		// getString("NAME") finds the name element. If a row repeats a column, the first match
		// wins.
		if(column.getNodeType() == Node.ELEMENT_NODE && ((Element)column).getTagName().equalsIgnoreCase(columnName)) {
			String text = column.getTextContent();
			// Only an element with no text counts as SQL NULL. Whitespace-only text is returned as
			// a value.
			wasNull = (text == null || text.length() == 0);
			return wasNull ? null : text;
		}
	}
	// An unknown column throws instead of reading as NULL, so wasNull keeps whatever the previous
	// lookup set.
	throw new SQLException("Column not found: " + columnName);
}

private BigDecimal number(String columnName) throws SQLException {
	String text = value(columnName);
	try {
		// Trimming allows surrounding whitespace, so " 12.50 " reads as 12.50 with its scale kept.
		// NULL stays null so each getter can pick its own default.
		return (text == null) ? null : new BigDecimal(text.trim());
	} catch(NumberFormatException e) {
		// Text that is not a number is reported as an SQLException naming the text, so every
		// getter failure has the same exception type.
		throw new SQLException("Not a number: " + text);
	}
}

/** Dates are kept as their milliseconds (JdbcHelper.getRsToXml). */
private Long millis(String columnName) throws SQLException {
	BigDecimal n = number(columnName);
	// longValue drops any fraction, so "1500.9" gives 1500 milliseconds.
	return (n == null) ? null : n.longValue();
}

/**
 * Returns the column text as is, or null for an empty element.
 */
public String getString(String columnName) throws SQLException { return value(columnName); }
/**
 * Returns the raw text, not a typed value, so an INTEGER column comes back as a String such as
 * "42".
 */
public Object getObject(String columnName) throws SQLException { return value(columnName); }
/**
 * The only getter that keeps NULL as null for a number; the primitive getters below turn it into
 * 0.
 */
public BigDecimal getBigDecimal(String columnName) throws SQLException { return number(columnName); }
/**
 * Primitive getters return 0 for NULL and leave wasNull() true, so callers must check wasNull() to
 * tell NULL from a stored zero. Narrowing follows BigDecimal, so "3.9" gives 3.
 */
public int getInt(String columnName) throws SQLException { BigDecimal n = number(columnName); return (n == null) ? 0 : n.intValue(); }
public long getLong(String columnName) throws SQLException { BigDecimal n = number(columnName); return (n == null) ? 0 : n.longValue(); }
public short getShort(String columnName) throws SQLException { BigDecimal n = number(columnName); return (n == null) ? 0 : n.shortValue(); }
/**
 * byteValue keeps the low eight bits, so "300" gives 44 and "-1" gives -1.
 */
public byte getByte(String columnName) throws SQLException { BigDecimal n = number(columnName); return (n == null) ? 0 : n.byteValue(); }
public float getFloat(String columnName) throws SQLException { BigDecimal n = number(columnName); return (n == null) ? 0 : n.floatValue(); }
/**
 * Converts to the nearest double, so decimal text such as "0.1" is not held exactly.
 */
public double getDouble(String columnName) throws SQLException { BigDecimal n = number(columnName); return (n == null) ? 0 : n.doubleValue(); }
/**
 * Only "true" in any case, or exactly "1", reads as true. "yes", "0" and NULL all read as false,
 * and only NULL also sets wasNull.
 */
public boolean getBoolean(String columnName) throws SQLException { String s = value(columnName); return s != null && (s.equalsIgnoreCase("true") || s.equals("1")); }
/**
 * The millisecond count is used as is with no time-zone shift, so "86400000" yields a Date one day
 * after the epoch.
 */
public Date getDate(String columnName) throws SQLException { Long ms = millis(columnName); return (ms == null) ? null : new Date(ms); }
/**
 * Same millisecond reading as getDate, wrapped as a Time.
 */
public Time getTime(String columnName) throws SQLException { Long ms = millis(columnName); return (ms == null) ? null : new Time(ms); }
/**
 * Same millisecond reading, wrapped as a Timestamp; any fraction of a millisecond in the text is
 * dropped by millis.
 */
public Timestamp getTimestamp(String columnName) throws SQLException { Long ms = millis(columnName); return (ms == null) ? null : new Timestamp(ms); }

/**
 * Reports only on the last column read, and is false before any read.
 */
public boolean wasNull() throws SQLException { return wasNull; }
/**
 * A new metadata object built over this result set on each call.
 */
public ResultSetMetaData getMetaData() throws SQLException { return new XMLResultSetMetaData(this); }
/**
 * Returns the statement given to the constructor, which may be null.
 */
public Statement getStatement() throws SQLException { return statement; }
/**
 * Clearing the row makes later getters fail with "No current row". The document is kept, so
 * getXmlDoc still returns it.
 */
public void close() throws SQLException { currentRow = null; closed = true; }

/**
 * From here on, every index-based getter, every cursor move other than next, warnings, fetch
 * settings and every update method throw "not supported". Columns are reached only by name and
 * only moving forward.
 */
public boolean absolute(int x) throws SQLException { throw new SQLException("not supported"); }
public void afterLast() throws SQLException { throw new SQLException("not supported"); }
public void beforeFirst() throws SQLException { throw new SQLException("not supported"); }
public void cancelRowUpdates() throws SQLException { throw new SQLException("not supported"); }
public void clearWarnings() throws SQLException { throw new SQLException("not supported"); }
public void deleteRow() throws SQLException { throw new SQLException("not supported"); }
/**
 * Because findColumn throws, an index cannot be mapped to a name here, so callers must know the
 * column names.
 */
public int findColumn(String x) throws SQLException { throw new SQLException("not supported"); }
public boolean first() throws SQLException { throw new SQLException("not supported"); }
public Array getArray(String x) throws SQLException { throw new SQLException("not supported"); }
public Array getArray(int x) throws SQLException { throw new SQLException("not supported"); }
public InputStream getAsciiStream(String x) throws SQLException { throw new SQLException("not supported"); }
public InputStream getAsciiStream(int x) throws SQLException { throw new SQLException("not supported"); }
public BigDecimal getBigDecimal(String x1, int x2) throws SQLException { throw new SQLException("not supported"); }
public BigDecimal getBigDecimal(int x) throws SQLException { throw new SQLException("not supported"); }
public BigDecimal getBigDecimal(int x1, int x2) throws SQLException { throw new SQLException("not supported"); }
public InputStream getBinaryStream(String x) throws SQLException { throw new SQLException("not supported"); }
public InputStream getBinaryStream(int x) throws SQLException { throw new SQLException("not supported"); }
public Blob getBlob(String x) throws SQLException { throw new SQLException("not supported"); }
public Blob getBlob(int x) throws SQLException { throw new SQLException("not supported"); }
/**
 * Index-based getters throw; the name-based overloads above are the readers to use.
 */
public boolean getBoolean(int x) throws SQLException { throw new SQLException("not supported"); }
public byte[] getBytes(String x) throws SQLException { throw new SQLException("not supported"); }
public byte[] getBytes(int x) throws SQLException { throw new SQLException("not supported"); }
public byte getByte(int x) throws SQLException { throw new SQLException("not supported"); }
public Reader getCharacterStream(String x) throws SQLException { throw new SQLException("not supported"); }
public Reader getCharacterStream(int x) throws SQLException { throw new SQLException("not supported"); }
public Clob getClob(String x) throws SQLException { throw new SQLException("not supported"); }
public Clob getClob(int x) throws SQLException { throw new SQLException("not supported"); }
public int getConcurrency() throws SQLException { throw new SQLException("not supported"); }
public String getCursorName() throws SQLException { throw new SQLException("not supported"); }
/**
 * Calendar overloads throw; the name-only getDate, getTime and getTimestamp above read plain
 * milliseconds.
 */
public Date getDate(String x1, Calendar x2) throws SQLException { throw new SQLException("not supported"); }
public Date getDate(int x) throws SQLException { throw new SQLException("not supported"); }
public Date getDate(int x1, Calendar x2) throws SQLException { throw new SQLException("not supported"); }
public double getDouble(int x) throws SQLException { throw new SQLException("not supported"); }
public int getFetchDirection() throws SQLException { throw new SQLException("not supported"); }
public int getFetchSize() throws SQLException { throw new SQLException("not supported"); }
public float getFloat(int x) throws SQLException { throw new SQLException("not supported"); }
public int getHoldability() throws SQLException { throw new SQLException("not supported"); }
public int getInt(int x) throws SQLException { throw new SQLException("not supported"); }
public long getLong(int x) throws SQLException { throw new SQLException("not supported"); }
public Reader getNCharacterStream(String x) throws SQLException { throw new SQLException("not supported"); }
public Reader getNCharacterStream(int x) throws SQLException { throw new SQLException("not supported"); }
public NClob getNClob(String x) throws SQLException { throw new SQLException("not supported"); }
public NClob getNClob(int x) throws SQLException { throw new SQLException("not supported"); }
public String getNString(String x) throws SQLException { throw new SQLException("not supported"); }
public String getNString(int x) throws SQLException { throw new SQLException("not supported"); }
public <T> T getObject(String x1, Class<T> x2) throws SQLException { throw new SQLException("not supported"); }
public <T> T getObject(int x1, Class<T> x2) throws SQLException { throw new SQLException("not supported"); }
public Object getObject(String x1, Map<String, Class<?>> x2) throws SQLException { throw new SQLException("not supported"); }
/**
 * getObject(int) throws as well; getObject(String) above is the only object reader.
 */
public Object getObject(int x) throws SQLException { throw new SQLException("not supported"); }
public Object getObject(int x1, Map<String, Class<?>> x2) throws SQLException { throw new SQLException("not supported"); }
public Ref getRef(String x) throws SQLException { throw new SQLException("not supported"); }
public Ref getRef(int x) throws SQLException { throw new SQLException("not supported"); }
public RowId getRowId(String x) throws SQLException { throw new SQLException("not supported"); }
public RowId getRowId(int x) throws SQLException { throw new SQLException("not supported"); }
public int getRow() throws SQLException { throw new SQLException("not supported"); }
public SQLXML getSQLXML(String x) throws SQLException { throw new SQLException("not supported"); }
public SQLXML getSQLXML(int x) throws SQLException { throw new SQLException("not supported"); }
public short getShort(int x) throws SQLException { throw new SQLException("not supported"); }
public String getString(int x) throws SQLException { throw new SQLException("not supported"); }
public Timestamp getTimestamp(String x1, Calendar x2) throws SQLException { throw new SQLException("not supported"); }
public Timestamp getTimestamp(int x) throws SQLException { throw new SQLException("not supported"); }
public Timestamp getTimestamp(int x1, Calendar x2) throws SQLException { throw new SQLException("not supported"); }
public Time getTime(String x1, Calendar x2) throws SQLException { throw new SQLException("not supported"); }
public Time getTime(int x) throws SQLException { throw new SQLException("not supported"); }
public Time getTime(int x1, Calendar x2) throws SQLException { throw new SQLException("not supported"); }
public int getType() throws SQLException { throw new SQLException("not supported"); }
public URL getURL(String x) throws SQLException { throw new SQLException("not supported"); }
public URL getURL(int x) throws SQLException { throw new SQLException("not supported"); }
public InputStream getUnicodeStream(String x) throws SQLException { throw new SQLException("not supported"); }
public InputStream getUnicodeStream(int x) throws SQLException { throw new SQLException("not supported"); }
public SQLWarning getWarnings() throws SQLException { throw new SQLException("not supported"); }
public void insertRow() throws SQLException { throw new SQLException("not supported"); }
public boolean isAfterLast() throws SQLException { throw new SQLException("not supported"); }
public boolean isBeforeFirst() throws SQLException { throw new SQLException("not supported"); }
public boolean isClosed() throws SQLException { throw new SQLException("not supported"); }
public boolean isFirst() throws SQLException { throw new SQLException("not supported"); }
public boolean isLast() throws SQLException { throw new SQLException("not supported"); }
public boolean isWrapperFor(Class<?> x) throws SQLException { throw new SQLException("not supported"); }
public boolean last() throws SQLException { throw new SQLException("not supported"); }
public void moveToCurrentRow() throws SQLException { throw new SQLException("not supported"); }
public void moveToInsertRow() throws SQLException { throw new SQLException("not supported"); }
/**
 * Moving back throws, so a second pass needs a new result set.
 */
public boolean previous() throws SQLException { throw new SQLException("not supported"); }
public void refreshRow() throws SQLException { throw new SQLException("not supported"); }
public boolean relative(int x) throws SQLException { throw new SQLException("not supported"); }
public boolean rowDeleted() throws SQLException { throw new SQLException("not supported"); }
public boolean rowInserted() throws SQLException { throw new SQLException("not supported"); }
public boolean rowUpdated() throws SQLException { throw new SQLException("not supported"); }
public void setFetchDirection(int x) throws SQLException { throw new SQLException("not supported"); }
public void setFetchSize(int x) throws SQLException { throw new SQLException("not supported"); }
public <T> T unwrap(Class<T> x) throws SQLException { throw new SQLException("not supported"); }
/**
 * Every update method, for every type and both column forms, throws, so the document cannot be
 * changed through these calls.
 */
public void updateArray(String x1, Array x2) throws SQLException { throw new SQLException("not supported"); }
public void updateArray(int x1, Array x2) throws SQLException { throw new SQLException("not supported"); }
public void updateAsciiStream(String x1, InputStream x2) throws SQLException { throw new SQLException("not supported"); }
public void updateAsciiStream(String x1, InputStream x2, int x3) throws SQLException { throw new SQLException("not supported"); }
public void updateAsciiStream(String x1, InputStream x2, long x3) throws SQLException { throw new SQLException("not supported"); }
public void updateAsciiStream(int x1, InputStream x2) throws SQLException { throw new SQLException("not supported"); }
public void updateAsciiStream(int x1, InputStream x2, int x3) throws SQLException { throw new SQLException("not supported"); }
public void updateAsciiStream(int x1, InputStream x2, long x3) throws SQLException { throw new SQLException("not supported"); }
public void updateBigDecimal(String x1, BigDecimal x2) throws SQLException { throw new SQLException("not supported"); }
public void updateBigDecimal(int x1, BigDecimal x2) throws SQLException { throw new SQLException("not supported"); }
public void updateBinaryStream(String x1, InputStream x2) throws SQLException { throw new SQLException("not supported"); }
public void updateBinaryStream(String x1, InputStream x2, int x3) throws SQLException { throw new SQLException("not supported"); }
public void updateBinaryStream(String x1, InputStream x2, long x3) throws SQLException { throw new SQLException("not supported"); }
public void updateBinaryStream(int x1, InputStream x2) throws SQLException { throw new SQLException("not supported"); }
public void updateBinaryStream(int x1, InputStream x2, int x3) throws SQLException { throw new SQLException("not supported"); }
public void updateBinaryStream(int x1, InputStream x2, long x3) throws SQLException { throw new SQLException("not supported"); }
public void updateBlob(String x1, Blob x2) throws SQLException { throw new SQLException("not supported"); }
public void updateBlob(String x1, InputStream x2) throws SQLException { throw new SQLException("not supported"); }
public void updateBlob(String x1, InputStream x2, long x3) throws SQLException { throw new SQLException("not supported"); }
public void updateBlob(int x1, Blob x2) throws SQLException { throw new SQLException("not supported"); }
public void updateBlob(int x1, InputStream x2) throws SQLException { throw new SQLException("not supported"); }
public void updateBlob(int x1, InputStream x2, long x3) throws SQLException { throw new SQLException("not supported"); }
public void updateBoolean(String x1, boolean x2) throws SQLException { throw new SQLException("not supported"); }
public void updateBoolean(int x1, boolean x2) throws SQLException { throw new SQLException("not supported"); }
public void updateBytes(String x1, byte[] x2) throws SQLException { throw new SQLException("not supported"); }
public void updateBytes(int x1, byte[] x2) throws SQLException { throw new SQLException("not supported"); }
public void updateByte(String x1, byte x2) throws SQLException { throw new SQLException("not supported"); }
public void updateByte(int x1, byte x2) throws SQLException { throw new SQLException("not supported"); }
public void updateCharacterStream(String x1, Reader x2) throws SQLException { throw new SQLException("not supported"); }
public void updateCharacterStream(String x1, Reader x2, int x3) throws SQLException { throw new SQLException("not supported"); }
public void updateCharacterStream(String x1, Reader x2, long x3) throws SQLException { throw new SQLException("not supported"); }
public void updateCharacterStream(int x1, Reader x2) throws SQLException { throw new SQLException("not supported"); }
public void updateCharacterStream(int x1, Reader x2, int x3) throws SQLException { throw new SQLException("not supported"); }
public void updateCharacterStream(int x1, Reader x2, long x3) throws SQLException { throw new SQLException("not supported"); }
public void updateClob(String x1, Clob x2) throws SQLException { throw new SQLException("not supported"); }
public void updateClob(String x1, Reader x2) throws SQLException { throw new SQLException("not supported"); }
public void updateClob(String x1, Reader x2, long x3) throws SQLException { throw new SQLException("not supported"); }
public void updateClob(int x1, Clob x2) throws SQLException { throw new SQLException("not supported"); }
public void updateClob(int x1, Reader x2) throws SQLException { throw new SQLException("not supported"); }
public void updateClob(int x1, Reader x2, long x3) throws SQLException { throw new SQLException("not supported"); }
public void updateDate(String x1, Date x2) throws SQLException { throw new SQLException("not supported"); }
public void updateDate(int x1, Date x2) throws SQLException { throw new SQLException("not supported"); }
public void updateDouble(String x1, double x2) throws SQLException { throw new SQLException("not supported"); }
public void updateDouble(int x1, double x2) throws SQLException { throw new SQLException("not supported"); }
public void updateFloat(String x1, float x2) throws SQLException { throw new SQLException("not supported"); }
public void updateFloat(int x1, float x2) throws SQLException { throw new SQLException("not supported"); }
public void updateInt(String x1, int x2) throws SQLException { throw new SQLException("not supported"); }
public void updateInt(int x1, int x2) throws SQLException { throw new SQLException("not supported"); }
public void updateLong(String x1, long x2) throws SQLException { throw new SQLException("not supported"); }
public void updateLong(int x1, long x2) throws SQLException { throw new SQLException("not supported"); }
public void updateNCharacterStream(String x1, Reader x2) throws SQLException { throw new SQLException("not supported"); }
public void updateNCharacterStream(String x1, Reader x2, long x3) throws SQLException { throw new SQLException("not supported"); }
public void updateNCharacterStream(int x1, Reader x2) throws SQLException { throw new SQLException("not supported"); }
public void updateNCharacterStream(int x1, Reader x2, long x3) throws SQLException { throw new SQLException("not supported"); }
public void updateNClob(String x1, NClob x2) throws SQLException { throw new SQLException("not supported"); }
public void updateNClob(String x1, Reader x2) throws SQLException { throw new SQLException("not supported"); }
public void updateNClob(String x1, Reader x2, long x3) throws SQLException { throw new SQLException("not supported"); }
public void updateNClob(int x1, NClob x2) throws SQLException { throw new SQLException("not supported"); }
public void updateNClob(int x1, Reader x2) throws SQLException { throw new SQLException("not supported"); }
public void updateNClob(int x1, Reader x2, long x3) throws SQLException { throw new SQLException("not supported"); }
public void updateNString(String x1, String x2) throws SQLException { throw new SQLException("not supported"); }
public void updateNString(int x1, String x2) throws SQLException { throw new SQLException("not supported"); }
public void updateNull(String x) throws SQLException { throw new SQLException("not supported"); }
public void updateNull(int x) throws SQLException { throw new SQLException("not supported"); }
public void updateObject(String x1, Object x2) throws SQLException { throw new SQLException("not supported"); }
public void updateObject(String x1, Object x2, int x3) throws SQLException { throw new SQLException("not supported"); }
public void updateObject(int x1, Object x2) throws SQLException { throw new SQLException("not supported"); }
public void updateObject(int x1, Object x2, int x3) throws SQLException { throw new SQLException("not supported"); }
public void updateRef(String x1, Ref x2) throws SQLException { throw new SQLException("not supported"); }
public void updateRef(int x1, Ref x2) throws SQLException { throw new SQLException("not supported"); }
public void updateRowId(String x1, RowId x2) throws SQLException { throw new SQLException("not supported"); }
public void updateRowId(int x1, RowId x2) throws SQLException { throw new SQLException("not supported"); }
/**
 * updateRow and insertRow throw too, so nothing is written back to the document through this
 * class.
 */
public void updateRow() throws SQLException { throw new SQLException("not supported"); }
public void updateSQLXML(String x1, SQLXML x2) throws SQLException { throw new SQLException("not supported"); }
public void updateSQLXML(int x1, SQLXML x2) throws SQLException { throw new SQLException("not supported"); }
public void updateShort(String x1, short x2) throws SQLException { throw new SQLException("not supported"); }
public void updateShort(int x1, short x2) throws SQLException { throw new SQLException("not supported"); }
public void updateString(String x1, String x2) throws SQLException { throw new SQLException("not supported"); }
public void updateString(int x1, String x2) throws SQLException { throw new SQLException("not supported"); }
public void updateTimestamp(String x1, Timestamp x2) throws SQLException { throw new SQLException("not supported"); }
public void updateTimestamp(int x1, Timestamp x2) throws SQLException { throw new SQLException("not supported"); }
public void updateTime(String x1, Time x2) throws SQLException { throw new SQLException("not supported"); }
public void updateTime(int x1, Time x2) throws SQLException { throw new SQLException("not supported"); }
}
