/*
 * Interface for a database session that builds statements from clause entries, runs them and holds
 * the results. It has adders for select, where, order by, group by, having, set, values and
 * placeholder entries, and execute methods for select, insert, update, delete and procedures. It
 * also has hasNext, next, previous and getRecord, alongside results held as a Vector of objects.
 * Connections are described either by user, password, URL and driver or by a JNDI resource name,
 * and transactions use setAutoCommit, commit and rollback. A StandardDialect and an id generator
 * strategy string are set through their own setters.
 */
package com.velvadex.dam.main;

import com.velvadex.dam.dialect.StandardDialect;
import com.velvadex.util.jdbc.JdbcUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

public interface TransactionManager {	

	/**
	 * Declared to throw Exception, so callers must catch or pass on any checked exception, not
	 * only SQLException.
	 */
	public Connection getConnection() throws Exception;
	
	public void addSelectClauseColumn(String column, String function);

	public void addWhereClauseColumn(String column, String type, Object value);
	
	/**
	 * The overloads add a join argument, and then a group argument, to the same column, type and
	 * value.
	 */
	public void addWhereClauseColumn(String column, String type, Object value, String join);
	
	public void addWhereClauseColumn(String column, String type, Object value, String join, String group);

	public void addOrderByClauseColumn(String column, String sort);

	public void addGroupByClauseColumn(String column);
	
	public void addHavingClauseColumn(String column);
	
	public void addSetClauseColumn(String column);

	public void addValuesClauseColumn(String column, Object object);
	
	public void addPlaceholder(Object column);
	
	public int executeSelect() throws Exception;
	
	public int executeInsert() throws Exception; 
	
	public int executeUpdate() throws Exception;

	public int executeDelete() throws Exception;

	public void executeProcedure() throws Exception;
	
	public boolean hasNext();
	
	public Object getRecord(int record) throws Exception;
	
	public Object next() throws Exception;
	
	public Object previous() throws Exception;
	
	/**
	 * Only setAutoCommit is narrowed to SQLException; commit and rollback declare Exception, and
	 * close declares nothing.
	 */
	public void setAutoCommit(boolean value) throws SQLException;
	
	public void commit() throws Exception;
	
	public void rollback() throws Exception;
	
	public void close();

	public void sort(String sortField, boolean sortAscending) throws Exception;
	
	public void reset();
	
	public JdbcUtil getJ();
	
	public void setJ(JdbcUtil j);

	
	// Standard JDBC TransactionManager methods
	public String getUserName();
	
	public void setUserName(String userName);
	
	public String getUserPassword();
	
	public void setUserPassword(String userPassword);
	
	public String getDatabaseUrl();

	public void setDatabaseUrl(String databaseUrl);
	
	public String getDatabaseDriver();

	public void setDatabaseDriver(String databaseDriver);
	
	public String getJndiResource();
	
	public void setJndiResource(String jndiResource);
	
	// Entity select management
	public Vector<Object> getResults();
	
	public void setResults(Vector<Object> results);
	
	public int getRecordPosition();
	
	public void setRecordPosition(int recordPosition);
	
	public int getInitialPosition();
	
	public void setInitialPosition(int initialPosition);
	
	public int getMaxRows();
	
	public void setMaxRows(int maxRows);
	
	public Object getEntity();

	public void setEntity(Object entity);
	
	public String getStatement();

	public void setStatement(String statement);

	public void setCheckSum(boolean checkSum); 

	public void setCountAllRecords(boolean countAllRecords);

	public int getAllRecordCount();

	/**
	 * Any String is accepted here; nothing in this interface restricts it to the
	 * IdGenerationStrategy constants.
	 */
	public void setIdGeneratorStrategy(String idGeneratorStrategy);

	public void setDialect(StandardDialect dialect);

	public void setIdGeneratorEntity(String idGeneratorEntity);

	/**
	 * Select entries are String arrays while where entries are Object arrays, so only where
	 * entries can carry non-string values.
	 */
	public ArrayList<String[]> getSelectClauseArgs();

	public void setSelectClauseArgs(ArrayList<String[]> selectClauseArgs);

	public ArrayList<Object[]> getWhereClauseArgs();
	
	public void setWhereClauseArgs(ArrayList<Object[]> whereClauseArgs);

	public ArrayList<String> getOrderByClauseArgs();

	public void setOrderByClauseArgs(ArrayList<String> orderByClauseArgs);

	public ArrayList<String> getGroupByClauseArgs();

	public void setGroupByClauseArgs(ArrayList<String> groupByClauseArgs);

	public ArrayList<String> getHavingClauseArgs();

	public void setHavingClauseArgs(ArrayList<String> havingClauseArgs);

	public ArrayList<String> getSetClauseArgs();

	public void setSetClauseArgs(ArrayList<String> setClauseArgs);

	public ArrayList<Object> getValuesClauseArgs();

	public void setValuesClauseArgs(ArrayList<Object> valuesClauseArgs);

	public ArrayList<Object> getPlaceholderArgs();

	public void setPlaceholderArgs(ArrayList<Object> placeholderArgs);

    public void setCache(boolean cache);

}
