/*
 * Builds and runs parameterised SQL INSERT statements for a Table bean over a JDBC connection.
 * Candidate columns come from the table's metadata list, or from caller-supplied name/value pairs.
 * A column is included only when its value is non-null and its string form is non-empty. A second
 * pass walks the same order with the same test, so each "?" receives one bound value. When at
 * least one row is inserted, an INSERTED notification is sent for the table; the raw-statement
 * overload simply delegates to Update.update.
 */
package com.velvadex.util.jdbc;

import com.velvadex.dam.util.bean.BeanHelper;
import com.velvadex.util.logger.Logging;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

public class Insert {
	/**
	 * Inserts the table's own non-empty property values and returns the JDBC update count.
	 */
	public static int insert(Table table, Connection conn, boolean schema) throws Exception {
		int rows = 0;
		// When schema is false the prefix stays empty and the object name is used unqualified;
		// otherwise the prefix is concatenated directly before the object name with nothing added
		// between them.
		String schemaName = "";
		if (schema) {
			schemaName = JdbcHelper.getSchema(table);
		}
		Map<String, Object> properties = BeanHelper.describeBean(table);
		String dbObjectName = (String)JdbcHelper.getMappingProperty(table, "MetaData", "DB_OBJECT");
		String[][] metadata = (String[][])JdbcHelper.invokeMetaDataMethod(table, "getMetadata");
		ArrayList<String> metadataArray = JdbcHelper.getMetadataArrayList(metadata);

		PreparedStatement ps = null;
		try {
			StringBuffer statement = new StringBuffer("");
			statement.append("INSERT INTO " + schemaName + dbObjectName);
			
			// Construct fields_clause and values_clause
			StringBuffer fields_clause = new StringBuffer("");
			StringBuffer values_clause = new StringBuffer("");
			for (int i = 0; i < metadataArray.size(); i++) {
				String name = metadataArray.get(i);
				// Null metadata entries and the "class" entry are skipped here and again in the
				// binding loop, so both passes see the same columns.
				if (name == null || name.equalsIgnoreCase("class")) continue;
				Object property_value = JdbcHelper.getMappingProperty(table, "", name.toLowerCase());
				// An empty string counts as absent, so the column is left out of the INSERT
				// entirely rather than written as an empty value.
				if (property_value != null && property_value.toString().length() > 0) {
					// A comma is added before every selected column except the first; with columns
					// a and b this yields "a,b" and "?,?".
					if (fields_clause.toString() == null || fields_clause.toString().length() <= 0) {
						// don't append comma first time!
					}
					else {
						fields_clause.append(",");
						values_clause.append(",");
					}
					fields_clause.append(name);
					values_clause.append("?");
				}
			}
			
			statement.append(" (" + fields_clause.toString() + ") VALUES (" + values_clause.toString() + ") ");
			
			// Any literal "[schema]" token left in the statement text is replaced with the same
			// schema prefix.
			String stmt = statement.toString().replaceAll("\\[schema\\]", schemaName);
			Logging.log("com.velvadex.util.jdbc", Level.FINE, Insert.class.getName() + ".insert()[80]: "
					+ stmt);
			ps = conn.prepareStatement(stmt);
			// JDBC parameter indexes start at 1; setHandleNullPs returns the index the next value
			// should use.
			int set = 1;
			Iterator<String> names = metadataArray.iterator();
			while (names.hasNext()) {
				String name = names.next().toLowerCase();
				if (name == null || name.equalsIgnoreCase("class")) continue;
				// Values here come from the describeBean map, while the clause pass read them
				// through getMappingProperty; both must select the same columns or the placeholder
				// count will not match.
				Object property_value = properties.get(name);
				if (property_value != null && property_value.toString().length() > 0) {
					Class<?> property_type = BeanHelper.getBeanPropertyType(table, name);
					String datatype = property_type.getName();
					set = JdbcHelper.setHandleNullPs(set, ps, datatype, property_value);
				}
			}
			rows = ps.executeUpdate();
			// A zero update count sends no notification.
			if (rows > 0) {
				JdbcHelper.notification(Constants.INSERTED, table);
			}
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			// Closing in finally releases the statement whether or not executeUpdate threw.
			if (ps != null) ps.close();
		}
		return rows;
	}
	
	/**
	 * Each fieldsValues row is expected to hold a column name at [0] and its value at [1]. Only
	 * names found in the metadata list by exact, case-sensitive match are used. A null or empty
	 * array falls back to the bean-driven behaviour of the first overload.
	 */
	public static int insert(Table table, Object[][] fieldsValues, 
			Connection conn, boolean schema) throws Exception {
		int rows = 0;
		String schemaName = "";
		if (schema) {
			schemaName = JdbcHelper.getSchema(table);
		}
		// The database product code is passed to setPs, which binds the explicit values.
		byte database = JdbcHelper.getDatabaseProduct(conn);
		String dbObjectName = (String)JdbcHelper.getMappingProperty(table, "MetaData", "DB_OBJECT");
		String[][] metadata = (String[][])JdbcHelper.invokeMetaDataMethod(table, "getMetadata");
		ArrayList<String> metadataArray = JdbcHelper.getMetadataArrayList(metadata);

		PreparedStatement ps = null;
		try {
			StringBuffer statement = new StringBuffer("");
			statement.append("INSERT INTO " + schemaName + dbObjectName);
			
			// Construct fields_clause and values_clause
			StringBuffer fields_clause = new StringBuffer("");
			StringBuffer values_clause = new StringBuffer("");
			
			if (fieldsValues != null && fieldsValues.length > 0) {
				for (int i = 0; i < fieldsValues.length; i++) {
					String name = (String)fieldsValues[i][0];
					Object property_value = fieldsValues[i][1];
					if (property_value != null	&& property_value.toString().length() > 0 
							&& metadataArray.contains(name)) {
						if (fields_clause.toString() == null || fields_clause.toString().length() <= 0) {
							// don't append comma first time!
						}
						else {
							fields_clause.append(",");
							values_clause.append(",");
						}
						fields_clause.append(name);
						values_clause.append("?");
					}
				}
			}
			else {
				for (int i = 0; i < metadataArray.size(); i++) {
					String name = metadataArray.get(i);
					if (name == null || name.equalsIgnoreCase("class")) continue;
					Object property_value = JdbcHelper.getMappingProperty(table, "", name.toLowerCase());
					if (property_value != null && property_value.toString().length() > 0) {
						if (fields_clause.toString() == null || fields_clause.toString().length() <= 0) {
							// don't append comma first time!
						}
						else {
							fields_clause.append(",");
							values_clause.append(",");
						}
						fields_clause.append(name);
						values_clause.append("?");
					}
				}			
			}
			
			statement.append(" (" + fields_clause.toString() + ") VALUES (" + values_clause.toString() + ") ");
			
			String stmt = statement.toString().replaceAll("\\[schema\\]", schemaName);
			Logging.log("com.velvadex.util.jdbc", Level.FINE, Insert.class.getName() + ".insert()[178]: "
					+ stmt);
			ps = conn.prepareStatement(stmt);
			int set = 1;
			
			if (fieldsValues != null && fieldsValues.length > 0) {
				for (int i = 0; i < fieldsValues.length; i++) {
					String name = (String)fieldsValues[i][0];
					Object property_value = fieldsValues[i][1];
					if (property_value != null
							&& property_value.toString().length() > 0
							&& metadataArray.contains(name)) {
						set = JdbcHelper.setPs(set, ps, property_value, database);
						// After binding, each inserted value is also written into the matching
						// bean property, so the table object reflects what was inserted.
						JdbcHelper.setTableProperty(property_value, name.toLowerCase(), table);
					}
				}
			}
			else {
				for (int i = 0; i < metadataArray.size(); i++) {
					String name = metadataArray.get(i).toLowerCase();
					if (name == null || name.equalsIgnoreCase("class")) continue;
					Object property_value = JdbcHelper.getMappingProperty(table, "", name);
					if (property_value != null && property_value.toString().length() > 0) {
						Class<?> property_type = BeanHelper.getBeanPropertyType(table, name);
						String datatype = property_type.getName();
						set = JdbcHelper.setHandleNullPs(set, ps, datatype, property_value);
					}
				}
			}
			rows = ps.executeUpdate();
			if (rows > 0) {
				JdbcHelper.notification(Constants.INSERTED, table);
			}
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			if (ps != null) ps.close();
		}
		return rows;
	}
	
	/**
	 * No statement building happens here; placeholders and schema handling are entirely
	 * Update.update's.
	 */
	public static int insert(String STATEMENT, Object[] PLACEHOLDER, Connection conn, boolean schema) 
	throws Exception {
		return Update.update(STATEMENT, PLACEHOLDER, conn, schema);
	}
}
