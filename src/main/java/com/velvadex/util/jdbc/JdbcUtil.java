package com.velvadex.util.jdbc;

import com.velvadex.dam.dialect.StandardDialect;
import com.velvadex.dam.util.EnvironmentVariables;
import com.velvadex.util.logger.Logging;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * This class provides the APIs for the data access to database.
 */
public class JdbcUtil {
	//Database connection
	private Connection conn = null;
	//to allow to use of the schema for the database table
	private boolean schema = false;
	//Context for the J2ee server operations
	private InitialContext initCtx;
	//Defalut database name within the J2ee server under JNDI/java/<database> node from which the database connection needs to be created
	private static String defaultDatabase;
	//Data source name based on which database connection needs to be created
	private DataSource ds;
	//maximum Rows for the select queries output
	private int maxRows;
	//Dialect instance wrt underlying database
	private StandardDialect dialect;
	//Default dialect name
	private static String defaultDialect;

	/**
	 * This method creates the default database connection.
	 * The default database connection is established using JNDI resource /egen/DefaultDatabase.
	 * The /egen/DefaultDatabase JNDI resource must be defined in J2EE server.
	 *
	 * @throws Exception
	 */
	public JdbcUtil() throws Exception {
		// The default resource name is resolved first, then the connection is opened as for an
		// explicit JNDI resource.
		this( findDefaultDataSource() );
	}
	
	private static String findDefaultDataSource() throws Exception {
		String defaultDataSource = "";
		try {
			// Lookup up the default data source
			InitialContext initCtx = new InitialContext();
			// First check if the data source is in the user's environment
			Hashtable h = initCtx.getEnvironment();
			if ( h != null ){
				// The key is the data source prefix plus the hash code of the current thread, so
				// an entry added to the environment for another thread is not seen here.
				String _defaultDataSource = (String)h.get( Constants.DATASOURCE  + Thread.currentThread().hashCode());
				if ( _defaultDataSource != null ){
					defaultDataSource= _defaultDataSource;
				}
			}
			// An empty name means no per-thread entry was found, and the server-wide default is
			// used.
			if ( defaultDataSource == null || defaultDataSource.length() == 0 ){
				defaultDataSource = (String)initCtx.lookup( EnvironmentVariables.ENV_JNDI_PREFIX + "/egen/DefaultDatabase");
			}
		} catch (Exception e) {
			// The exception is only logged at INFO and rethrown unchanged. Callers still see the
			// original lookup failure.
			Logging.log("com.velvadex.util.jdbc", Level.INFO, JdbcHelper.class.getName() + ".findDefaultDataSource()");
			throw e;
		}
		return defaultDataSource;
	}
	
	/**
	 * This method creates the database connection from the given data source.
	 * The database resource must be defined in J2EE server.
	 *
	 * @param JndiResource database resource name, this is J2EE server resource so can be database name,
	 * 					   or user defined resource name. 
	 * 
	 * @throws Exception
	 */
	public JdbcUtil(String JndiResource) throws Exception {
		if ( initCtx == null ){
			initCtx = new InitialContext();
		}
		String alternateDatabase = JndiResource;
		if ( alternateDatabase == null || alternateDatabase.length() == 0 ){
			// An empty or null name falls back to the configured default database name.
			alternateDatabase = (String)initCtx.lookup( EnvironmentVariables.ENV_JNDI_PREFIX + "/egen/DefaultDatabase");
		}
		
		// Data sources are looked up under JNDI_PREFIX, while configured names are read under
		// ENV_JNDI_PREFIX. The name found there is appended to the data source prefix.
		DataSource alternateDs = (DataSource) initCtx.lookup( EnvironmentVariables.JNDI_PREFIX + "/" + alternateDatabase);
		// If getConnection throws, there is nothing to close. Each later step is inside the try,
		// so the connection is closed if it fails.
		this.conn = alternateDs.getConnection();
		try {
			//sets the database UDT name(Schema/Database)
			checkSchema();
			//assigns the dialect
			assignDialect();
		} catch (Exception e) {
			// close() rolls back open work and nulls conn before the original exception is
			// rethrown.
			close();
			throw e;
		}
	}
	
	/**
	 * This method creates the default databse connection.
	 * The default database resource jndi must be defined in J2EE server.
	 *
	 * @param User		Default user user name
	 * @param Password	Default user password
	 * 
	 * @throws Exception
	 */
	public JdbcUtil(String User, String Password) throws Exception {
		// Only null is rejected. Empty strings pass on to the driver. This check runs before any
		// JNDI lookup.
		if (User != null && Password != null) {
			if ( initCtx == null ){
				initCtx = new InitialContext();
			}
			String databaseDriver = null;
			// defaultDatabase is static, so the name resolved by the first call is reused by every
			// later instance built this way, on any thread. A per-thread entry read by
			// findDefaultDataSource only counts on that first resolution.
			if ( defaultDatabase == null || defaultDatabase.length() == 0 ){
				defaultDatabase = findDefaultDataSource();
			}
			// This data source is read only for its driver class and URL. The connection itself
			// comes from DriverManager with the given user and password, not from the data source.
			ds = (DataSource) initCtx.lookup( EnvironmentVariables.JNDI_PREFIX + "/" + defaultDatabase);
			String url = null;
			Class<?> dsClass = ds.getClass();
			try	{
				// Lookup up for the data source parameter jdbcDriver
				Method getDriverClassName = dsClass.getMethod("getDriverClassName", (Class[]) null);
				if ( getDriverClassName != null ) {
					databaseDriver = (String)getDriverClassName.invoke(ds, (Object[]) null);
				}
			} catch (Exception e) {
				// A missing getter is only logged. The driver then comes from the JNDI entry
				// below.
				Logging.log("com.velvadex.util.jdbc", Level.INFO, JdbcUtil.class.getName() + ".JdbcUtil()[95]: No configuration for Driver Class Name");
			}
			try {
				// Lookup up the data source parameter jdbcUrl
				Method getUrl = dsClass.getMethod("getUrl", (Class[]) null);
				if ( getUrl != null ) {
					url = (String)getUrl.invoke(ds, (Object[]) null);
				}
			} catch (Exception e) {
				Logging.log("com.velvadex.util.jdbc", Level.INFO, JdbcUtil.class.getName() + ".JdbcUtil()[95]: No configuration for Connection URL");
			}
			if(databaseDriver == null || databaseDriver.length() == 0){
				// Lookup failures here are not caught, so the constructor fails before any
				// connection is opened.
				databaseDriver = (String)initCtx.lookup( EnvironmentVariables.ENV_JNDI_PREFIX + "/egen/DefaultDatabaseDriver");
			}
			if(url == null || url.length() == 0){
				url = (String)initCtx.lookup( EnvironmentVariables.ENV_JNDI_PREFIX + "/egen/DefaultDatabaseUrl");
			}
			//creates the connection
			connect(User, Password, url, databaseDriver);
		} else {
			// Raised when either user or password is null.
			throw new Exception ("Authorization Required");
		}
	}
	
	/**
	 * This method creates the database connection for the given user.
	 *
	 * @param User		User name
	 * @param Password	User password
	 * @param JndiResource resource name or database name
	 * 
	 * @throws Exception
	 */
	public JdbcUtil(String User, String Password, String JndiResource) throws Exception {
		if (User != null && Password != null) {
			if ( initCtx == null ){
				initCtx = new InitialContext();
			}
			// The same resource name is also used for the fallback environment entries below. For
			// example, resource "sales" falls back to "<prefix>/salesDriver" and
			// "<prefix>/salesUrl".
			DataSource new_ds = (DataSource) initCtx.lookup( EnvironmentVariables.JNDI_PREFIX + "/" + JndiResource);
			String databaseDriver = null;
			String url = null;
			Class<?> dsClass = new_ds.getClass();
			try	{
				// Lookup up for the data source parameter jdbcDriver
				Method getDriverClassName = dsClass.getMethod("getDriverClassName", (Class[]) null);
				if ( getDriverClassName != null ) {
					databaseDriver = (String)getDriverClassName.invoke(new_ds, (Object[]) null);
				}
			} catch (Exception e) {
				Logging.log("com.velvadex.util.jdbc", Level.INFO, JdbcUtil.class.getName() + ".JdbcUtil()[135]: No configuration for Driver Class Name.");
			}
			try	{
				// Lookup up the data source parameter jdbcUrl
				Method getUrl = dsClass.getMethod("getUrl", (Class[]) null);
				if ( getUrl != null ) {
					url = (String)getUrl.invoke(new_ds, (Object[]) null);
				}
			} catch (Exception e) {
				Logging.log("com.velvadex.util.jdbc", Level.INFO, JdbcUtil.class.getName() + ".JdbcUtil()[143]: No configuration for Connection URL.");
			}
			if(databaseDriver == null || databaseDriver.length() == 0){
				databaseDriver = (String)initCtx.lookup( EnvironmentVariables.ENV_JNDI_PREFIX + "/" + JndiResource + "Driver");
			}
			if(url == null || url.length() == 0){
				url = (String)initCtx.lookup( EnvironmentVariables.ENV_JNDI_PREFIX + "/" + JndiResource + "Url");
			}
			//creates the connection
			connect(User, Password, url, databaseDriver);
		} else {
			throw new Exception ("Authorization Required");
		}
	}
	
	/**
	 * This method creates the database connection for the given user.
	 *
	 * @param User					User name
	 * @param Password				User password
	 * @param ConnectionUrl			Database connection Url
	 * @param DatabaseDriver 		Database driver
	 * 
	 * @throws Exception
	 */
	public JdbcUtil(String User, String Password, String ConnectionUrl , String DatabaseDriver) throws Exception {
		//creates the connection
		connect(User, Password, ConnectionUrl, DatabaseDriver);
	}
	
	/**
	 * It creates the database connection and assigns the dialect.
	 * A connection opened before a step that fails is closed.
	 * 
	 * @param User 					User name
	 * @param Password 				User password 
	 * @param ConnectionUrl 		Database connection Url
	 * @param DatabaseDriver 		Database driver
	 * @throws Exception 
	 */
	private void connect(String User, String Password, String ConnectionUrl, String DatabaseDriver) throws Exception {
		// Whichever step fails, the connection opened so far is closed and the exception is passed
		// on.
		try {
			createConnection(User, Password, ConnectionUrl, DatabaseDriver);
			assignDialect();
		} catch (Exception e) {
			close();
			throw e;
		}
	}
	
	/**
	 * It creates the database connection using given database parameters.
	 * After the connection creation it checks for the condition of Database/Schema UDT
	 * using checkSchema() method.
	 * 
	 * @param User 					User name
	 * @param Password 				User password 
	 * @param ConnectionUrl 		Database connection Url
	 * @param DatabaseDriver 		Database driver
	 * @throws Exception 
	 */
	private void createConnection(String User,	String Password, String ConnectionUrl, String DatabaseDriver) throws Exception {
		if (User != null && Password != null) {
			// Loading the driver class runs its static initializer, which is where JDBC drivers
			// register with DriverManager. The instance created next is discarded.
			Class<?> driverClass = Class.forName(DatabaseDriver);
			driverClass.newInstance();
			this.conn = DriverManager.getConnection(ConnectionUrl , User , Password);
			//sets the database UDT name(Schema/Database)
			checkSchema();
		} else {
			throw new Exception ("Authorization Required");
		}
	}
	
	/**
	 * It closes the database connection. Work not committed is rolled back.
	 */
	public void close() {
		try {
			if ( conn != null ){
				try {
					// Open work is rolled back only in manual-commit mode. Auto-commit is then
					// restored so the connection is closed in its default mode.
					if ( !conn.getAutoCommit() ){
						conn.rollback();
						conn.setAutoCommit(true);
					}
				} finally {
					conn.close();
					conn = null;
				}
			}
		} catch (Exception e) {
			Logging.log("com.velvadex.util.jdbc", Level.INFO, JdbcUtil.class.getName() + ".JdbcUtil()", e);
		}
	}

	/**
	 * Selects the table data.
	 * 
	 * 
	 * @param TABLE
	 * @return Table	object containing first record valulues 
	 * @throws Exception
	 */
	public Table select(Table TABLE) throws Exception {
		// Returns the given object filled with the first matching record.
		return Select.select(this, TABLE, conn, schema);
	}
	
	/**
	 * Selects the table rows matching the given conditions, in the given order.
	 * 
	 * @param TABLE object
	 * @return selected rows as Vector
	 * @throws Exception
	 */
	public Vector<Object> select(Table TABLE, Object[][] WHERE, String[] ORDER) throws Exception {
		// Null SELECT, GROUP and HAVING are passed on to Select, and reading starts at the first
		// record (0).
		return select(TABLE, (String[][]) null, WHERE, null ,null, ORDER);
	}

	/**
	 * Selects the table data.
	 * 
	 * 
	 * @param TABLE
	 * @return StringBuilder	containing first record valulues in XML format
	 * @throws Exception
	 */
	public StringBuilder selectToXml(Table TABLE) throws Exception {
		return selectToXml(TABLE, (String[][]) null, (Object[][]) null, null, null, null);
	}
	public Vector<Object> select(Table TABLE, String[][] SELECT, Object[][] WHERE, String[] GROUP, String[] HAVING, String[] ORDER) throws Exception {
		// A firstRecord of 0 starts at the first row.
		return Select.select(this, TABLE, SELECT, WHERE, GROUP, HAVING, ORDER, conn, schema, 0);
	}
	public StringBuilder selectToXml(Table TABLE, String[][] SELECT, Object[][] WHERE, String[] GROUP, String[] HAVING, String[] ORDER) throws Exception {
		return Select.selectToXml(this, TABLE, SELECT, WHERE, GROUP, HAVING, ORDER , conn, schema);
	}
	public StringBuilder selectToXml(View VIEW, String[][] SELECT, Object[][] WHERE, String[] GROUP, String[] HAVING, String[] ORDER) throws Exception {
		return Select.selectToXml(this, VIEW, SELECT, WHERE, GROUP, HAVING, ORDER , conn, schema);
	}
	public StringBuilder selectToXml(View VIEW) throws Exception {
		return selectToXml(VIEW, (String[][]) null, (Object[][]) null, null, null, null);
	}
	public Vector<Object> select(View VIEW, String[][] SELECT, Object[][] WHERE, String[] GROUP, String[] HAVING, String[] ORDER) throws Exception {
		return Select.select(this, VIEW, SELECT, WHERE, GROUP, HAVING, ORDER , conn, schema, 0);
	}
	public Vector<Object> select(View VIEW, Object[][] WHERE, String[] ORDER) throws Exception {
		return select(VIEW, (String[][]) null, WHERE, null, null, ORDER);
	}
	public Vector<Object> select(Table TABLE , String QUERY, Object[][] WHERE) throws Exception {
		return Select.select(this, TABLE, QUERY, WHERE, conn, schema, 0);
	}
	public Vector<Object> select(Table TABLE , String QUERY) throws Exception {
		return Select.select(this, TABLE, QUERY, (Object[][]) null, conn, schema, 0);
	}
	public Vector<Object> select(Table TABLE , String QUERY, Object[] PLACEHOLDER) throws Exception {
		return Select.select(this, TABLE, QUERY, PLACEHOLDER, conn, schema, 0);
	}
	public ArrayList<Object> select(String QUERY, Object[] PLACEHOLDER) throws Exception {
		return Select.select(this, QUERY, PLACEHOLDER, conn, schema, 0);
	}
	public StringBuilder selectToXml(Table TABLE , String QUERY, Object[] PLACEHOLDER) throws Exception {
		return Select.selectToXml(this, TABLE, QUERY, PLACEHOLDER, conn, schema);
	}
	public Vector<Object> select(View VIEW, String QUERY, Object[] PLACEHOLDER) throws Exception {
		return Select.select(this, VIEW, QUERY, PLACEHOLDER, conn, schema, 0);
	}
	public StringBuilder selectToXml(View VIEW , String QUERY, Object[] PLACEHOLDER) throws Exception {
		return Select.selectToXml(this, VIEW, QUERY, PLACEHOLDER, conn, schema);
	}
	
	/**
	 * It returns total records count for the give condition of the table.
	 * 
	 * @param TABLE
	 * @param WHERE
	 * @param GROUP
	 * @param HAVING
	 * @return int total records.
	 * @throws Exception
	 */
	public int selectAllRecordsCount(Table TABLE, Object[][] WHERE, String[] GROUP, String[] HAVING) throws Exception {
		return Select.selectAllRecordsCount(this, TABLE, WHERE, GROUP, HAVING , conn, schema);
	}
	
	public Vector<Object> select(Table TABLE, String[][] SELECT, Object[][] WHERE, String[] GROUP, String[] HAVING, String[] ORDER, int firstRecord) throws Exception {
		// firstRecord gives the row to start from for paging, with 0 as the first row.
		return Select.select(this, TABLE, SELECT, WHERE, GROUP, HAVING, ORDER, conn, schema, firstRecord);
	}
	public Vector<Object> select(Table TABLE, Object[][] WHERE, String[] ORDER, int firstRecord) throws Exception {
		return select(TABLE, (String[][]) null, WHERE, null ,null, ORDER, firstRecord);
	}
	public Vector<Object> select(View VIEW, String[][] SELECT, Object[][] WHERE, String[] GROUP, String[] HAVING, String[] ORDER, int firstRecord) throws Exception {
		return Select.select(this, VIEW, SELECT, WHERE, GROUP, HAVING, ORDER , conn, schema, firstRecord);
	}
	public Vector<Object> select(Table TABLE , String QUERY, Object[][] WHERE, int firstRecord) throws Exception {
		return Select.select(this, TABLE, QUERY, WHERE, conn, schema, firstRecord);
	}
	public Vector<Object> select(Table TABLE , String QUERY, int firstRecord) throws Exception {
		return Select.select(this, TABLE, QUERY, (Object[][]) null, conn, schema, firstRecord);
	}
	public Vector<Object> select(Table TABLE , String QUERY, Object[] PLACEHOLDER, int firstRecord) throws Exception {
		return Select.select(this, TABLE, QUERY, PLACEHOLDER, conn, schema, firstRecord);
	}

	/**
	 * Inserts into the table.
	 * 
	 * 
	 * @param TABLE object
	 * @return int
	 * @throws Exception
	 */
	public int insert(Table TABLE) throws Exception {
		int rows = Insert.insert(TABLE, conn, schema);
		// The cache is refreshed only after the write succeeds. The raw-statement variants below
		// never refresh it.
		JdbcHelper.updateCache(TABLE, this);
		return rows;
	}

	public int insert(Table TABLE, Object[][] FIELDS_VALUES) throws Exception {
		int rows = Insert.insert(TABLE, FIELDS_VALUES, conn, schema);
		JdbcHelper.updateCache(TABLE, this);
		return rows;
	}

	public int insert(String STATEMENT, Object[] PLACEHOLDER) throws Exception {
		// No Table is known here, so JdbcHelper.updateCache is not called.
		return Insert.insert(STATEMENT, PLACEHOLDER, conn, schema);
	}
	
	/**
	 * update the table.
	 * 
	 * 
	 * @param TABLE object
	 * @return int
	 * @throws Exception
	 */
	public int update(Table TABLE) throws Exception {
		int updatedRows = Update.update(TABLE, conn, schema);
		JdbcHelper.updateCache(TABLE, this);
		return updatedRows;
	}
	public int update(Table TABLE, String[] SET) throws Exception {
		int updatedRows = Update.update(TABLE, SET, conn, schema);
		JdbcHelper.updateCache(TABLE, this);
		return updatedRows;
	}
	public int update(Table TABLE, Object[][] WHERE) throws Exception {
		int updatedRows = Update.update(TABLE, null, WHERE, conn, schema);
		JdbcHelper.updateCache(TABLE, this);
		return updatedRows;
	}
	public int update(Table TABLE, String[] SET, Object[][] WHERE) throws Exception {
		int updatedRows = Update.update(TABLE, SET, WHERE, conn, schema);
		JdbcHelper.updateCache(TABLE, this);
		return updatedRows;
	}
	public int update(String STATEMENT, Object[] PLACEHOLDER) throws Exception {
		// No Table is known here, so JdbcHelper.updateCache is not called.
		return Update.update(STATEMENT, PLACEHOLDER, conn, schema);
	}

	/**
	 * Checks for the modifications in the table.
	 * 
	 * 
	 * @param TABLE object
	 * @return TRUE/FALSE
	 * @throws Exception
	 */
	public boolean checksum(Table TABLE) throws Exception {
		return Update.checksum(TABLE, conn, schema);
	}
	
	/**
	 * delete the table.
	 * 
	 * 
	 * @param TABLE object
	 * @return int
	 * @throws Exception
	 */
	public int delete(Table TABLE) throws Exception {
		int deletedRows = Delete.delete(TABLE, conn, schema);
		JdbcHelper.updateCache(TABLE, this);
		return deletedRows;
	}
	
	public int delete(Table TABLE, Object[][] WHERE) throws Exception {
		int deletedRows = Delete.delete(TABLE, WHERE, conn, schema);
		JdbcHelper.updateCache(TABLE, this);
		return deletedRows;
	}
	
	public int delete(String STATEMENT, Object[] PLACEHOLDER) throws Exception {
		// No Table is known here, so JdbcHelper.updateCache is not called.
		return Delete.delete(STATEMENT, PLACEHOLDER, conn, schema);
	}
	
	/**
	 * execute the stored procedure.
	 * 
	 * 
	 * @param PROCEDURE object
	 * @return PROECDURE object
	 * @throws Exception
	 */
	public Procedure execute(Procedure PROCEDURE) throws Exception {
		return Execute.execute(PROCEDURE, conn, schema);	
	}
	
	/**
	 * returns the database connection. 
	 * 
	 * @return Connection
	 */
	public Connection getConn(){
		// Null once close() has run or a connection step has failed.
		return this.conn;
	}
	
	/**
	 * sets the auto commit flag for the database connection. 
	 * 
	 * @param isCommit
	 */
	public void setAutoCommit( boolean isCommit) throws SQLException {
		// conn is null after close(), so this and the other connection calls below throw
		// NullPointerException once the object is closed.
		this.conn.setAutoCommit(isCommit);
	}
	
	/**
	 * returns the auto commit flag for the database connection. 
	 * 
	 * @return auto commit flag
	 */
	public boolean getAutoCommit() throws SQLException {
		return this.conn.getAutoCommit();
	}
	
	/**
	 * commits the modifications for the database connection.
	 */
	public void commit() throws SQLException {
		this.conn.commit();
	}
	
	/**
	 * rollsback the modifications for the database connection.
	 */
	public void rollback() throws SQLException {
		this.conn.rollback();
	}
	
	/**
	 * Sets the save point on the database connection.
	 * 
	 * @return the save point, for a later rollback to it
	 */
	public Savepoint setSavePoint() throws SQLException {
		// JDBC rejects a savepoint while auto-commit is on, so setAutoCommit(false) must be called
		// first.
		return this.conn.setSavepoint();
	}


	/**
	 * This method finds out the type of connected database. It sets the schema variable with TRUE if the configured
	 * database UDT is "schema" or, without such configuration, if the connected database is ORACLE, DB2, or Caché.
	 * 
	 * @throws SQLException
	 */
	private void checkSchema() throws SQLException {
		String udt = null;
		try {
			// Lookup for the database UDT schema
			initCtx = new InitialContext();
			udt = (String) initCtx.lookup( EnvironmentVariables.ENV_JNDI_PREFIX + "/egen/DatabaseUDT");
		} catch (Exception e) {
			Logging.log("com.velvadex.util.jdbc", Level.FINEST, JdbcUtil.class.getName() + ".JdbcUtil()[451]: No configuration for Database UDT.");
		}
		// A configured UDT overrides product detection. Any value other than "schema" (any case)
		// means false, and an empty value counts as not configured.
		if ( udt != null && udt.length() > 0) {
			if ( udt.equalsIgnoreCase("schema") ){
				schema = true;
			}else{
				schema = false;
			}
		} else if (this.conn.getMetaData().getDatabaseProductName().toLowerCase().indexOf("oracle") != -1) {
			schema = true;
		} else if (this.conn.getMetaData().getDatabaseProductName().toLowerCase().indexOf("db2") != -1) {
			schema = true;
		} else if (this.conn.getMetaData().getDatabaseProductName().toLowerCase().indexOf("cache") != -1) {
			schema = true;
		} else if (this.conn.getMetaData().getDatabaseProductName().toLowerCase().indexOf("sql server") != -1 || this.conn.getMetaData().getDatabaseProductName().toLowerCase().indexOf("sqlserver") != -1) {
			schema = false;
		} else {
			schema = false;
		}
	}
	
	public boolean isSchema() {
		return schema;
	}

		
	public int getMaxRows() throws Exception {
		// Zero means unset, so the default is loaded on first use. setMaxRows(0) makes the next
		// call reload it.
		if ( maxRows == 0 ){
			maxRows = JdbcHelper.getDefaultMaxRows();
		}
		return maxRows;
	}

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	public StandardDialect getDialect() {
		return dialect;
	}

	/**
	 * @param dialect  the dialect to set
	 */
	public void setDialect(StandardDialect dialect) {
		this.dialect = dialect;
	}
	
	/**
	 * This method intializes the Dialect.
	 * @throws Exception 
	 */
	private void assignDialect() throws Exception  {
		// defaultDialect is static, so a configured dialect applies to every connection, whatever
		// its database. A failed lookup leaves it empty and is retried on the next call.
		if ( defaultDialect == null || defaultDialect.length() == 0 ){
			try {
				if ( initCtx == null ){
					initCtx = new InitialContext();
				}
				defaultDialect = (String)initCtx.lookup( EnvironmentVariables.ENV_JNDI_PREFIX + "/egen/DefaultDialect");
			} catch (Exception e) {
				Logging.log("com.velvadex.util.jdbc", Level.FINER, JdbcHelper.class.getName() + ".assingnDialect()[No defautl Dialect]");
			}
		}
		String dialectClass = null;
		// Without a configured dialect, the first substring match in this order picks the dialect.
		// Unknown products get StandardDialect.
		if ( defaultDialect != null && defaultDialect.length() != 0 ){
			dialectClass = defaultDialect;
		}else if ( conn.getMetaData().getDatabaseProductName().toLowerCase().indexOf("oracle") != -1) {
			dialectClass = com.velvadex.dam.dialect.OracleDialect.class.getName();
		} else if (conn.getMetaData().getDatabaseProductName().toLowerCase().indexOf("firebird") != -1) {
			dialectClass = com.velvadex.dam.dialect.FirebirdDialect.class.getName();
		} else if (conn.getMetaData().getDatabaseProductName().toLowerCase().indexOf("db2") != -1) {
			dialectClass = com.velvadex.dam.dialect.Db2Dialect.class.getName();
		} else if (conn.getMetaData().getDatabaseProductName().toLowerCase().indexOf("cache") != -1) {
			dialectClass = com.velvadex.dam.dialect.StandardDialect.class.getName();
		} else if (conn.getMetaData().getDatabaseProductName().toLowerCase().indexOf("sql server") != -1 || conn.getMetaData().getDatabaseProductName().toLowerCase().indexOf("sqlserver") != -1) {
			dialectClass = com.velvadex.dam.dialect.MSSqlServerDialect.class.getName();
		} else if (conn.getMetaData().getDatabaseProductName().toLowerCase().indexOf("postgresql") != -1) {
			dialectClass = com.velvadex.dam.dialect.PostgresDialect.class.getName();
		} else if (conn.getMetaData().getDatabaseProductName().toLowerCase().indexOf("mysql") != -1) {
			dialectClass = com.velvadex.dam.dialect.MySqlDialect.class.getName();
		} else {
			dialectClass = com.velvadex.dam.dialect.StandardDialect.class.getName();
		}
		// The class needs a public no-argument constructor. A configured class that is not a
		// StandardDialect fails here with ClassCastException, and the caller then closes the
		// connection.
		setDialect((StandardDialect)Class.forName(dialectClass).newInstance());
	}
}
