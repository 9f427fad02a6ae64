/*
 * Builds and runs SQL DELETE statements against the database object mapped to a table bean. One
 * form deletes by primary key, taking the key values from the bean's properties. Another form
 * builds its condition from rows of a where array. A third passes a ready statement to
 * Update.update. The first two forms write the SQL text, prepare it, bind values in the order
 * their placeholders appear, execute, send a DELETED notification when at least one row went away,
 * and close the statement in finally.
 */
package com.velvadex.util.jdbc;

import com.velvadex.dam.util.bean.BeanHelper;
import com.velvadex.util.logger.Logging;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

public class Delete {

	/* delete prepared statement by primary key

	 */
	public static int delete(Table table, Connection conn, boolean schema)
				throws Exception {

		int rows = 0;

		// schemaName stays empty unless schema is true, which leaves the table unqualified;
		// whatever getSchema returns is joined to the table name with no separator added here.
		String schemaName = "";
		if (schema)
			schemaName = JdbcHelper.getSchema(table);
		String tableName = (String) JdbcHelper.getMappingProperty(table, "MetaData", "DB_OBJECT");
		// pk holds the key column names; the binding loop below matches them case-insensitively
		// against bean property names, so a key column binds only if a property has the same name.
		String[] pk = JdbcHelper.getPk(table);
		PreparedStatement ps = null;

		try {
			StringBuffer statement = new StringBuffer("");
			statement.append("DELETE FROM " + schemaName+tableName);
			Map<String, Object> properties = BeanHelper.describeBean(table);
			statement.append(" WHERE ");

			// Each key column adds "col = ? ", joined by AND; for example, pk {"A","B"} gives "
			// WHERE A = ?  AND B = ? ".
			for (int i = 0; i < pk.length; i++) {
				if (i!=0)
					statement.append(" AND ");
				statement.append(pk[i]+" = ? ");
			}

			// Any literal "[schema]" token in the built text, such as one in the mapped table
			// name, is replaced by the same schema prefix.
			String stmt = statement.toString().replaceAll("\\[schema\\]",schemaName);

			Logging.log("com.velvadex.util.jdbc",Level.FINE, Delete.class.getName() + ".delete()[67]: " + stmt);

			ps = conn.prepareStatement(stmt);
			int set = 1;

			// The outer loop runs in pk order, not map order, so the i-th placeholder receives the
			// i-th key's value; setHandleNullPs returns the next free index. A key with no
			// matching property binds nothing, and two properties matching one key
			// case-insensitively bind twice.
			for (int i = 0; i < pk.length; i++) {

				Iterator<String> names = properties.keySet().iterator();
				while (names.hasNext()) {
					String name = names.next();
					if (name == null)
						continue;
					if (name.equalsIgnoreCase("class"))
						continue;

					if (!pk[i].equalsIgnoreCase(name))
						continue;
					Object property_value = properties.get(name);
					Class<?> property_type = BeanHelper.getBeanPropertyType(table, name);
					String datatype = property_type.getName();

					set = JdbcHelper.setHandleNullPs(
					set, ps, datatype, property_value);

				}
			}

			// rows is the update count, and the notification fires only when it is positive.
			rows = ps.executeUpdate();
			if (rows > 0)
				JdbcHelper.notification(Constants.DELETED, table);

		} catch (Exception e) {
			// The exception is rethrown unchanged; the finally block still closes the prepared
			// statement.
			throw e;

		} finally {
			if (ps!=null)
				ps.close();
		}

		return rows;
	}



	/* delete prepared statement with a where clause

	 * where[x][0] = column name
	 * where[x][1] = comparison operator
	 * where[x][2] = column value
	 * where[x][3] = AND|OR|(
	 * where[x][4] = AND|OR|)
	 */
	public static int delete(Table table, Object[][] where, Connection conn,
			boolean schema)
		throws Exception {

		int rows = 0;

		String schemaName = "";
		if (schema)
			schemaName = JdbcHelper.getSchema(table);
		String tableName = (String) JdbcHelper.getMappingProperty(table, "MetaData", "DB_OBJECT");
		PreparedStatement ps = null;

		try {
			StringBuffer statement = new StringBuffer("");
			statement.append("DELETE FROM "+ schemaName+tableName);

			StringBuffer where_clause = new StringBuffer("");
			// A row is dropped when its column, operator or value is null or empty, or when its
			// value is the text "null" and its operator is not "is"; the binding pass below
			// repeats these checks so the placeholder count matches.
			if (where != null) {
				for (int i = 0; i < where.length; i++) {
					if ((where[i][0] == null)
						|| (where[i][0].toString().length() <= 0))
						continue;
					if ((where[i][1] == null)
						|| (where[i][1].toString().length() <= 0))
						continue;
					if ((where[i][2] == null)
						|| (where[i][2].toString().length() <= 0))
						continue;
					if ((where[i][2].toString().equals("null")) && (
							!where[i][1].toString().equalsIgnoreCase("is")))
						continue;
					// The first kept row opens " WHERE ", plus " ( " if where[x][3] contains "(";
					// later rows use where[x][3] as the connector, or AND by default. For example,
					// {"A","=",1} then {"B","=",2,"OR"} gives " WHERE A = ? OR B = ?".
					if (where_clause.toString() != null
						&& (where_clause.toString().length() == 0)) {
						where_clause.append(" WHERE ");
						if (where[i].length > 3
							&& (where[i][3] != null)
							&& (where[i][3].toString().length() > 0)
							&& (where[i][3].toString().indexOf("(") != -1))
							where_clause.append(" ( ");

					} else {
						if (where[i].length > 3
						&& (where[i][3] != null)
						&& (where[i][3].toString().length() > 0)) {
							where_clause.append(" " + where[i][3] + " ");
						} else {
							where_clause.append(" AND ");
						}
					}

					String obj_str = null;

					// A String value starting with ':' is written into the SQL: ":null" and
					// ":notnull" become null tests, and any other text is written after the column
					// with the colon dropped and the operator ignored, so {"D","=",":> 5"} gives
					// "D > 5".
					if (where[i][2] instanceof String)
						obj_str = (String) where[i][2];

					if (where[i][2] instanceof String && obj_str !=null &&
							obj_str.equalsIgnoreCase(":null")) {
						where_clause.append(where[i][0] + " is null ");
					} else if (where[i][2] instanceof String && obj_str !=null && obj_str.equalsIgnoreCase(":notnull")) {
						where_clause.append(where[i][0] + " is not null ");
					} else if (where[i][2] instanceof String && obj_str !=null && obj_str.startsWith(":")) {
						where_clause.append(where[i][0] + " " + obj_str.substring(1));
					} else {
						where_clause.append(where[i][0] + " " + where[i][1]);

						// A value whose text is "null" is written as a literal, so
						// {"C","is","null"} gives "C is null". An operator containing "in" or "IN"
						// takes its text from getInClause; every other case gets one "?".
						String operator = (String) where[i][1];
						if (where[i][2].toString().equals("null"))
							where_clause.append(" null "); // column is null
						else if (operator.indexOf("in") == -1 && operator.indexOf("IN")==-1)
							where_clause.append(" ?");
						else
							where_clause.append(JdbcHelper.getInClause(where[i][2]));

					}

					// where[x][4] is written after the condition, for example ")" to close a group
					// opened by an earlier row's "(".
					if (where[i].length > 4
						&& (where[i][4] != null)
						&& (where[i][4].toString().length() > 0))
						where_clause.append(" " + where[i][4] + " ");

				}
			}
			statement.append(where_clause.toString());

			String stmt = statement.toString().replaceAll("\\[schema\\]",schemaName);

			Logging.log("com.velvadex.util.jdbc",Level.FINE, Delete.class.getName() + ".delete()[162]: " + stmt);

			ps = conn.prepareStatement(stmt);
			int set = 1;

			// Second pass: it walks the rows in the same order and with the same skips as the text
			// pass, so each bound value lands on its own placeholder. Text values "null" are
			// skipped for every operator, because the first pass either dropped them or wrote them
			// literally.
			if (where != null) {
				for (int i = 0; i < where.length; i++) {
					if ((where[i][0] == null) ||
							(where[i][0].toString().length() <= 0))
						continue;
					if ((where[i][1] == null) ||
							(where[i][1].toString().length() <= 0))
						continue;
					if ((where[i][2] == null) ||
							(where[i][2].toString().length() <= 0))
						continue;
					if ((where[i][2].toString().equals("null")))
						continue;

					Object obj = where[i][2];
					// The operator is cast to String, so a non-String where[x][1] fails here with
					// a ClassCastException.
					String operator = (String) where[i][1];

					if (operator.indexOf("in") != -1 || operator.indexOf("IN")!=-1) {
						// IN values are bound one by one, unless written into the SQL
						if (!(obj instanceof String && ((String) obj).startsWith(":")))
							set = JdbcHelper.setInPs(set, ps, obj);
						continue;
					}

					String obj_str = null;
					if (obj instanceof String)
						obj_str = (String) where[i][2];
					// values starting with ':' are written into the SQL, not bound
					if (obj instanceof String && obj_str.startsWith(":"))
						continue;

					// The datatype is passed as null, so setHandleNullPs receives no declared
					// type, only the value.
					set = JdbcHelper.setHandleNullPs(
					set, ps, null, obj);
				}
			}

			// The count is returned as is; a DELETED notification is sent only when it is above
			// zero.
			rows = ps.executeUpdate();
			if (rows > 0)
				JdbcHelper.notification(Constants.DELETED, table);

		} catch (Exception e) {
			throw e;
		} finally {
			if (ps!=null)
				ps.close();
		}

		return rows;
	}



	/* delete prepared statement with N ?
	/* DELETE FROM [schema]table_name WHERE table_name_id IN(?)
	 */
	public static int delete(String statement, Object[] placeholders, Connection conn,
			boolean schema)
		throws Exception {
		// Passes all arguments unchanged to Update.update and returns its result.
		return Update.update(statement, placeholders, conn, schema);
	}

}
