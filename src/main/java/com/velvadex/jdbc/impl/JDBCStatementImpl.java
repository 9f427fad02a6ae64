/*
 * Gives subclasses a Statement in which every method except close throws SQLException("not
 * supported"), so a subclass overrides only the calls its source can answer and any other call
 * fails at once instead of returning an invented value. close does nothing, which lets such a
 * statement sit in try-with-resources without an override.
 */
package com.velvadex.jdbc.impl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * <p>Implmentation class for the {@link java.sql.Statement} interface.
 * It is meant to be inherited by all the implementation classes that are JDBC specific
 * and provides blank implementations for all the methods so you only need to implement
 * the methods you are need with actual JDBC calls</p>
 *
 */

public abstract class JDBCStatementImpl implements Statement {

	/**
	 * {@inheritDoc}
	 *
	 * <p>close: there is nothing to release.</p>
	 */
	public void close() throws SQLException {
	}

	/** {@inheritDoc} */
	public void addBatch(String x) throws SQLException {
		// addBatch and executeBatch both throw, so batching stays unavailable unless a subclass
		// overrides the pair together.
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void cancel() throws SQLException {
		// A caller that cancels a running statement from another thread gets this exception.
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void clearBatch() throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void clearWarnings() throws SQLException {
		// clearWarnings and getWarnings throw instead of doing nothing or returning null, so a
		// caller that checks warnings after each call gets an exception.
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void closeOnCompletion() throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public int[] executeBatch() throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public ResultSet executeQuery(String x) throws SQLException {
		// None of the execute, executeQuery or executeUpdate overloads delegates to another, so a
		// subclass must override each overload it expects callers to use.
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public int executeUpdate(String x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public int executeUpdate(String x1, String[] x2) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public int executeUpdate(String x1, int x2) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public int executeUpdate(String x1, int[] x2) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public boolean execute(String x) throws SQLException {
		// After a subclass overrides execute, the usual follow-up calls getResultSet,
		// getUpdateCount and getMoreResults still throw until they are overridden as well.
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public boolean execute(String x1, String[] x2) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public boolean execute(String x1, int x2) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public boolean execute(String x1, int[] x2) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public Connection getConnection() throws SQLException {
		// Code that walks from a statement back to its connection fails here.
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public int getFetchDirection() throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public int getFetchSize() throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public ResultSet getGeneratedKeys() throws SQLException {
		// Reading back generated keys after an insert fails here.
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public int getMaxFieldSize() throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public int getMaxRows() throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public boolean getMoreResults() throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public boolean getMoreResults(int x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public int getQueryTimeout() throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public int getResultSetConcurrency() throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public int getResultSetHoldability() throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public int getResultSetType() throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public ResultSet getResultSet() throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public int getUpdateCount() throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public SQLWarning getWarnings() throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public boolean isCloseOnCompletion() throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public boolean isClosed() throws SQLException {
		// isClosed throws even though close is a no-op, so it cannot report a closed state without
		// an override.
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public boolean isPoolable() throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public boolean isWrapperFor(Class<?> x) throws SQLException {
		// isWrapperFor throws instead of returning false, and unwrap throws too, so probing for a
		// vendor interface ends in this exception.
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setCursorName(String x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setEscapeProcessing(boolean x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setFetchDirection(int x) throws SQLException {
		// The setters throw as well, so a caller that tunes fetch direction, fetch size or row
		// limits gets SQLException even for settings JDBC treats as hints.
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setFetchSize(int x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setMaxFieldSize(int x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setMaxRows(int x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setPoolable(boolean x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setQueryTimeout(int x) throws SQLException {
		// A caller that sets a timeout on every statement fails here, before anything is executed.
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public <T> T unwrap(Class<T> x) throws SQLException {
		throw new SQLException("not supported");
	}
}
