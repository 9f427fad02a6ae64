/*
 * Wraps a JdbcUtil instance behind the TransactionManager interface so that callers can describe a
 * query piece by piece and run it against a Table, View or Procedure entity. Callers set the
 * entity and optional connection settings, then append select, where, order by, group by, having,
 * set, values or placeholder items, then call an execute method. Each execute method first opens a
 * connection through getConnection if none is open. It then copies the accumulated lists into
 * arrays and picks a JdbcUtil call based on which lists and which raw statement are present.
 * Selected rows collect in a shared results vector that getRecord, next and previous walk,
 * fetching further pages on demand from maxRows and initialPosition. reset clears query state
 * between uses but keeps the JdbcUtil, which close releases.
 */
package com.velvadex.util.jdbc;

import com.velvadex.dam.dialect.StandardDialect;
import com.velvadex.dam.main.IdGenerationStrategy;
import com.velvadex.dam.main.TransactionManager;
import com.velvadex.dam.util.SortHelper;
import com.velvadex.dam.util.bean.BeanHelper;
import com.velvadex.jdbc.cache.CacheHelper;
import com.velvadex.jdbc.cache.CacheManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * JdbcUtilTransactionManager implements JdbcUtil-based database access.  It can do 
 * either CRUD (Create, Read, Update, Delete) transactions on Table and View entities
 * or execute stored procedures.
 */

public class JdbcUtilTransactionManager implements TransactionManager {
	
    /**
     * Null until getConnection builds one or setJ supplies it; close sets it back to null.
     */
    private JdbcUtil jdbcUtil;
    /**
     * If setDialect was never called, this is taken from jdbcUtil on the first getConnection; it
     * is used for connection properties and id generation.
     */
    private StandardDialect dialect;
    
    /**
     * Read by getConnection to choose which JdbcUtil constructor to call.
     */
    private String userName;
    private String userPassword;
    private String databaseUrl;
    private String databaseDriver;
    private String jndiResource;
    
    /**
     * Rows gathered by executeSelect, with paging appending to them; executeInsert also adds
     * inserted entities here.
     */
    private Vector<Object> results;
    /**
     * Index last requested through getRecord; next and previous move it by one.
     */
    private int recordPosition = 0;
    /**
     * Row offset passed to the JdbcUtil selects; while it is nonzero, executeSelect appends to
     * results instead of starting a new vector.
     */
    private int initialPosition = 0;
    /**
     * Row limit per fetch; 0 means unset, and getConnection replaces 0 with
     * JdbcHelper.getDefaultMaxRows when it creates a JdbcUtil.
     */
    private int maxRows = 0;
    /**
     * Set from selectAllRecordsCount when countAllRecords is on, and raised by executeInsert for
     * each inserted row.
     */
    private int allRecordCount = 0;
    
    private boolean countAllRecords = false;
    private Object entity;
    /**
     * Each entry is {column, function}.
     */
    private ArrayList<String[]> selectClauseArgs;
    /**
     * Each entry is {column, operator, value, opening, closing}.
     */
    private ArrayList<Object[]> whereClauseArgs;
    private ArrayList<String> orderByClauseArgs;
    private ArrayList<String> groupByClauseArgs;
    private ArrayList<String> havingClauseArgs;
    private ArrayList<String> setClauseArgs;
	/**
	 * When true, a full-entity executeUpdate asks jdbcUtil.checksum first and throws if it reports
	 * a difference.
	 */
	private boolean checkSum = false;
    /**
     * Holds Object[]{column, value} pairs under an Object element type; executeInsert casts each
     * back to Object[].
     */
    private ArrayList<Object> valuesClauseArgs;
	private ArrayList<Object> placeholderArgs;
	/**
	 * Raw SQL used in place of the built clauses; each execute method decides when it takes
	 * precedence.
	 */
	private String statement;
    /**
     * Compared case-insensitively with the IdGenerationStrategy SEQUENCE, TABLE, MAX and IDENTITY
     * constants.
     */
    private String idGeneratorStrategy;
    /**
     * When null or empty, executeInsert uses "SQ_" plus the entity's simple class name instead.
     */
    private String idGeneratorEntity;
    /**
     * When true, executeSelect calls CacheHelper.load for the entity class until CacheManager
     * holds an attribute under that class name.
     */
    private boolean cache;
    /**
     * Applied to jdbcUtil on every getConnection call; commit and rollback act only while jdbcUtil
     * reports auto-commit off.
     */
    private boolean autoCommit = true;

    
    public JdbcUtilTransactionManager() throws Exception {
    }

    /**
     * Keeps the current JdbcUtil while its connection is open; otherwise it builds a new one,
     * trying URL plus driver with credentials, then credentials alone, then a JNDI resource name,
     * then no arguments. Every call, including a reuse, reapplies autoCommit and the dialect's
     * connection properties. This holds for the calls executeInsert makes during id generation.
     */
    public Connection getConnection() throws Exception {
    	Connection connection = null;
		if (jdbcUtil == null || jdbcUtil.getConn() == null || jdbcUtil.getConn().isClosed()) {
			// All four settings must be non-null to take this branch; with only userName and
			// userPassword set, the second branch is used.
			if (this.userName != null && this.userPassword != null && this.databaseUrl != null && this.databaseDriver != null) {
	    		jdbcUtil = new JdbcUtil(this.userName, this.userPassword, this.databaseUrl, this.databaseDriver);
	    	} else if (this.userName != null && this.userPassword != null) {
	    		jdbcUtil = new JdbcUtil(this.userName, this.userPassword);
	    	} else if (this.jndiResource != null) {
	    		jdbcUtil = new JdbcUtil(this.jndiResource);
	    	} else {
	    		jdbcUtil = new JdbcUtil();
	    	}
			// Filled in only when a new JdbcUtil is built, so a maxRows set before connecting is
			// kept.
			if (maxRows == 0) {
				maxRows = JdbcHelper.getDefaultMaxRows();
			}
		}
		if (jdbcUtil != null) {
			connection = jdbcUtil.getConn();
			jdbcUtil.setAutoCommit(autoCommit);
			// A dialect given through setDialect wins over the one jdbcUtil reports.
			if (dialect == null) {
				dialect = jdbcUtil.getDialect();
			}
			if (dialect != null) {
				dialect.setConnectionProperties(connection);
			}
		}
    	return connection;
    }
    
    /**
     * The list is created lazily. A null list means no select item was ever added, and
     * executeSelect treats that differently from an empty list.
     */
    public void addSelectClauseColumn(String ColumnName, String ColumnFunction){
        if (selectClauseArgs == null) {
        	selectClauseArgs = new ArrayList<String[]>();
        }
        selectClauseArgs.add(new String[]{ColumnName,ColumnFunction});
    }

    /**
     * Short form with no opening or closing text around the condition.
     */
    public void addWhereClauseColumn(String ColumnName, String Operator, Object ColumnValue) {
    	
    	addWhereClauseColumn(ColumnName, Operator, ColumnValue, null, null);
    }

    public void addWhereClauseColumn(String ColumnName, String Operator, Object ColumnValue, String ClauseOpenning) {
    	
    	addWhereClauseColumn(ColumnName, Operator, ColumnValue, ClauseOpenning, null);
    }
    
    /**
     * For example, ("age", "=", "30>") is stored as {"age", ">=", "30", opening, closing}. The
     * caller's operator is discarded whenever a String value ends in either sign, only one
     * trailing sign is removed, and non-String values pass through unchanged.
     */
    public void addWhereClauseColumn(String ColumnName, String Operator, Object ColumnValue, String ClauseOpenning, String ClauseClosing) {
    
    	// A trailing "<" or ">" on a string value turns the comparison into "<=" or ">="
    	if (ColumnValue != null && ColumnValue instanceof String) {
    		String value = (String) ColumnValue;
			if(value.endsWith("<")){
				Operator = "<=";
				ColumnValue = value.substring(0, value.length() - 1);
			}else if(value.endsWith(">")){
				Operator = ">=";
				ColumnValue = value.substring(0, value.length() - 1);
    		}
    	}
        if (whereClauseArgs == null) {
        	whereClauseArgs = new ArrayList<Object[]>();
        }
        // executeSelect, executeUpdate and executeDelete pass each entry to JdbcUtil unchanged as
        // one where row in this slot order.
        whereClauseArgs.add(new Object[]{ColumnName, Operator, ColumnValue, ClauseOpenning, ClauseClosing });
    }
    
    public void addOrderByClauseColumn(String ColumnName, String SortRequest) {
        if (orderByClauseArgs == null) {
        	orderByClauseArgs = new ArrayList<String>();
        }
        // ("name", "DESC") gives "name DESC"; a null sort request stores the bare column name.
        orderByClauseArgs.add(ColumnName + (SortRequest != null ? " " + SortRequest : ""));
    }

    public void addGroupByClauseColumn(String ColumnName) {
        if (groupByClauseArgs == null) {
        	groupByClauseArgs = new ArrayList<String>();
        }
        groupByClauseArgs.add(ColumnName);
    }

    public void addHavingClauseColumn(String HavingCondition) {
        if (havingClauseArgs == null) {
        	havingClauseArgs = new ArrayList<String>();
        }
        havingClauseArgs.add(HavingCondition);
    }

    public void addSetClauseColumn(String ColumnName) {
        if (setClauseArgs == null) {
        	setClauseArgs = new ArrayList<String>();
        }
        setClauseArgs.add(ColumnName);
    }

    public void addValuesClauseColumn(String ColumnName, Object ColumnValue) {
        if (valuesClauseArgs == null) {
        	valuesClauseArgs = new ArrayList<Object>();
        }
        // Stored as an Object[] so that executeInsert can cast it back and overwrite the value
        // slot with a generated id.
        valuesClauseArgs.add(new Object[]{ColumnName,ColumnValue});
    }
    
    /**
     * Values keep their call order and become the positional parameters for statement.
     */
    public void addPlaceholder(Object PlaceholderValue) {
        if (placeholderArgs == null) {
        	placeholderArgs = new ArrayList<Object>();
        }
        placeholderArgs.add(PlaceholderValue);
    }

    /**
     * Returns the size of the whole results vector after the fetch. When initialPosition is
     * nonzero this includes earlier pages, not only the rows this call added.
     */
    public int executeSelect() throws Exception {
    	
    	int selectedRecords = 0;
    	
    	// Only Table and View entities can be selected; Procedure entities go through
    	// executeProcedure.
    	if (entity == null || (!(entity instanceof Table) && !(entity instanceof View))) {
			throw new Exception("JdbcUtilTransactionManager-001: Entity is null or is not a valid type");
        }
    	if (jdbcUtil == null || jdbcUtil.getConn() == null || jdbcUtil.getConn().isClosed()) {
			getConnection();
		}
	    if (cache && jdbcUtil != null && CacheManager.getAttribute(entity.getClass().getName()) == null) {
	    	if (entity instanceof Table) {
	    		CacheHelper.load((Table) entity, jdbcUtil, 5, false);
	    	} else if (entity instanceof View) {
	    		CacheHelper.load((View) entity, jdbcUtil, 5, false);
	    	}
    	}
        // A first page (initialPosition 0) starts a fresh vector; later pages are appended to the
        // rows already held.
        if (results == null || initialPosition == 0) {
        	results = new Vector<Object>();
        }
        if (maxRows > 0) {
	        jdbcUtil.setMaxRows(maxRows);
        }
        // Each clause list is copied into an array, or left null when the list is null or empty,
        // so that JdbcUtil receives no clause.
        String[][] select = null; 
	    if (selectClauseArgs != null && selectClauseArgs.size() > 0) {
	    	select = new String[selectClauseArgs.size()][];
	    	for (int i = 0; i < selectClauseArgs.size(); i++) {
	    		select[i] = selectClauseArgs.get(i);
	    	}
	    }
	    Object[][] where = null; 
	    if (whereClauseArgs != null && whereClauseArgs.size() > 0) {
	    	where = new Object[whereClauseArgs.size()][];
	    	for (int i = 0; i < whereClauseArgs.size(); i++) {
	    		where[i] = whereClauseArgs.get(i);
	    	}
	    }
        String[] orderby = null; 
	    if (orderByClauseArgs != null && orderByClauseArgs.size() > 0) {
	    	orderby = new String[orderByClauseArgs.size()];
	    	for (int i = 0; i < orderByClauseArgs.size(); i++) {
	    		orderby[i] = orderByClauseArgs.get(i);
	    	}
	    }
        String[] groupby = null; 
	    if (groupByClauseArgs != null && groupByClauseArgs.size() > 0) {
	    	groupby = new String[groupByClauseArgs.size()];
	    	for (int i = 0; i < groupByClauseArgs.size(); i++) {
	    		groupby[i] = groupByClauseArgs.get(i);
	    	}
	    }
        String[] having = null; 
	    if (havingClauseArgs != null && havingClauseArgs.size() > 0) {
	    	having = new String[havingClauseArgs.size()];
	    	for (int i = 0; i < havingClauseArgs.size(); i++) {
	    		having[i] = havingClauseArgs.get(i);
	    	}
	    }
	 	if (entity instanceof Table) {
			// The total is counted only for the first page, so fetching later pages does not
			// recount.
			if (countAllRecords && initialPosition == 0) { 
		    	allRecordCount = jdbcUtil.selectAllRecordsCount((Table) entity, where,  groupby,  having);
			}
		    // The statement and primary-key paths apply only while none of the five clause lists
		    // has been created; any added clause forces the built query.
		    if (selectClauseArgs == null && whereClauseArgs == null && orderByClauseArgs == null && groupByClauseArgs == null && havingClauseArgs == null) {
			    // A statement with placeholder args is bound positionally; without them, it runs
			    // as written.
			    if (statement != null && placeholderArgs != null) {
			    	Object[] array = new Object[placeholderArgs.size()];
				    for (int i = 0; i < placeholderArgs.size(); i++) {
			    		array[i] = placeholderArgs.get(i);
				    }
				    results.addAll(jdbcUtil.select((Table) entity, statement, array, initialPosition));
			    } else if (statement != null) {
				    results.addAll(jdbcUtil.select((Table) entity, statement, initialPosition));
			    } else {
			    	// Select by primary key only when every key property has a value
					boolean selectByPk = true;
					// Key properties are read under lowercased column names, so key "ID" is read
					// from property "id". An entity with no key or any null key value falls back
					// to the built query.
					String[] pk = JdbcHelper.getPk(entity);
					if (pk != null && pk.length > 0) {
						for (int i = 0; i < pk.length; i++) {
							String field = pk[i].toLowerCase();
							Object fieldValue = BeanHelper.retrievePropertyValue(field, entity);
							if (fieldValue == null) {
								selectByPk = false;
								break;
							}
						}
					} else {
						selectByPk = false;
					}
					if (selectByPk) {
		    			// A primary-key select returns a single object, which is added as one
		    			// element.
		    			results.addElement(jdbcUtil.select((Table) entity));
					} else {
				    	results.addAll(jdbcUtil.select((Table) entity, select, where, groupby, having, orderby, initialPosition));
					}
			    }
			} else {
		    	results.addAll(jdbcUtil.select((Table) entity, select, where, groupby, having, orderby, initialPosition));
		    }
	    } else if (entity instanceof View) {
		    if (selectClauseArgs == null && whereClauseArgs == null && orderByClauseArgs == null && groupByClauseArgs == null && havingClauseArgs == null) {
			    if (statement != null && placeholderArgs != null) {
			    	Object[] array = new Object[placeholderArgs.size()];
			    	for (int i = 0; i < placeholderArgs.size(); i++) {
			    		array[i] = placeholderArgs.get(i);
			    	}
			    	// Unlike the Table branch, these View statement selects pass no
			    	// initialPosition.
			    	results.addAll(jdbcUtil.select((View) entity, statement, array));
			     } else if (statement != null) {
			    	results.addAll(jdbcUtil.select((View) entity, statement, (Object[]) null));
			     } else {
			    	results.addAll(jdbcUtil.select((View) entity, select, where, groupby, having, orderby, initialPosition));
			     }
			} else {
		    	results.addAll(jdbcUtil.select((View) entity, select, where, groupby, having, orderby, initialPosition));
		    }
		}
		if (results != null) {
			selectedRecords = results.size();
		}
		return selectedRecords;
    }

    /**
     * Inserts a Table entity, or runs statement with placeholders when the entity is not a Table.
     * The values array built here is shared by id generation, the insert and the IDENTITY re-read,
     * so a generated id written into it reaches all three.
     */
    public int executeInsert() throws Exception {
    	
    	int insertedRecords = 0;
    	if (jdbcUtil == null || jdbcUtil.getConn() == null || jdbcUtil.getConn().isClosed()) {
			getConnection();
		}
    	Object[][] values = null;
    	if (entity != null && entity instanceof Table) {
		    if (valuesClauseArgs != null && valuesClauseArgs.size() > 0) {
		    	values = new Object[valuesClauseArgs.size()][];
		    	for (int i = 0; i < valuesClauseArgs.size(); i++) {
		    		values[i] = (Object[]) valuesClauseArgs.get(i);
		    	}
		    }
			// Generation before the insert needs a non-empty strategy, a primary key and a
			// dialect. IDENTITY matches none of the branches below, so seq stays 0 and nothing is
			// assigned before the insert.
			if (idGeneratorStrategy != null && idGeneratorStrategy.length() > 0) {
				String pk[] = JdbcHelper.getPk(entity);
				if (pk != null && pk.length > 0) {
	    			String schema = JdbcHelper.getSchema(entity);
	    			String sequence = null;
	    			int seq = 0;
	    			if (idGeneratorEntity != null && idGeneratorEntity.length() > 0) {
	    				sequence = idGeneratorEntity;
	    			} else {
	    				sequence = "SQ_" + entity.getClass().getSimpleName();
	    			}
	    			if (dialect != null) {
	    				if (idGeneratorStrategy.equalsIgnoreCase(IdGenerationStrategy.SEQUENCE)) {
	    					// getConnection reuses the open connection here and reapplies
	    					// autoCommit and the dialect properties.
	    					seq = dialect.sequenceNextValue(schema, sequence, getConnection());
	    				} else if (idGeneratorStrategy.equalsIgnoreCase(IdGenerationStrategy.TABLE)) {
	    					seq = dialect.tableNextValue(schema, sequence, getConnection());
	    				} else if (idGeneratorStrategy.equalsIgnoreCase(IdGenerationStrategy.MAX)) {
	    					// Every key column is passed with its current value, for example
	    					// [{"a", 7}, {"id", null}], and the entity's simple class name goes in
	    					// place of the sequence name.
	    					ArrayList<Object[]> fields = new ArrayList<Object[]>();
		    				for (int i = 0; i < pk.length; i++) {
		    					String field = pk[i].toLowerCase();
		    					Object fieldValue = BeanHelper.retrievePropertyValue(field, entity);
		    					fields.add(new Object[] { field, fieldValue });
		    				}
		    				seq = dialect.maxNextValue(schema, entity.getClass().getSimpleName(), fields, getConnection());
	    				}
	    				// A result of 0 or less leaves the entity and values untouched.
	    				if (seq > 0) {
	    					// The generated value goes into the last primary key column
	    					String id = pk[pk.length - 1];
	    					id = id.toLowerCase();
	    					Class<?> type = BeanHelper.getBeanPropertyType(entity, id);
	    					Object value = null;
	    					// seq is cast to the property's declared wrapper type, so a seq of 300
	    					// becomes 44 for a Byte property. Any other type, including
	    					// primitives, receives an Integer.
	    					if (type.getName().equals("java.lang.Byte")) {
	    						value = new Byte((byte) seq);
	    					} else if (type.getName().equals("java.lang.Short")) {
	    						value = new Short((short) seq);
	    					} else if (type.getName().equals("java.lang.Long")) {
	    						value = new Long(seq);
	    					} else {
	    						value = new Integer(seq);
	    					}
	    					BeanHelper.assignPropertyValue(id, entity, value);
	    					// When explicit values were given, the matching column (compared
	    					// ignoring case) also gets the generated value, because the insert
	    					// then uses values rather than the entity.
	    					if (values != null && values.length > 0) {
	    						for (int i = 0; i < values.length; i++) {
	    							String name = (String) values[i][0];
	    							if (name != null && name.equalsIgnoreCase(id)) {
	    								values[i][1] = value;
	    								break;
	    							}
	    						}
	    					}
	    				}
	    			}
	    		}
			}
		    if (values != null && values.length > 0) {
		    	insertedRecords = jdbcUtil.insert((Table) entity, values);
		    } else {
		    	insertedRecords = jdbcUtil.insert((Table) entity);
		    }
		    // The inserted entity joins results only if a select has already created that vector.
		    if (insertedRecords > 0 && results != null) {
		    	results.add(entity);
		    	allRecordCount += insertedRecords;
		    }
		} else {
			// The non-Table path needs both a statement and placeholder args; otherwise it throws
			// the same error as an invalid entity.
			if (statement == null || placeholderArgs == null) {
				throw new Exception("JdbcUtilTransactionManager-001: Entity is null or is not a valid type");
			}
		    Object[] array = new Object[placeholderArgs.size()];
		    for (int i = 0; i < placeholderArgs.size(); i++) {
		    	array[i] = placeholderArgs.get(i);
		    }
		    insertedRecords = jdbcUtil.insert(statement, array);
		}
		// With IDENTITY, re-read the inserted row to pick up the generated key
		if (insertedRecords == 1 && idGeneratorStrategy != null && idGeneratorStrategy.equalsIgnoreCase(IdGenerationStrategy.IDENTITY)) {
 			Object newEntity = null;
			String[] pk = JdbcHelper.getPk(entity);
			// Each inserted value is matched with "=", so values {{"name", "x"}} give {{"name",
			// "=", "x"}}. Without explicit values, every property from describeBean is matched.
			// The last row of the result ordered by the primary key columns is copied into the
			// caller's entity.
			Object[][] where = null;
			if (values != null && values.length > 0) {
				where = new Object[values.length][3];
				for (int i = 0; i < values.length; i++) {
					where[i][0] = values[i][0];
					where[i][1] = "=";
					where[i][2] = values[i][1];
				}
			} else {
				Map<String, Object> properties = BeanHelper.describeBean(entity);
				if (properties != null && properties.size() > 0) {
					Iterator<String> keys = properties.keySet().iterator();
					where = new Object[properties.size()][3];
					int i = 0;
					while (keys.hasNext()) {
						String key = keys.next();
						where[i][0] = key;
						where[i][1] = "=";
						where[i][2] = properties.get(key);
						i++;
					}
				}
			}
			if (where != null) {
				String[] order = null;
				if (pk != null) {
					order = pk;
				}
				Vector<Object> entities = jdbcUtil.select((Table) entity, where, order);
				if (entities != null && entities.size() > 0) {
					newEntity = entities.get(entities.size() - 1);
				}
			}
			if (newEntity != null) {
				BeanHelper.copy(newEntity, entity);
			}
		}
		return insertedRecords;
    }

    /**
     * With statement and placeholders set, that statement runs first. If the entity is also a
     * Table, the entity update below runs as well and its count replaces the statement's. Without
     * a Table entity, the method throws unless the statement path already returned.
     */
    public int executeUpdate() throws Exception {
    	
    	int updatedRecords = 0;

    	if (jdbcUtil == null || jdbcUtil.getConn() == null || jdbcUtil.getConn().isClosed()) {
			getConnection();
		}
    	if (statement != null && placeholderArgs != null) {
		    Object[] array = new Object[placeholderArgs.size()];
		    for (int i = 0; i < placeholderArgs.size(); i++) {
		    	array[i] = placeholderArgs.get(i);
		    }
		    updatedRecords = jdbcUtil.update(statement, array);
		    if (!(entity instanceof Table)) return updatedRecords;
		}
    	if (entity != null && entity instanceof Table) {
		    Object[][] where = null;
		    if (whereClauseArgs != null && whereClauseArgs.size() > 0) {
		    	where = new Object[whereClauseArgs.size()][];
		    	for (int i = 0; i < whereClauseArgs.size(); i++) {
		    		where[i] = whereClauseArgs.get(i);
		    	}
		    }
		    String[] set = null; 
		    if (setClauseArgs != null && setClauseArgs.size() > 0) {
		    	set = new String[setClauseArgs.size()];
		    	for (int i = 0; i < setClauseArgs.size(); i++) {
		    		set[i] = setClauseArgs.get(i);
		    	}
		    }
		    // Set columns with where rows update the matching rows. Set columns alone are passed
		    // with just the entity. With no set columns, the whole entity is updated.
		    if (set != null && where != null) {
		    	updatedRecords = jdbcUtil.update((Table) entity, set, where);
		    } else if (set != null) {
		    	updatedRecords = jdbcUtil.update((Table) entity, set);
		    } else {
		        // checksum is consulted only in the full-entity branch, never when set columns are
		        // given.
		        if (checkSum) {
		        	boolean isItTheSame = jdbcUtil.checksum((Table) entity);
		        	if (!isItTheSame) {
		        		throw new Exception("JdbcUtilTransactionManager-002: The entity has changed since last transaction.");
		        	}
		        }
		    	updatedRecords = jdbcUtil.update((Table) entity);
		    }
		    return updatedRecords;
		}
		throw new Exception("JdbcUtilTransactionManager-001: Entity is null or is not a valid type");
    }

    /**
     * Follows the same order as executeUpdate: a placeholder statement runs first, and for a Table
     * entity the entity delete then runs too and its count is returned.
     */
    public int executeDelete() throws Exception {
    	
    	int deletedRecords = 0;
		if (jdbcUtil == null || jdbcUtil.getConn() == null || jdbcUtil.getConn().isClosed()) {
			getConnection();
		}
    	if (statement != null && placeholderArgs != null) {
		    Object[] array = new Object[placeholderArgs.size()];
		    for (int i = 0; i < placeholderArgs.size(); i++) {
		    	array[i] = placeholderArgs.get(i);
		    }
		    deletedRecords = jdbcUtil.delete(statement, array);
		    if (!(entity instanceof Table)) return deletedRecords;
		}
    	if (entity != null && entity instanceof Table) {
		    Object[][] where = null;
		    if (whereClauseArgs != null && whereClauseArgs.size() > 0) {
		    	where = new Object[whereClauseArgs.size()][];
		    	for (int i = 0; i < whereClauseArgs.size(); i++) {
		    		where[i] = whereClauseArgs.get(i);
		    	}
		    }
		    // Without where rows, only the entity itself is handed to delete.
		    if (where != null) {
		    	deletedRecords = jdbcUtil.delete((Table) entity, where);
		    } else {
		    	deletedRecords = jdbcUtil.delete((Table) entity);
			}
		    return deletedRecords;
		}
		throw new Exception("JdbcUtilTransactionManager-001: Entity is null or is not a valid type");
    }

    /**
     * The entity field is replaced by the object jdbcUtil.execute returns, so callers read
     * procedure results through getEntity.
     */
    public void executeProcedure() throws Exception {
    	
    	if (entity == null || !(entity instanceof Procedure)) {
			throw new Exception("JdbcUtilTransactionManager-001: Entity is null or is not a valid type");
		}
		if (jdbcUtil == null || jdbcUtil.getConn() == null || jdbcUtil.getConn().isClosed()) {
			getConnection();
		}
		entity = jdbcUtil.execute((Procedure) entity);
    }

    /**
     * True when a loaded record lies past recordPosition, or when the last fetch filled a whole
     * page (maxRows + initialPosition equals the size). For example, with maxRows 10,
     * initialPosition 0, 10 rows loaded and recordPosition 9, it returns true.
     */
    public boolean hasNext() {
    	
    	boolean result = false;
        if (results != null && (results.size() > recordPosition + 1
        		|| (maxRows > 0 && maxRows + initialPosition == results.size()))) {
			result = true;
        }
        return result;
    }

	/**
	 * recordPosition moves to the requested index even when nothing is returned, so next and
	 * previous continue from there. The method returns null for a negative index, a null results
	 * vector or an index past the loaded rows.
	 */
	public Object getRecord(int RecordPosition) throws Exception {
        Object object = null;
        this.recordPosition = RecordPosition;
		if (this.results != null) {
	        int resultsSize = results.size();
	        // Past the loaded page: fetch the following rows up to the requested position
	        if (this.recordPosition >= resultsSize && this.maxRows + this.initialPosition == resultsSize) {
		        int originalMaxRows = this.maxRows;
		        boolean originalCountAllRecords = this.countAllRecords;
		        // Switched off so the paging fetch cannot overwrite the stored total; it is
		        // restored afterwards.
		        this.countAllRecords = false;
		        this.initialPosition += this.maxRows;
		        this.maxRows = this.recordPosition - this.initialPosition + this.maxRows;
		        this.executeSelect();
		        if (results != null) {
    		        resultsSize = results.size();
		        } else {
		        	resultsSize = 0;
		        }
		        // maxRows and countAllRecords return to the caller's values, while initialPosition
		        // is left at the requested index.
		        this.maxRows = originalMaxRows;
		        this.initialPosition = this.recordPosition;
		        this.countAllRecords = originalCountAllRecords;
	        }
	        if (resultsSize > this.recordPosition && this.recordPosition >= 0) {
	            object = this.results.elementAt(this.recordPosition);
	        }
        }
        return object;
    }

    public Object next() throws Exception {
        return getRecord(this.recordPosition + 1);
    }

    public Object previous() throws Exception {
        return getRecord(this.recordPosition - 1);
    }
    
    /**
     * Stored so that a JdbcUtil created later by getConnection gets the same mode; applied at once
     * to an existing one.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
    	this.autoCommit = autoCommit;
    	if (jdbcUtil != null) {
    		jdbcUtil.setAutoCommit(autoCommit);
    	}
    }

    public void commit() throws Exception {
    	
		if (jdbcUtil != null && !jdbcUtil.getAutoCommit()) {
			jdbcUtil.commit();
		}
    }

    public void rollback() throws Exception {
    	
		if (jdbcUtil != null && !jdbcUtil.getAutoCommit()) {
			jdbcUtil.rollback();
		}
    }
    
    /**
     * After close, the next execute method builds a new JdbcUtil through getConnection from the
     * same settings.
     */
    public void close() {
    	
		if (jdbcUtil != null) {
			jdbcUtil.close();
			jdbcUtil = null;
		}
    }

    /**
     * SortHelper receives the negated flag, so AscendingOrder true passes false; the returned
     * vector replaces results.
     */
    public void sort(String IndexColumn, boolean AscendingOrder) throws Exception {
    	
        results = SortHelper.execute(results, IndexColumn, !AscendingOrder);
    }

    /**
     * Clears query, paging and result state for the next operation. Connection settings, dialect,
     * jdbcUtil, autoCommit, cache and id generation settings are left as they are.
     */
    public void reset() {
    	
        results = null;
        recordPosition = 0;
        initialPosition = 0;
        maxRows = 0;
        allRecordCount = 0;
        countAllRecords = false;
   		checkSum = false;
        entity = null;
        selectClauseArgs = null;
        whereClauseArgs = null;
        orderByClauseArgs = null;
        groupByClauseArgs = null;
        havingClauseArgs = null;
        setClauseArgs = null;
        valuesClauseArgs = null;
		placeholderArgs = null;
		statement = null;
    }

	public JdbcUtil getJ() {
		return jdbcUtil;
	}

	/**
	 * A JdbcUtil given here is used by the execute methods as long as its connection is open;
	 * otherwise getConnection replaces it.
	 */
	public void setJ(JdbcUtil jdbcUtil) {
		this.jdbcUtil = jdbcUtil;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getDatabaseUrl() {
		return databaseUrl;
	}

	public void setDatabaseUrl(String databaseUrl) {
		this.databaseUrl = databaseUrl;
	}

	public String getDatabaseDriver() {
		return databaseDriver;
	}

	public void setDatabaseDriver(String databaseDriver) {
		this.databaseDriver = databaseDriver;
	}

	public String getJndiResource() {
		return jndiResource;
	}

	public void setJndiResource(String jndiResource) {
		this.jndiResource = jndiResource;
	}

	public Vector<Object> getResults() {
		return results;
	}

	public void setResults(Vector<Object> results) {
		this.results = results;
	}

	public int getRecordPosition() {
		return recordPosition;
	}

	public void setRecordPosition(int recordPosition) {
		this.recordPosition = recordPosition;
	}

	public int getInitialPosition() {
		return initialPosition;
	}

	public void setInitialPosition(int initialPosition) {
		this.initialPosition = initialPosition;
	}

	public int getMaxRows() {
		return maxRows;
	}

	/**
	 * A value set before connecting survives getConnection, which only fills in the default while
	 * this is 0.
	 */
	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	public Object getEntity() {
		return entity;
	}

	public void setEntity(Object entity) {
		this.entity = entity;
	}

	public String getStatement() {
		return statement;
	}

	public void setStatement(String statement) {
		this.statement = statement;
	}

	public void setCheckSum(boolean checkSum) {
		this.checkSum = checkSum;
	}

	public void setCountAllRecords(boolean countAllRecords) {
		this.countAllRecords = countAllRecords;
	}

	/**
	 * Returns the loaded result size whenever allRecordCount is 0. For example, after loading 25
	 * rows without countAllRecords it returns 25.
	 */
	public int getAllRecordCount() {
		if (allRecordCount == 0 && results != null) {
			return results.size();
		} else {
			return allRecordCount;
		}
	}

	/**
	 * Read by executeInsert both before and after the insert; reset leaves it set.
	 */
	public void setIdGeneratorStrategy(String idGenerator) {
		this.idGeneratorStrategy = idGenerator;
	}

	public void setDialect(StandardDialect dialect) {
		this.dialect = dialect;
	}
	
	public void setIdGeneratorEntity(String idGeneratorEntity) {
		this.idGeneratorEntity = idGeneratorEntity;
	}

	public ArrayList<String[]> getSelectClauseArgs() {
		return selectClauseArgs;
	}

	public void setSelectClauseArgs(ArrayList<String[]> selectClauseArgs) {
		this.selectClauseArgs = selectClauseArgs;
	}

	public ArrayList<Object[]> getWhereClauseArgs() {
		return whereClauseArgs;
	}

	/**
	 * Entries must follow the five-slot layout that addWhereClauseColumn builds, because each one
	 * is passed on as a where row.
	 */
	public void setWhereClauseArgs(ArrayList<Object[]> whereClauseArgs) {
		this.whereClauseArgs = whereClauseArgs;
	}

	public ArrayList<String> getOrderByClauseArgs() {
		return orderByClauseArgs;
	}

	public void setOrderByClauseArgs(ArrayList<String> orderByClauseArgs) {
		this.orderByClauseArgs = orderByClauseArgs;
	}

	public ArrayList<String> getGroupByClauseArgs() {
		return groupByClauseArgs;
	}

	public void setGroupByClauseArgs(ArrayList<String> groupByClauseArgs) {
		this.groupByClauseArgs = groupByClauseArgs;
	}

	public ArrayList<String> getHavingClauseArgs() {
		return havingClauseArgs;
	}

	public void setHavingClauseArgs(ArrayList<String> havingClauseArgs) {
		this.havingClauseArgs = havingClauseArgs;
	}

	public ArrayList<String> getSetClauseArgs() {
		return setClauseArgs;
	}

	public void setSetClauseArgs(ArrayList<String> setClauseArgs) {
		this.setClauseArgs = setClauseArgs;
	}

	public ArrayList<Object> getValuesClauseArgs() {
		return valuesClauseArgs;
	}

	/**
	 * Entries must be Object[]{column, value}, because executeInsert casts each one and may
	 * overwrite slot 1 with a generated id.
	 */
	public void setValuesClauseArgs(ArrayList<Object> valuesClauseArgs) {
		this.valuesClauseArgs = valuesClauseArgs;
	}

	public ArrayList<Object> getPlaceholderArgs() {
		return placeholderArgs;
	}

	/**
	 * Entries are bound positionally to statement in list order.
	 */
	public void setPlaceholderArgs(ArrayList<Object> placeholderArgs) {
		this.placeholderArgs = placeholderArgs;
	}

	/**
	 * Takes effect on the next executeSelect, which loads the class only if CacheManager has
	 * nothing under its name.
	 */
	public void setCache(boolean cache) {
		this.cache = cache;
	}

}
