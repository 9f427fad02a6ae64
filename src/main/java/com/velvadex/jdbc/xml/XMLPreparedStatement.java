/*
 * Turns a parameterised query into plain SQL text and runs it against an XML connection's
 * document. Each setter stores a ready-made SQL literal for a 1-based parameter index.
 * executeQuery builds the final text by replacing each '?' outside single quotes with the next
 * stored literal in order, then hands that text and this statement to XMLQuery. A parameter left
 * unset fails at execution, not when it is set.
 */
package com.velvadex.jdbc.xml;

import com.velvadex.jdbc.impl.JDBCPreparedStatement;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;

/**
 * Implementation of @see java.sql.PreparedStatement over a XML document.
 * The values are written into the SQL text: strings in single quotes (a quote in them doubled),
 * numbers as written, dates as their milliseconds (as the cache keeps them).
 *
 * @see XMLConnection#prepareStatement(String)
 */
public class XMLPreparedStatement extends JDBCPreparedStatement {

	private XMLConnection conn = null;
	private String sql = null;
	/**
	 * Literal text keyed by 1-based parameter index. Setting the same index again replaces the
	 * earlier value, and indexes with no matching '?' are ignored.
	 */
	private HashMap<Integer, String> values = new HashMap<Integer, String>();

	protected XMLPreparedStatement(XMLConnection CONN, String SQL) {
		conn = CONN;
		sql = SQL;
	}

/**
 * The SQL with each '?' outside quotes replaced by its value.
 */
private String sqlWithValues() throws SQLException {
	StringBuilder sb = new StringBuilder();
	// Each single quote flips this flag. A doubled quote inside a literal flips it twice, so the
	// text stays quoted. For example, in a='x?' AND b=? only the second '?' becomes parameter 1.
	boolean quoted = false;
	int parameter = 1;
	for(int i = 0; i < sql.length(); i++) {
		char c = sql.charAt(i);
		if(c == '\'') quoted = !quoted;
		if(c == '?' && !quoted) {
			// The counter only advances for placeholders outside quotes, so the n-th such '?'
			// takes value n. The first gap among the indexes stops the build with an error.
			if(!values.containsKey(parameter)) throw new SQLException("No value specified for parameter " + parameter);
			sb.append(values.get(parameter++));
		}
		else sb.append(c);
	}
	return sb.toString();
}

public ResultSet executeQuery() throws SQLException {
	// The SQL is rebuilt on every call, so values changed between executions are picked up.
	return new XMLQuery(sqlWithValues()).processDoc(this);
}

public Connection getConnection() throws SQLException { return conn; }
public void close() throws SQLException { }

/**
 * A quote inside the value is doubled, so O'Brien is written as 'O''Brien'. A null value becomes
 * the bare word null.
 */
public void setString(int parameterIndex, String x) throws SQLException { values.put(parameterIndex, (x == null) ? "null" : "'" + x.replace("'", "''") + "'"); }
public void setNull(int parameterIndex, int sqlType) throws SQLException { values.put(parameterIndex, "null"); }
public void setBoolean(int parameterIndex, boolean x) throws SQLException { values.put(parameterIndex, String.valueOf(x)); }
public void setByte(int parameterIndex, byte x) throws SQLException { values.put(parameterIndex, String.valueOf(x)); }
public void setShort(int parameterIndex, short x) throws SQLException { values.put(parameterIndex, String.valueOf(x)); }
public void setInt(int parameterIndex, int x) throws SQLException { values.put(parameterIndex, String.valueOf(x)); }
public void setLong(int parameterIndex, long x) throws SQLException { values.put(parameterIndex, String.valueOf(x)); }
public void setFloat(int parameterIndex, float x) throws SQLException { values.put(parameterIndex, String.valueOf(x)); }
public void setDouble(int parameterIndex, double x) throws SQLException { values.put(parameterIndex, String.valueOf(x)); }
public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException { values.put(parameterIndex, String.valueOf(x)); }
public void setDate(int parameterIndex, Date x) throws SQLException { setObject(parameterIndex, x); }
public void setTime(int parameterIndex, Time x) throws SQLException { setObject(parameterIndex, x); }
public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException { setObject(parameterIndex, x); }

/**
 * java.sql.Date, Time and Timestamp all extend java.util.Date, so they are written as their
 * millisecond count. A null x reaches the last branch and is written as null. Any other type is
 * written as its toString text.
 */
public void setObject(int parameterIndex, Object x) throws SQLException {
	if(x instanceof String) setString(parameterIndex, (String)x);
	else if(x instanceof java.util.Date) values.put(parameterIndex, String.valueOf(((java.util.Date)x).getTime()));
	else values.put(parameterIndex, String.valueOf(x));
}
}
