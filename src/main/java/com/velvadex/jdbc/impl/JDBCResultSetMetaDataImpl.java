package com.velvadex.jdbc.impl;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * <p>Implmentation class for the {@link java.sql.ResultSetMetaData} interface.
 * It is meant to be inherited by all the implementation classes that are JDBC specific
 * and provides blank implementations for all the methods so you only need to implement
 * the methods you are need with actual JDBC calls</p>
 *
 */

public abstract class JDBCResultSetMetaDataImpl implements ResultSetMetaData {

	/** {@inheritDoc} */
	public String getCatalogName(int x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public String getColumnClassName(int x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public int getColumnCount() throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public int getColumnDisplaySize(int x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public String getColumnLabel(int x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public String getColumnName(int x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public String getColumnTypeName(int x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public int getColumnType(int x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public int getPrecision(int x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public int getScale(int x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public String getSchemaName(int x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public String getTableName(int x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public boolean isAutoIncrement(int x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public boolean isCaseSensitive(int x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public boolean isCurrency(int x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public boolean isDefinitelyWritable(int x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public int isNullable(int x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public boolean isReadOnly(int x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public boolean isSearchable(int x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public boolean isSigned(int x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public boolean isWrapperFor(Class<?> x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public boolean isWritable(int x) throws SQLException {
		throw new SQLException("not supported");
	}

	/** {@inheritDoc} */
	public <T> T unwrap(Class<T> x) throws SQLException {
		throw new SQLException("not supported");
	}
}
