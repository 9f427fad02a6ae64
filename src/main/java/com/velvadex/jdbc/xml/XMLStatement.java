package com.velvadex.jdbc.xml;

import com.velvadex.jdbc.impl.JDBCStatementImpl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Implementation of @see java.sql.Statement used to execute
 * SQL against a resultset.
 * 
 * @see #XMLConnection#createStatement()
 * @see #XMLConnection#createStatement(int,int)
 * @see #XMLConnection#createStatement(int,int,int)
 */
public class XMLStatement extends JDBCStatementImpl {

	private XMLConnection conn = null;
	protected XMLStatement(XMLConnection CONN) { conn = CONN; }

	public Connection getConnection() { return conn; }

/**
 * Execute a SQL statement and return the
 * results in a XMLResultSet object.
 *
 * @param   sqlQuery    an SQL statement to be sent to the database,
 *              typically a static SQL SELECT statement
 * @return  A resultset of the results.
 * @exception   SQLException    if a database-access error occurs
 */
public ResultSet executeQuery(String sqlQuery) throws SQLException {
    // Each call parses the SQL again; nothing is cached.
    XMLQuery query = new XMLQuery(sqlQuery);
    return query.processDoc(this);
}

/**
 * Returns 1 when an insert added a row and 0 otherwise, CREATE included.
 */
public int executeUpdate(String sqlString) {
	XMLCommand sql = new XMLCommand(sqlString);

	// cmd keeps the case of the SQL text, so these keywords match only when written in upper case.
	if(sql.cmd.equals("CREATE")) XMLHelper.createTable(sql);
	if(sql.cmd.equals("INSERT")) return XMLHelper.insert(conn, sql) ? 1 : 0;
	
	return 0;
}
}
