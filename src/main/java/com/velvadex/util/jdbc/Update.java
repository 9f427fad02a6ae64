package com.velvadex.util.jdbc;

import com.velvadex.dam.util.bean.BeanHelper;
import com.velvadex.util.logger.Logging;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/**
 * The utility class for SQL Update operations
 */
public class Update {
		
	/**
	 * Updates the <code>Table</code> object's DB_OBJECT in database.
	 * @param table <code>Table</code> object to update in database
	 * @param conn Database connection
	 * @param schema set to true to prepend mapped or default schema name to table/view name
	 * @return The row count for SQL Data Manipulation Language (DML) statements
	 * @throws Exception Database error
	 */	
	public static int update(Table table, Connection conn, boolean schema) throws Exception {
		// Builds an UPDATE of every mapped column except "class", keyed on the primary key columns
		// returned by getPk. For example, columns {NAME, AGE} with key {ID} give "UPDATE T SET
		// NAME = ?,AGE = ? WHERE ID = ?", bound at indexes 1, 2 and then 3.
		String schemaName = "";
		if(schema) {
			schemaName = JdbcHelper.getSchema(table);
		}
		String dbObjectName = 		(String)JdbcHelper.getMappingProperty(table, "MetaData", "DB_OBJECT");
		String[][] metadata = 		(String[][])JdbcHelper.invokeMetaDataMethod(table, "getMetadata");
		ArrayList<String> metadataArray = JdbcHelper.getMetadataArrayList(metadata);
		String[] PK = 				JdbcHelper.getPk(table);
		Map<String, Object> properties = BeanHelper.describeBean(table);
		PreparedStatement ps = null;
		int rows = 0;
		try {
			StringBuffer statement = new StringBuffer("");
			statement.append("UPDATE " + schemaName + dbObjectName);
			StringBuffer set_clause = new StringBuffer("");
			// The SET placeholders follow metadata order. The binding loop below must walk the
			// same list with the same "class" filter, or values land on the wrong columns.
			Iterator<String> metadataIte = metadataArray.iterator();
			while(metadataIte.hasNext()) {
				String itemMetadata = metadataIte.next();
				if(itemMetadata != null && !itemMetadata.equalsIgnoreCase("class")) {
					if(set_clause.toString() != null && set_clause.toString().length() != 0) {
						set_clause.append(",");
					}
					else {
						set_clause.append(" SET ");
					}
					set_clause.append(itemMetadata + " = ?");
				}
			}
			statement.append(set_clause.toString());
			StringBuffer where_clause = new StringBuffer("");
			where_clause.append(" WHERE ");
			for(int i=0; i<PK.length; i++) {
				if(i != 0) {
					where_clause.append(" AND ");
				}
				where_clause.append(PK[i] + " = ? ");
			}
			statement.append(where_clause.toString() + " ");        	

          	// Any "[schema]" token in the text is replaced by the schema name. When schema is
          	// false the name is empty, so the token is removed.
          	String stmt = statement.toString().replaceAll("\\[schema\\]", schemaName);
			Logging.log("com.velvadex.util.jdbc", Level.FINE, Update.class.getName() + ".update()[91]: " + stmt);

			ps = conn.prepareStatement(stmt);

			int set = 1;
			Iterator<String> names = metadataArray.iterator();
			while(names.hasNext()) {
				// Bean properties are looked up by lower-case name, so the metadata name is
				// lowered before the lookup.
				String name = names.next().toLowerCase();
				if(name != null && !name.equalsIgnoreCase("class")) {
					Object property_value = properties.get(name);
					Class<?> property_type = BeanHelper.getBeanPropertyType(table, name);
					String datatype = property_type.getName();
					// setHandleNullPs receives the current parameter index and returns the next
					// one, so the index stays in step across every call.
					set = JdbcHelper.setHandleNullPs(set, ps, datatype, property_value);
				}
			}
			// Key values are bound in PK array order so they match the WHERE clause. Property
			// names are matched to key names without regard to case.
			for(int i=0; i<PK.length; i++) {
				names = properties.keySet().iterator();
				while(names.hasNext()) {
					String name = names.next();
					if(name != null && !name.equalsIgnoreCase("class") && PK[i].equalsIgnoreCase(name)) {
						Object property_value = properties.get(name);
						Class<?> property_type = BeanHelper.getBeanPropertyType(table, name);
						String datatype = property_type.getName();
						set = JdbcHelper.setHandleNullPs(set, ps, datatype, property_value);
					}
				}
			}
			rows = ps.executeUpdate();
			// Listeners are notified only when at least one row changed.
			if(rows > 0) {
				JdbcHelper.notification(Constants.UPDATED, table);
			}
		}
		catch(Exception e) {
			throw e;
		}
		finally {
	       	if(ps != null) {
				ps.close();
			}
		}
		return rows;
	}
	
	/**
	 * Compares the <code>Table</code> object with database data to verify that it has not been changed.
	 * @param table <code>Table</code> object to perform checksum for
	 * @param conn Database connection
	 * @param schema set to true to prepend mapped or default schema name to table/view name
	 * @return true if object was not modified, false - otherwise
	 * @throws Exception Database error
	 */	
	public static boolean checksum(Table table, Connection conn, boolean schema) throws Exception {
		// Takes a text snapshot before reloading, so the two snapshots can be compared afterwards.
		String checksum1 = JdbcHelper.tableString(table);
		Class<?> dbObjectClass = table.getClass();
		String schemaName = "";
		if(schema) {
			schemaName = JdbcHelper.getSchema(table);
		}
		String dbObjectName = (String)JdbcHelper.getMappingProperty(table, "MetaData", "DB_OBJECT");
		String[][] metadata = (String[][])JdbcHelper.invokeMetaDataMethod(table, "getMetadata");
		ArrayList<String> metadataArray = JdbcHelper.getMetadataArrayList(metadata);
		String[] PK = JdbcHelper.getPk(table);
		Map<String, Object> properties = BeanHelper.describeBean(table);
		byte DATABASE = JdbcHelper.getDatabaseProduct(conn);
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "SELECT ";
			Iterator<String> names = metadataArray.iterator();
			String select = "";
			while(names.hasNext()) {
				String name = names.next();
				if(name != null && !name.equalsIgnoreCase("class")) {
					if(select != null && select.length() > 0) {
						select += ",";						
					}
					select += name;
				}
			}
			query += select;
			// When PK is empty no WHERE clause is added.
			query += " FROM " + schemaName + dbObjectName;
			String where = "";
			for(int i=0; i<PK.length; i++) {
				if(where != null && where.length() > 0) {
					where += " AND ";					
				}
				else {
					where += " WHERE ";
				}
				where += PK[i] + " = ? ";
			}
			if(where != null && where.length() > 0) {
				query += where;
			}
			
          	String stmt = query.replaceAll("\\[schema\\]", schemaName);
			ps = conn.prepareStatement(stmt);
			
			int set = 1;
			for(int i=0; i<PK.length; i++) {
				names = properties.keySet().iterator();
				while(names.hasNext()) {
					String name = names.next();
					if(name != null && !name.equalsIgnoreCase("class") && PK[i].equalsIgnoreCase(name)) {
						Object property_value = properties.get(name);
						Class<?> property_type = BeanHelper.getBeanPropertyType(table, name);
						String datatype = property_type.getName();
						set = JdbcHelper.setHandleNullPs(set, ps, datatype, property_value);
					}
				}
			}
			rs = ps.executeQuery();
			
			// Each returned row overwrites the object's properties through its setters, so the
			// caller's object ends up holding the database values. If no row is found, the object
			// is left as it was and the result is true.
			while (rs.next()) {
				names = properties.keySet().iterator();
				while(names.hasNext()) {
					String name = names.next();
					if(name != null && !name.equalsIgnoreCase("class")) {
						Class<?> property_type = BeanHelper.getBeanPropertyType(table, name);
						// The setter name comes from the property name with its first letter
						// upper-cased, for example "amount" becomes "setAmount". The setter must
						// take exactly the property's own type.
						String metodo = "set" + name.substring(0,1).toUpperCase() + name.substring(1,name.length());
						Class<?>[] parameter_types = {property_type};
						Object[] arguments = new Object[1];
						String datatype = property_type.getName();
						// Every non-class bean property is read from the result set by its
						// property name, not only the names listed in the metadata.
						arguments[0] = JdbcHelper.getRs(rs, datatype, name, DATABASE);
						dbObjectClass.getMethod(metodo,parameter_types).invoke(table, arguments);
					}
				}
			}
        }
		catch(Exception e) {
			throw e;
		}
		finally {
		    if (rs != null) {
		        rs.close();
		    }
		    if(ps != null) {
		    	ps.close();
		    }
		}
		// The second snapshot is taken after the statement and result set are closed. The result
		// is true only when the reloaded values give the same text as the first snapshot.
		String checksum2 = JdbcHelper.tableString(table);
		return checksum1.equals(checksum2);
	}
	
	/**
	 * Updates the set of <code>Table</code> object's columns in database.
	 * @param table <code>Table</code> object to update in database
	 * @param setColumns names of the columns to update
	 * @param conn Database connection
	 * @param schema set to true to prepend mapped or default schema name to table/view name
	 * @return The row count for SQL Data Manipulation Language (DML) statements
	 * @throws Exception Database error
	 */	
	public static int update(Table table, String[] setColumns, Connection conn, boolean schema) throws Exception {
		String schemaName = "";
		if(schema) {
			schemaName = JdbcHelper.getSchema(table);
		}
		String dbObjectName = (String)JdbcHelper.getMappingProperty(table, "MetaData", "DB_OBJECT");
		String[][] metadata = (String[][])JdbcHelper.invokeMetaDataMethod(table, "getMetadata");
		ArrayList<String> metadataArray = JdbcHelper.getMetadataArrayList(metadata);
		String[] PK = JdbcHelper.getPk(table);
		PreparedStatement ps = null;
		int rows = 0;
		try {
			StringBuffer statement = new StringBuffer("");
			statement.append("UPDATE " + schemaName + dbObjectName);
			Map<String, Object> properties = BeanHelper.describeBean(table);
			StringBuffer set_clause = new StringBuffer("");
			// Requested column names with no matching lower-case bean property are skipped. The
			// binding pass below applies the same test, so placeholder counts still match.
			if(setColumns != null && setColumns.length > 0) {
				for(int i=0; i<setColumns.length; i++) {
					String name = setColumns[i];
					if(properties.containsKey(name.toLowerCase())) {
						if(set_clause.toString() != null && set_clause.toString().length() != 0) {
							set_clause.append(",");
						}
						else {
							set_clause.append(" SET ");
						}
						set_clause.append(name + " = ?");
					}
				}
			}
			else {
				// Without a column list, only properties that are non-null and do not render as an
				// empty string are written. Null fields leave their database columns unchanged.
				Iterator<String> names = metadataArray.iterator();
				while(names.hasNext()) {
					String name = names.next();
					if(name != null && !name.equalsIgnoreCase("class")) {
						Object property_value = properties.get(name.toLowerCase());
						if(property_value != null && property_value.toString().length() > 0) {				
							if(set_clause.toString() != null && set_clause.toString().length() != 0) {
								set_clause.append(",");
							}
							else {
								set_clause.append(" SET ");
							}
							set_clause.append(name + " = ?");
						}	
					}
				}
			}
			statement.append(set_clause.toString());
			StringBuffer where_clause = new StringBuffer("");
			where_clause.append(" WHERE ");
			for(int i=0; i<PK.length; i++) {
				if(i != 0) {
					where_clause.append(" AND ");
				}
				where_clause.append(PK[i] + " = ? ");
			}
			statement.append(where_clause.toString() + " ");        	
	
          	String stmt = statement.toString().replaceAll("\\[schema\\]", schemaName);
			Logging.log("com.velvadex.util.jdbc", Level.FINE, Update.class.getName() + ".update()[298]: " + stmt);
	
			ps = conn.prepareStatement(stmt);
			
			int set = 1;
			if(setColumns != null && setColumns.length > 0) {
				for(int i=0; i<setColumns.length; i++) {
					String name = setColumns[i].toLowerCase();
					if(properties.containsKey(name)) {
						Object property_value = properties.get(name);
						Class<?> property_type = BeanHelper.getBeanPropertyType(table, name);
						String datatype = property_type.getName();
						set = JdbcHelper.setHandleNullPs(set, ps, datatype, property_value);
					}
				}
			}
			else {
				Iterator<String> names = metadataArray.iterator();
				while(names.hasNext()) {
					String name = names.next().toLowerCase();
					if(name != null && !name.equalsIgnoreCase("class")) {
						Object property_value = properties.get(name);
						// This repeats the exact non-null, non-empty test used when building the
						// SET clause. Both must change together.
						if(property_value != null && property_value.toString().length() > 0) {
							Class<?> property_type = BeanHelper.getBeanPropertyType(table, name);
							String datatype = property_type.getName();
							set = JdbcHelper.setHandleNullPs(set, ps, datatype, property_value);
						}
					}
				}
			}
			for(int i=0; i<PK.length; i++) {
				Iterator<String> names = properties.keySet().iterator();
				while(names.hasNext()) {
					String name = names.next();
					if(name != null && !name.equalsIgnoreCase("class") && PK[i].equalsIgnoreCase(name)) {
						Object property_value = properties.get(name);
						Class<?> property_type = BeanHelper.getBeanPropertyType(table, name);
						String datatype = property_type.getName();
						set = JdbcHelper.setHandleNullPs(set, ps, datatype, property_value);
					}
				}
			}
			rows = ps.executeUpdate();
			if(rows > 0) {
				JdbcHelper.notification(Constants.UPDATED, table);
			}
		}
		catch(Exception e) {
			throw e;
		}
		finally {
	       	if(ps != null) {
				ps.close();
			}
		}
		return rows;
	}

	/**
	 * Updates database DB_OBJECT in database with the set of <code>Table</code> object's columns and the key column values filtered by the user.
 	 * The <code>where</code> filter array format is:<br>
	 * {{table1.column1, operator1, table1.column1_value, conjunction1},{table1.column2, operator2, table1.column2_value, conjunction2}}
	 * @param table <code>Table</code> object to update in database
	 * @param setColumns names of the columns to update
	 * @param where table columns filters to apply
	 * @param conn Database connection
	 * @param schema set to true to prepend mapped or default schema name to table/view name
	 * @return The row count for SQL Data Manipulation Language (DML) statements
	 * @throws Exception Database error
	 */	
	public static int update(Table table, String setColumns[], Object where[][], Connection conn, boolean schema) throws Exception {
		String schemaName = "";
		if(schema) {
			schemaName = JdbcHelper.getSchema(table);
		}
		String dbObjectName = (String)JdbcHelper.getMappingProperty(table, "MetaData", "DB_OBJECT");
		String[][] metadata = (String[][])JdbcHelper.invokeMetaDataMethod(table, "getMetadata");
		ArrayList<String> metadataArray = JdbcHelper.getMetadataArrayList(metadata);
		String[] PK = JdbcHelper.getPk(table);
		byte DATABASE = JdbcHelper.getDatabaseProduct(conn);
		PreparedStatement ps = null;
		int rows = 0;
		try {
			StringBuffer statement = new StringBuffer("");
			statement.append("UPDATE " + schemaName + dbObjectName);
			Map<String, Object> properties = BeanHelper.describeBean(table);
			StringBuffer set_clause = new StringBuffer("");
			// The SET clause is built the same way as in the column-list overload above.
			if(setColumns != null && setColumns.length > 0) {
				for(int i=0; i<setColumns.length; i++) {
					String name = setColumns[i];
					if(properties.containsKey(name.toLowerCase())) {
						if(set_clause.toString() != null && set_clause.toString().length() != 0) {
							set_clause.append(",");
						}
						else {
							set_clause.append(" SET ");
						}
						set_clause.append(name + " = ?");
					}
				}
			}
			else {
				Iterator<String> names = metadataArray.iterator();
				while(names.hasNext()) {
					String name = names.next();
					if(name != null && !name.equalsIgnoreCase("class")) {
						Object property_value = properties.get(name.toLowerCase());
						if(property_value != null && property_value.toString().length() > 0) {				
							if(set_clause.toString() != null && set_clause.toString().length() != 0) {
								set_clause.append(",");
							}
							else {
								set_clause.append(" SET ");
							}
							set_clause.append(name + " = ?");
						}	
					}
				}
			}
			statement.append(set_clause.toString());
			StringBuffer where_clause = new StringBuffer("");
			// When where is null, or no filter row passes the checks, no WHERE clause is written
			// and the statement applies to every row of the object.
			if (where != null) {
				properties = BeanHelper.describeBean(table);
				for(int i = 0; i < where.length; i++) {
					// Each filter row needs at least three entries. The value "null" is only
					// accepted when the operator is "is".
					if (where[i][0] != null && where[i][0].toString().length() > 0 && // table.column name as first parameter in the filter
								where[i][1] != null && where[i][1].toString().length() > 0 && // operator(like, =, >, <, < >, in...) as second parameter in the filter
								where[i][2] != null &&  where[i][2].toString().length() > 0 &&  // table.column value as third parameter in the filter
								(where[i][1].toString().equalsIgnoreCase("is") || !where[i][2].toString().equals("null")) // continue if it is neither a null object nor the delimiter value is "null" unless the table.column is null filter is requested
								) {
						// The first accepted row opens the clause. Its index 3 is used only to add
						// an opening "(" when it contains one. For every later row, index 3 is
						// written before that row's condition, and "AND" is used when index 3 is
						// absent.
						if(where_clause.toString() != null && where_clause.toString().length() == 0) {
							where_clause.append(" WHERE ");
							if (where[i].length > 3 &&
								where[i][3] != null && where[i][3].toString().length() > 0 &&
								where[i][3].toString().indexOf("(") != -1
							) {
								where_clause.append(" ( ");
							}
						}
						else if (where[i].length > 3 &&
								where[i][3] != null && where[i][3].toString().length() > 0
								) {
							where_clause.append(" " + where[i][3] + " ");  // conjunction(and/or/in) operator to apply between the n filter parameter and the n+1
						}
						else {
							where_clause.append(" AND ");
						}

				        // String values starting with ":" are written directly into the SQL and
				        // take no placeholder. ":null" and ":notnull" become IS NULL and IS NOT
				        // NULL, and any other ":text" is written after the column with the colon
				        // removed.
				        String obj_str = null;
				        if (where[i][2] instanceof String) {
				        	obj_str = (String)where[i][2];
						}
				        if (where[i][2] instanceof String &&
				        		obj_str != null &&
				        		obj_str.equalsIgnoreCase(":null")
				        		) {
							where_clause.append(where[i][0] + " is null ");  // null filter to apply for the n filter parameter
				        }
				        else if (where[i][2] instanceof String &&
				        		obj_str != null &&
				        		obj_str.equalsIgnoreCase(":notnull")
				        		) {
							where_clause.append(where[i][0] + " is not null ");  // not null filter to apply for the n filter parameter
				        }
				        else if (where[i][2] instanceof String &&
				        		obj_str != null &&
				        		obj_str.startsWith(":")
				        		) {
							where_clause.append(where[i][0] + " " + obj_str.substring(1) );  // custom filter to apply for the n filter parameter
				        }
				        else {
							where_clause.append(where[i][0] + " " + where[i][1]);
							// The operator must be a String, or the cast fails.
							String operator = (String)where[i][1];
							if (where[i][2].toString().equals("null")) {
								where_clause.append(" null "); // column is null
							}
							else if (operator.indexOf("in") == -1 && operator.indexOf("IN") == -1) {
								where_clause.append(" ?");
							}
					        else {
								where_clause.append(JdbcHelper.getInClause(where[i][2])); // IN values
					        }
				        }
						// Index 4, when present, is written after this row's condition, for
						// example a closing ")".
						if (where[i].length > 4 &&
								where[i][4] != null && where[i][4].toString().length() > 0) {
							where_clause.append(" " + where[i][4] + " ");  // additional condition(and/or/in etc.) to apply for the end of the next filter parameter
						}
					}
				}
				statement.append(where_clause.toString() + " ");
			}
			
          	String stmt = statement.toString().replaceAll("\\[schema\\]", schemaName);
			Logging.log("com.velvadex.util.jdbc", Level.FINE, Update.class.getName() + ".update()[467]: " + stmt);
	
			ps = conn.prepareStatement(stmt);
			
			int set = 1;
			if(setColumns != null && setColumns.length > 0) {
				for(int i=0; i<setColumns.length; i++) {
					String name = setColumns[i].toLowerCase();
					if(properties.containsKey(name)) {
						Object property_value = properties.get(name);
						Class<?> property_type = BeanHelper.getBeanPropertyType(table, name);
						String datatype = property_type.getName();
						set = JdbcHelper.setHandleNullPs(set, ps, datatype, property_value);
					}
				}
			}
			else {
				Iterator<String> names = metadataArray.iterator();
				while(names.hasNext()) {
					String name = names.next().toLowerCase();
					if(name != null && !name.equalsIgnoreCase("class")) {
						if(!name.equalsIgnoreCase("class")) {
							Object property_value = properties.get(name);
							if(property_value != null && property_value.toString().length() > 0) {
								Class<?> property_type = BeanHelper.getBeanPropertyType(table, name);
								String datatype = property_type.getName();
								set = JdbcHelper.setHandleNullPs(set, ps, datatype, property_value);
							}
						}
					}
				}
			}
			// This pass must skip exactly the rows that got no placeholder above: rows with the
			// value "null", and String values starting with ":". Values are bound in filter order,
			// after the SET values.
			if(where != null) {
				for(int i = 0; i < where.length; i++) {
					if (where[i][0] != null && where[i][0].toString().length() > 0 && 
								where[i][1] != null && where[i][1].toString().length() > 0 && 
								where[i][2] != null && where[i][2].toString().length() > 0 &&
								!where[i][2].toString().equals("null")) {
						Object obj = where[i][2];
						String operator = (String)where[i][1];
						// The same "in"/"IN" substring test as the clause builder decides between
						// binding a single value and binding the IN list values.
						if (operator.indexOf("in") == -1 && operator.indexOf("IN") == -1) { // set value if not IN operator
					        String obj_str = null;
					        if (obj instanceof String) {
					        	obj_str = (String)where[i][2];
							}
				        	if (!(obj instanceof String) ||
				        				!obj_str.startsWith(":")
				        				) {
								set = JdbcHelper.setPs(set, ps, obj, DATABASE);
				        	}
						}
						else if (!(obj instanceof String) || !((String) obj).startsWith(":")) {
							set = JdbcHelper.setInPs(set, ps, obj); // IN values
						}
					}
				}
			}
			rows = ps.executeUpdate();
			if(rows > 0) {
				JdbcHelper.notification(Constants.UPDATED, table);
			}
		}
		catch(Exception e) {
			throw e;
		}
		finally {
	       	if(ps != null) {
				ps.close();
			}
		}
		return rows;
	}
	
	/**
	 * Updates database using the user defined SQL statement where columns represented with a question mark are passed in <code>PLACEHOLDER</code> array in the same order as they are in the statement.
	 * @param STATEMENT user defined SQL statement
	 * @param PLACEHOLDER value to be set for columns represented with a question mark
	 * @param conn Database connection
	 * @param schema set to true to prepend mapped or default schema name to table/view name
	 * @return The row count for SQL Data Manipulation Language (DML) statements
	 * @throws Exception Database error
	 */	
	public static int update(String STATEMENT, Object PLACEHOLDER[], Connection conn, boolean schema) throws Exception {
		// The database product is passed to setPs so values can be bound in the way that product
		// expects.
		byte DATABASE = JdbcHelper.getDatabaseProduct(conn);
		String schemaName = "";
		if(schema) {
			// There is no Table here, so the schema is looked up with null.
			schemaName = JdbcHelper.getSchema(null);
		}
		PreparedStatement ps = null;
		int rows = 0;
		try {
          	String stmt = STATEMENT.replaceAll("\\[schema\\]", schemaName);
			Logging.log("com.velvadex.util.jdbc", Level.FINE, Update.class.getName() + ".update()[555]: " + stmt);

			ps = conn.prepareStatement(stmt);
			
			int set = 1;
			// PLACEHOLDER values are bound in array order from index 1. A null array binds
			// nothing, and the statement must then contain no "?".
			if(PLACEHOLDER != null) {
				for(int i = 0; i < PLACEHOLDER.length; i++) {
					Object obj = PLACEHOLDER[i];
					set = JdbcHelper.setPs(set, ps, obj, DATABASE);
				}
			}
			// Unlike the Table overloads, this overload sends no notification.
			rows = ps.executeUpdate();
		}
		catch(Exception e) {
			throw e;
		}
		finally {
	       	if(ps != null) {
				ps.close();
			}
		}
		return rows;
	}	
}
