/*
 * Serves as a base for JDBC PreparedStatement implementations. Every method declared here except
 * setMaxRows throws an SQLException with the message "not supported", and setMaxRows accepts any
 * value and does nothing. A concrete subclass overrides only the calls its driver can carry out,
 * and any call it leaves alone fails with an exception instead of returning a default. The class
 * holds no fields, so overrides share no state through it and may be called in any order. Because
 * setMaxRows never throws, generic code that caps row counts runs against every subclass, but the
 * cap has no effect unless a subclass overrides it.
 */
package com.velvadex.jdbc.impl;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * <p>Implmentation class for the {@link java.sql.PreparedStatement} interface.
 * It is meant to be inherited by all the implementation classes that are JDBC specific
 * and provides blank implementations for all the methods so you only need to implement
 * the methods you are need with actual JDBC calls</p>
 *
 */

public abstract class JDBCPreparedStatement implements PreparedStatement {

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#addBatch()
	 */
	/** {@inheritDoc} */
	public void addBatch() throws SQLException {
		// Batch mode is refused as a whole here: addBatch, clearBatch and executeBatch all throw,
		// so a subclass that enables batches must override all three together.
		throw new SQLException("not supported");
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#clearParameters()
	 */
	/** {@inheritDoc} */
	public void clearParameters() throws SQLException {
		// Code that reuses one statement by clearing its bound values first fails here unless the
		// subclass tracks its parameters and overrides this.
		throw new SQLException("not supported");
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#execute()
	 */
	/** {@inheritDoc} */
	public boolean execute() throws SQLException {
		// Tools that call execute() rather than executeQuery() reach this exception. An override
		// also has to settle what getResultSet and getUpdateCount return, since both throw in this
		// class too.
		throw new SQLException("not supported");
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#executeUpdate()
	 */
	/** {@inheritDoc} */
	public int executeUpdate() throws SQLException {
		// A subclass that serves only reads can leave this as it is, and every write attempted
		// through it then fails with an SQLException.
		throw new SQLException("not supported");
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#getMetaData()
	 */
	/** {@inheritDoc} */
	public ResultSetMetaData getMetaData() throws SQLException {
		// Callers that read column information before executing get an exception here rather than
		// null.
		throw new SQLException("not supported");
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#getParameterMetaData()
	 */
	/** {@inheritDoc} */
	public ParameterMetaData getParameterMetaData() throws SQLException {
		// The number and types of parameters cannot be discovered through this base.
		throw new SQLException("not supported");
	}
	
	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setArray(int, java.sql.Array)
	 */
	/** {@inheritDoc} */
	public void setArray(int i, Array x) throws SQLException {
		// No parameter index is checked before throwing, so a bad index and an unsupported type
		// surface as the same exception.
		throw new SQLException("not supported");
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setAsciiStream(int, java.io.InputStream, int)
	 */
	/** {@inheritDoc} */
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		// Stream setters here never read from the stream passed in, so the caller keeps ownership
		// of it and must close it itself.
		throw new SQLException("not supported");
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBigDecimal(int, java.math.BigDecimal)
	 */
	/** {@inheritDoc} */
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		// Exact decimal values cannot be bound through this base unless a subclass overrides this.
		throw new SQLException("not supported");
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBinaryStream(int, java.io.InputStream, int)
	 */
	/** {@inheritDoc} */
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		// The int-length, long-length and length-free stream forms each throw separately, so
		// overriding one form does not enable the others.
		throw new SQLException("not supported");
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBlob(int, java.sql.Blob)
	 */
	/** {@inheritDoc} */
	public void setBlob(int i, Blob x) throws SQLException {
		throw new SQLException("not supported");
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBytes(int, byte[])
	 */
	/** {@inheritDoc} */
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		// Nothing is inspected before throwing, so a null array fails the same way as any other
		// value.
		throw new SQLException("not supported");
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setCharacterStream(int, java.io.Reader, int)
	 */
	/** {@inheritDoc} */
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		throw new SQLException("not supported");
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setClob(int, java.sql.Clob)
	 */
	/** {@inheritDoc} */
	public void setClob(int i, Clob x) throws SQLException {
		throw new SQLException("not supported");
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>setDate.</p>
	 */
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		// Only the Calendar-taking form of setDate is declared here. The calendar is never read,
		// so time-zone handling rests entirely with an override.
		throw new SQLException("not supported");
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>setObject.</p>
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
		// Neither setObject overload that takes a target SQL type is available, so type-coerced
		// binding has to be written in a subclass.
		throw new SQLException("not supported");
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>setObject.</p>
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		throw new SQLException("not supported");
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>setRef.</p>
	 */
	public void setRef(int i, Ref x) throws SQLException {
		throw new SQLException("not supported");
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>setTime.</p>
	 */
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		// As with setDate, the calendar argument is never read.
		throw new SQLException("not supported");
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>setTimestamp.</p>
	 */
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		throw new SQLException("not supported");
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>setURL.</p>
	 */
	public void setURL(int parameterIndex, URL x) throws SQLException {
		throw new SQLException("not supported");
	}
	
	/* (non-Javadoc)
	 * @see java.sql.Statement#addBatch(java.lang.String)
	 */
	/** {@inheritDoc} */
	public void addBatch(String sql) throws SQLException {
		// The Statement-level batch form throws too, so neither SQL-text batches nor parameter
		// batches are available from this base.
		throw new SQLException("not supported");
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#cancel()
	 */
	/** {@inheritDoc} */
	public void cancel() throws SQLException {
		// A thread trying to stop a running query gets an exception here, so a long query cannot
		// be cancelled unless a subclass overrides this.
		throw new SQLException("not supported");
	}

	/**
	 * <p>clearBatch.</p>
	 *
	 * @throws java.sql.SQLException if any.
	 */
	public void clearBatch() throws SQLException {
		throw new SQLException("not supported");
	}

	/**
	 * <p>clearWarnings.</p>
	 *
	 * @throws java.sql.SQLException if any.
	 */
	public void clearWarnings() throws SQLException {
		// Code that clears warnings between uses of a statement sees this exception, so a subclass
		// used that way should override this together with getWarnings.
		throw new SQLException("not supported");
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>execute.</p>
	 */
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		// Every execute and executeUpdate form that takes SQL text throws, so SQL passed as text
		// never runs through this base.
		throw new SQLException("not supported");
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>execute.</p>
	 */
	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		throw new SQLException("not supported");
	}

	/**{@inheritDoc}
	 * <p>execute.</p>
	 */
	public boolean execute(String sql, String[] columnNames) throws SQLException {
		throw new SQLException("not supported");
	}

	/**{@inheritDoc}
	 * <p>execute.</p>
	 */
	public boolean execute(String sql) throws SQLException {
		throw new SQLException("not supported");
	}

	/**{@inheritDoc}
	 * <p>executeBatch.</p>
	 */
	public int[] executeBatch() throws SQLException {
		throw new SQLException("not supported");
	}

	/**{@inheritDoc}
	 * <p>executeUpdate.</p>
	 */
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		// The generated-keys variants pair with getGeneratedKeys, which also throws, so retrieving
		// keys needs both overridden.
		throw new SQLException("not supported");
	}

	/**{@inheritDoc}
	 * <p>executeUpdate.</p>
	 */
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		throw new SQLException("not supported");
	}

	/**{@inheritDoc}
	 * <p>executeUpdate.</p>
	 */
	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		throw new SQLException("not supported");
	}
	
	/**{@inheritDoc}
	 * <p>executeUpdate.</p>
	 */
	public int executeUpdate(String sql) throws SQLException {
		throw new SQLException("not supported");
	}

	/**{@inheritDoc}
	 * <p>getFetchDirection.</p>
	 */
	public int getFetchDirection() throws SQLException {
		// Fetch tuning can be neither read nor set here: the getters and setters for both
		// direction and size throw.
		throw new SQLException("not supported");
	}

	/**{@inheritDoc}
	 * <p>getFetchSize.</p>
	 */
	public int getFetchSize() throws SQLException {
		throw new SQLException("not supported");
	}

	/**{@inheritDoc}
	 * <p>getGeneratedKeys.</p>
	 */
	public ResultSet getGeneratedKeys() throws SQLException {
		throw new SQLException("not supported");
	}

	/**{@inheritDoc}
	 * <p>getMaxFieldSize.</p>
	 */
	public int getMaxFieldSize() throws SQLException {
		throw new SQLException("not supported");
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getMaxRows()
	 */
	/** {@inheritDoc} */
	public int getMaxRows() throws SQLException {
		// This getter throws even though setMaxRows accepts any value. A limit that was set cannot
		// be read back, and code that saves and restores the limit fails at this read.
		throw new SQLException("not supported");
	}

	/**{@inheritDoc}
	 * <p>getMoreResults.</p>
	 */
	public boolean getMoreResults() throws SQLException {
		// Multiple result sets cannot be walked here, and the int form never checks the constant
		// it is given.
		throw new SQLException("not supported");
	}

	/**{@inheritDoc}
	 * <p>getMoreResults.</p>
	 */
	public boolean getMoreResults(int current) throws SQLException {
		throw new SQLException("not supported");
	}

	/**{@inheritDoc}
	 * <p>getQueryTimeout.</p>
	 */
	public int getQueryTimeout() throws SQLException {
		// Query timeouts are neither readable nor settable through this base.
		throw new SQLException("not supported");
	}

	/**{@inheritDoc}
	 * <p>getResultSet.</p>
	 */
	public ResultSet getResultSet() throws SQLException {
		throw new SQLException("not supported");
	}

	/**{@inheritDoc}
	 * <p>getResultSetConcurrency.</p>
	 */
	public int getResultSetConcurrency() throws SQLException {
		// Concurrency, holdability and type all throw, so callers cannot learn whether results
		// scroll or can be updated.
		throw new SQLException("not supported");
	}

	/**{@inheritDoc}
	 * <p>getResultSetHoldability.</p>
	 */
	public int getResultSetHoldability() throws SQLException {
		throw new SQLException("not supported");
	}

	/**{@inheritDoc}
	 * <p>getResultSetType.</p>
	 */
	public int getResultSetType() throws SQLException {
		throw new SQLException("not supported");
	}

	/**{@inheritDoc}
	 * <p>getUpdateCount.</p>
	 */
	public int getUpdateCount() throws SQLException {
		throw new SQLException("not supported");
	}

	/**{@inheritDoc}
	 * <p>getWarnings.</p>
	 */
	public SQLWarning getWarnings() throws SQLException {
		throw new SQLException("not supported");
	}

	/**{@inheritDoc}
	 * <p>setCursorName.</p>
	 */
	public void setCursorName(String name) throws SQLException {
		throw new SQLException("not supported");
	}

	/**{@inheritDoc}
	 * <p>setEscapeProcessing.</p>
	 */
	public void setEscapeProcessing(boolean enable) throws SQLException {
		// Escape processing cannot be switched either on or off.
		throw new SQLException("not supported");
	}

	/**{@inheritDoc}
	 * <p>setFetchDirection.</p>
	 */
	public void setFetchDirection(int direction) throws SQLException {
		throw new SQLException("not supported");
	}

	/**{@inheritDoc}
	 * <p>setFetchSize.</p>
	 */
	public void setFetchSize(int rows) throws SQLException{
		throw new SQLException("not supported");
	}

	/**{@inheritDoc}
	 * <p>setMaxFieldSize.</p>
	 */
	public void setMaxFieldSize(int max) throws SQLException {
		throw new SQLException("not supported");
	}
	
	/**{@inheritDoc}
	 * <p>setMaxRows.</p>
	 */
	public void setMaxRows(int max)  throws SQLException{
		// silently ignored
	}

	/**{@inheritDoc}
	 * <p>setQueryTimeout.</p>
	 */
	public void setQueryTimeout(int seconds) throws SQLException {
		// This setter throws, unlike setMaxRows just above, which ignores its value. Code that
		// sets a timeout by default must catch the exception.
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public ResultSet executeQuery(String sql) throws SQLException {
		// Passing SQL text at execution time is refused, as with the other execute calls that take
		// text.
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void closeOnCompletion() throws SQLException {
		// The close-on-completion flag can be neither set nor queried.
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public boolean isCloseOnCompletion() throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public boolean isClosed() throws SQLException {
		// Code that checks isClosed before reusing a statement receives an exception rather than
		// false, so it must catch SQLException or rely on a subclass override.
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public boolean isPoolable() throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public boolean isWrapperFor(Class<?> x) throws SQLException {
		// Probing for a wrapped interface throws instead of answering, and unwrap below throws
		// too, so no underlying object can be reached through this base.
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setAsciiStream(int x1, InputStream x2) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setAsciiStream(int x1, InputStream x2, long x3) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setBinaryStream(int x1, InputStream x2) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setBinaryStream(int x1, InputStream x2, long x3) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setBlob(int x1, InputStream x2) throws SQLException {
		// Large objects cannot be bound in any form here, whether given as a Blob, an InputStream
		// or a Reader.
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setBlob(int x1, InputStream x2, long x3) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setCharacterStream(int x1, Reader x2) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setCharacterStream(int x1, Reader x2, long x3) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setClob(int x1, Reader x2) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setClob(int x1, Reader x2, long x3) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setNCharacterStream(int x1, Reader x2) throws SQLException {
		// Every national-character setter declared here throws, including setNString and the
		// setNClob forms, so Unicode-specific binding has to come from an override.
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setNCharacterStream(int x1, Reader x2, long x3) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setNClob(int x1, NClob x2) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setNClob(int x1, Reader x2) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setNClob(int x1, Reader x2, long x3) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setNString(int x1, String x2) throws SQLException {
		throw new SQLException("not supported");
	}


	/** {@inheritDoc} */
	public void setNull(int x1, int x2, String x3) throws SQLException {
		// This is the only setNull overload declared here, the one that takes a type name, and it
		// fails whatever type code or name it is given.
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setPoolable(boolean x) throws SQLException {
		// Pool hints throw in both directions, through isPoolable above and through this setter.
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setRowId(int x1, RowId x2) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setSQLXML(int x1, SQLXML x2) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public void setUnicodeStream(int x1, InputStream x2, int x3) throws SQLException {
		// The Unicode stream setter throws like the other stream forms, and its length argument is
		// never checked.
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public <T> T unwrap(Class<T> x) throws SQLException {
		// No class, including this type itself, can be unwrapped: every call ends in the
		// exception.
		throw new SQLException("not supported");
	}
}
