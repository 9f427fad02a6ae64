/*
 * Calls a stored procedure or function through JDBC call escape syntax. Each row of the bean's
 * metadata gives a datatype, a property name and a parameter kind. execute makes three passes over
 * that metadata: it writes the "{? = call name(?,..)}" text, binds or registers each parameter,
 * and after execution reads outputs back through the bean's setters by reflection. All three
 * passes must keep the same order for the indexes to line up. On PostgreSQL, out parameters get no
 * placeholder and outputs are read by column position from a returned result set. The three
 * private helpers map a datatype name to a JDBC setter, an SQL type code or a getter.
 */
package com.velvadex.util.jdbc;

import com.velvadex.dam.util.bean.BeanHelper;
import com.velvadex.util.logger.Logging;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Map;
import java.util.logging.Level;

public class Execute {

	/* stored procedure
	 * returns the procedure bean with its output values set
	 */
	public static Procedure execute(Procedure procedure, Connection conn,
			boolean schema)
		throws Exception {

		// procedureClass is used only for reflective lookup of setter methods on the bean.
		Class<?> procedureClass = procedure.getClass();
		String procedureName =
			(String) JdbcHelper.getMappingProperty(procedure, "MetaData", "DB_OBJECT");

		String schemaName = "";
		if (schema)
			schemaName = JdbcHelper.getSchema(procedure);

		// PostgreSQL returns output values through a result set
		byte databaseProduct = JdbcHelper.getDatabaseProduct(conn);
		// In each metadata row, [i][0] is the datatype name, [i][1] is the property name and
		// [i][3] is the parameter kind: in, out, inout, returnValue or resultset.
		String[][] metaData = JdbcHelper.getMetadata(procedure);
		Map<String, Object> properties = BeanHelper.describeBean(procedure);
		CallableStatement cs = null;

		try {
			/*
			 * creazione statement
			 */
			StringBuffer functionReturn = new StringBuffer("");
			// For a Function outside PostgreSQL, the first returnValue or resultset row produces
			// the "? = " prefix; break stops after one, so only a single return slot exists.
			if (procedure instanceof Function
				&& databaseProduct != JdbcHelper.POSTGRES)
				for (int i = 0; i < metaData.length; i++) {
					String type = metaData[i][3];
					if (type.equalsIgnoreCase("resultset")
						|| type.equalsIgnoreCase("returnValue")) {
						functionReturn.append("? = ");
						break;
					}
				}

			StringBuffer params = new StringBuffer("");
			for (int i = 0; i < metaData.length; i++) {
				String type = metaData[i][3];

				// && binds tighter than ||, so an "in" row always gets a placeholder, while a
				// returnValue or resultset row gets one only for a non-Function outside
				// PostgreSQL.
				if (type.equalsIgnoreCase("in")
					|| (type.equalsIgnoreCase("returnValue")
						|| type.equalsIgnoreCase("resultset"))
						&& !(procedure instanceof Function)
						&& databaseProduct != JdbcHelper.POSTGRES) {

					// A comma is added only after an existing "?", so the list grows as "?",
					// "?,?", "?,?,?".
					if (params.toString().endsWith("?"))
						params.append(",");

					params.append("?");

				} else if (type.equalsIgnoreCase("out")) {
					// On PostgreSQL an out parameter gets no placeholder, because its value comes
					// back in the result set.
					if (databaseProduct != JdbcHelper.POSTGRES) {

						if (params.toString().endsWith("?"))
							params.append(",");

						params.append("?");
					}

				} else if (type.equalsIgnoreCase("inout")) {

					if (params.toString().endsWith("?"))
						params.append(",");

					params.append("?");

				}
			}

			// For example, a Function with rows returnValue, in, in gives "{? = call name(?,?)}",
			// and a procedure with rows in, out gives "{call name(?,?)}", with the schema prefix
			// placed before the name.
			StringBuffer statement = new StringBuffer("");
			statement.append("{");
			statement.append(functionReturn);
			statement.append("call " + schemaName+procedureName +"(");
			statement.append(params);
			statement.append(")}");

			Logging.log("com.velvadex.util.jdbc",Level.FINE, Execute.class.getName() + ".execute()[64]: " + statement.toString());

			cs = conn.prepareCall(statement.toString());

			/*
			 * registrazione dei parametri
			 */
			int set = 1;
			// The function's return slot takes index 1 as an out parameter, so the list parameters
			// start at 2.
			if (procedure instanceof Function
				&& databaseProduct != JdbcHelper.POSTGRES)
				for (int i = 0; i < metaData.length; i++) {
					String datatype = metaData[i][0];
					String type = metaData[i][3];
					if (!(type.equalsIgnoreCase("resultset")
						|| type.equalsIgnoreCase("returnValue")))
						continue;

					registerOutParameter(datatype, set, cs);
					set++;
					break;
				}

			// Indexes advance in the same order the placeholders were written. A row that got no
			// placeholder, such as out on PostgreSQL, takes no index.
			for (int i = 0; i < metaData.length; i++) {
				String datatype = metaData[i][0];
				String name = metaData[i][1];
				String type = metaData[i][3];

				if (type.equalsIgnoreCase("in")) {
					registerParameter(
							datatype, set, cs, name, properties, procedure);
					set++;
				} else if ((type.equalsIgnoreCase("returnValue")
								|| type.equalsIgnoreCase("resultset"))
								&& !(procedure instanceof Function)
								&& databaseProduct != JdbcHelper.POSTGRES) {
					registerOutParameter(datatype, set, cs);
					set++;
				} else if (type.equalsIgnoreCase("out")) {

					if (databaseProduct != JdbcHelper.POSTGRES) {
						registerOutParameter(datatype, set, cs);
						set++;
					}

				} else if (type.equalsIgnoreCase("inout")) {

					// On PostgreSQL an inout row is bound only as input; elsewhere the same index
					// is both set and registered for output.
					if (databaseProduct == JdbcHelper.POSTGRES) {
						registerParameter(
								datatype, set, cs, name, properties, procedure);
						set++;
					} else {
						registerParameter(
								datatype, set, cs, name, properties, procedure);
						registerOutParameter(datatype, set, cs);
						set++;
					}

				}
			}

			/*
			 * esecuzione stored procedure
			 */

			if (databaseProduct == JdbcHelper.POSTGRES) {
				// Each result set row is read column by column, starting at 1, into the
				// returnValue, resultSet and inout rows in metadata order; out rows take no
				// column. With several rows, the values of the last one remain.
				ResultSet rs = cs.executeQuery();

				if (rs != null)
					while (rs.next()) {
						int returnVariable = 1;
						for (int i = 0; i < metaData.length; i++) {
							String datatype = metaData[i][0];
							String name = metaData[i][1];
							String type = metaData[i][3];

							if (type == null)
								continue;

							if (!(type.equalsIgnoreCase("returnValue")
									|| type.equalsIgnoreCase("resultSet")
									|| type.equalsIgnoreCase("inout")))
								continue;

							Class<?> property_type =
								BeanHelper.getBeanPropertyType(procedure, name);
							// The setter is looked up by the property's declared type, so
							// getMethod throws NoSuchMethodException if no matching set method
							// exists.
							String metodo = "set" + JdbcHelper.setJavaName(name);
							Class<?>[] parameter_types = new Class[] {property_type};

							Object[] arguments = new Object[1];
							arguments[0] = JdbcHelper.getRs(
									rs, datatype, returnVariable, databaseProduct);

							procedureClass
								.getMethod(metodo, parameter_types)
								.invoke(procedure, arguments);
							returnVariable++;

						}
					}

			} else {

				cs.execute();
				// returnVariable follows the same index sequence used for registration, starting
				// at 1 for a function return.
				int returnVariable = 1;

				if (procedure instanceof Function
					&& databaseProduct != JdbcHelper.POSTGRES)
					for (int i = 0; i < metaData.length; i++) {
						String datatype = metaData[i][0];
						String name = metaData[i][1];
						String type = metaData[i][3];
						if (!(type.equalsIgnoreCase("resultset")
							|| type.equalsIgnoreCase("returnValue")))
							continue;
						retrieveParameter(
								datatype, returnVariable, cs, name, procedure);
						returnVariable++;
						break;
					}

				for (int i = 0; i < metaData.length; i++) {
					String datatype = metaData[i][0];
					String name = metaData[i][1];
					String type = metaData[i][3];
					// An in parameter only advances the index, keeping the later outputs aligned
					// with their placeholders.
					if (type.equalsIgnoreCase("in")) {
						returnVariable++;
					} else if ((type.equalsIgnoreCase("returnValue")
								|| type.equalsIgnoreCase("resultset"))
								&& !(procedure instanceof Function)
								&& databaseProduct != JdbcHelper.POSTGRES) {
						retrieveParameter(
								datatype, returnVariable, cs, name, procedure);
						returnVariable++;
					} else if ((type.equalsIgnoreCase("out")
							|| type.equalsIgnoreCase("inout"))) {

						if (databaseProduct == JdbcHelper.POSTGRES)
							continue;

						retrieveParameter(
								datatype, returnVariable, cs, name, procedure);
						returnVariable++;
					}
				}
			}

		} catch (Exception e) {
			throw e;

		} finally {
			if (cs != null)
				cs.close();
		}

		return procedure;
	}

	/**
	 * Binds the property named in the metadata at index set; the caller advances the index.
	 */
	private static void registerParameter(
				String datatype, int set, CallableStatement cs, String name,
				Map<String, Object> properties, Procedure procedure)
		throws Exception {

		// A non-null value is bound by its runtime class. The java.util.Date check comes after the
		// java.sql date and time types, since those are its subclasses, and it converts through
		// the millisecond value. A null value is typed from the declared datatype name instead.
		Object propertyValue = properties.get(name);

		if (propertyValue != null) {

			if (propertyValue instanceof String)
				cs.setString(set, (String) propertyValue);
			else if (propertyValue instanceof Date)
				cs.setDate(set, (Date) propertyValue);
			else if (propertyValue instanceof Timestamp)
				cs.setTimestamp(set, (Timestamp) propertyValue);
			else if (propertyValue instanceof Time)
				cs.setTime(set, (Time) propertyValue);
			else if (propertyValue instanceof java.util.Date)
				cs.setDate(
						set,
						new Date(((java.util.Date) propertyValue).getTime()));

			// primitive wrapper types
			else if (propertyValue instanceof Byte)
				cs.setByte(set, ((Byte) propertyValue).byteValue());
			else if (propertyValue instanceof Short)
				cs.setShort(set, ((Short) propertyValue).shortValue());
			else if (propertyValue instanceof Integer)
				cs.setInt(set, ((Integer) propertyValue).intValue());
			else if (propertyValue instanceof Long)
				cs.setLong(set, ((Long) propertyValue).longValue());
			else if (propertyValue instanceof Double)
				cs.setDouble(set, ((Double) propertyValue).doubleValue());
			else if (propertyValue instanceof Float)
				cs.setFloat(set, ((Float) propertyValue).floatValue());
			else if (propertyValue instanceof Boolean)
				cs.setBoolean(set, ((Boolean) propertyValue).booleanValue());

			else if (propertyValue instanceof Array)
				cs.setArray(set, (Array) propertyValue);
			else if (propertyValue instanceof Blob) {
				cs.setBlob(set, (Blob) propertyValue);
			} else if (propertyValue instanceof Clob) {
				cs.setClob(set, (Clob) propertyValue);
			} else
				cs.setObject(set, propertyValue);

		} else {

			// For example, datatype "int" or "java.lang.Integer" gives setNull with INTEGER; an
			// unlisted name falls to JAVA_OBJECT.
			if (datatype.equals("java.lang.String")
				|| datatype.equals("String"))
				cs.setNull(set, Types.VARCHAR);

			else if (datatype.equals("java.sql.Date"))
				cs.setNull(set, Types.DATE);
			else if (datatype.equals("java.sql.Timestamp"))
				cs.setNull(set, Types.TIMESTAMP);
			else if (datatype.equals("java.sql.Time"))
				cs.setNull(set, Types.TIME);
			else if (datatype.equals("java.util.Date"))
				cs.setNull(set, Types.DATE);

			else if (datatype.equals("byte"))
				cs.setNull(set, Types.TINYINT);
			else if (datatype.equals("short"))
				cs.setNull(set, Types.SMALLINT);
			else if (datatype.equals("int"))
				cs.setNull(set, Types.INTEGER);
			else if (datatype.equals("long"))
				cs.setNull(set, Types.BIGINT);
			else if (datatype.equals("float"))
				cs.setNull(set, Types.FLOAT);
			else if (datatype.equals("double"))
				cs.setNull(set, Types.DOUBLE);
			else if (datatype.equals("boolean"))
				cs.setNull(set, Types.BOOLEAN);

			else if (datatype.equals("java.lang.Byte"))
				cs.setNull(set, Types.TINYINT);
			else if (datatype.equals("java.lang.Short"))
				cs.setNull(set, Types.SMALLINT);
			else if (datatype.equals("java.lang.Integer"))
				cs.setNull(set, Types.INTEGER);
			else if (datatype.equals("java.lang.Long"))
				cs.setNull(set, Types.BIGINT);
			else if (datatype.equals("java.lang.Double"))
				cs.setNull(set, Types.DOUBLE);
			else if (datatype.equals("java.lang.Float"))
				cs.setNull(set, Types.FLOAT);
			else if (datatype.equals("java.lang.Boolean"))
				cs.setNull(set, Types.BOOLEAN);

			else if (datatype.equals("java.sql.Array"))
				cs.setNull(set, Types.ARRAY);
			else if (datatype.equals("java.sql.Blob"))
				cs.setNull(set, Types.BLOB);
			else if (datatype.equals("java.sql.Clob"))
				cs.setNull(set, Types.CLOB);

			else
				cs.setNull(set, Types.JAVA_OBJECT);
		}
	}

	/**
	 * Registers index set as an out parameter, choosing the SQL type from the datatype name.
	 */
	private static void registerOutParameter(
				String datatype, int set, CallableStatement cs)
		throws Exception {

		// Null datatype defaults to String, so the parameter is registered as VARCHAR.
		if (datatype == null) // default
			datatype = "java.lang.String";

		// String
		if (datatype.equals("java.lang.String")
			|| datatype.equals("String"))
			cs.registerOutParameter(set, Types.VARCHAR);

		// Date time
		else if (datatype.equals("java.sql.Date"))
			cs.registerOutParameter(set, Types.DATE);
		else if (datatype.equals("java.sql.Timestamp"))
			cs.registerOutParameter(set, Types.TIMESTAMP);
		else if (datatype.equals("java.sql.Time"))
			cs.registerOutParameter(set, Types.TIME);

		// numeric
		else if (datatype.equals("byte"))
			cs.registerOutParameter(set, Types.INTEGER);
		else if (datatype.equals("short"))
			cs.registerOutParameter(set, Types.INTEGER);
		else if (datatype.equals("int"))
			cs.registerOutParameter(set, Types.INTEGER);
		else if (datatype.equals("long"))
			cs.registerOutParameter(set, Types.BIGINT);
		else if (datatype.equals("float"))
			cs.registerOutParameter(set, Types.FLOAT);
		else if (datatype.equals("double"))
			cs.registerOutParameter(set, Types.DOUBLE);
		else if (datatype.equals("boolean"))
			cs.registerOutParameter(set, Types.BOOLEAN);

		// primitive type wrapper classes

		else if (datatype.equals("java.lang.Byte"))
			cs.registerOutParameter(set, Types.INTEGER);
		else if (datatype.equals("java.lang.Short"))
			cs.registerOutParameter(set, Types.INTEGER);
		else if (datatype.equals("java.lang.Integer"))
			cs.registerOutParameter(set, Types.INTEGER);
		else if (datatype.equals("java.lang.Long"))
			cs.registerOutParameter(set, Types.BIGINT);
		else if (datatype.equals("java.lang.Float"))
			cs.registerOutParameter(set, Types.FLOAT);
		else if (datatype.equals("java.lang.Double"))
			cs.registerOutParameter(set, Types.DOUBLE);
		else if (datatype.equals("java.lang.Boolean"))
			cs.registerOutParameter(set, Types.BOOLEAN);

		// Array, Blob, Clob
		else if (datatype.equals("java.sql.Array"))
			cs.registerOutParameter(set, Types.ARRAY);
		else if (datatype.equals("java.sql.Blob"))
			cs.registerOutParameter(set, Types.BLOB);
		else if (datatype.equals("java.sql.Clob"))
			cs.registerOutParameter(set, Types.CLOB);

		else
			cs.registerOutParameter(set, Types.JAVA_OBJECT);
	}

	/**
	 * Reads output index set with the getter that matches the datatype name, then passes the value
	 * to the bean's setter for that property.
	 */
	private static void retrieveParameter(
				String datatype, int set, CallableStatement cs, String name,
				Procedure procedure)
		throws Exception {

		Class<?> procedureClass = procedure.getClass();
		Class<?> propertyType = BeanHelper.getBeanPropertyType(procedure, name);

		String metodo = "set" + JdbcHelper.setJavaName(name);
		// The setter is looked up by the property's declared type, not by the datatype name used
		// to choose the getter.
		Class<?>[] parameterTypes = new Class[] {propertyType};
		Object[] arguments = new Object[1];

		// String
		if (datatype.equals("java.lang.String")
			|| datatype.equals("String"))
			arguments[0] = cs.getString(set);

		// date e time
		else if (datatype.equals("java.sql.Date"))
			arguments[0] = cs.getDate(set);
		else if (datatype.equals("java.sql.Timestamp"))
			arguments[0] = cs.getTimestamp(set);
		else if (datatype.equals("java.sql.Time"))
			arguments[0] = cs.getTime(set);

		// primitive types
		else if (datatype.equals("byte"))
			arguments[0] = new Byte(cs.getByte(set));
		else if (datatype.equals("short"))
			arguments[0] = new Short(cs.getShort(set));
		else if (datatype.equals("int"))
			arguments[0] = new Integer(cs.getInt(set));
		else if (datatype.equals("long"))
			arguments[0] = new Long(cs.getLong(set));
		else if (datatype.equals("float"))
			arguments[0] = new Float(cs.getFloat(set));
		else if (datatype.equals("double"))
			arguments[0] = new Double(cs.getDouble(set));
		else if (datatype.equals("boolean"))
			arguments[0] = new Boolean(cs.getBoolean(set));

		// primitive type wrapper classes

		else if (datatype.equals("java.lang.Byte"))
			arguments[0] = new Byte(cs.getByte(set));
		else if (datatype.equals("java.lang.Short"))
			arguments[0] = new Short(cs.getShort(set));
		else if (datatype.equals("java.lang.Integer"))
			arguments[0] = new Integer(cs.getInt(set));
		else if (datatype.equals("java.lang.Long"))
			arguments[0] = new Long(cs.getLong(set));
		else if (datatype.equals("java.lang.Float"))
			arguments[0] = new Float(cs.getFloat(set));
		else if (datatype.equals("java.lang.Double"))
			arguments[0] = new Double(cs.getDouble(set));
		else if (datatype.equals("java.lang.Boolean"))
			arguments[0] = new Boolean(cs.getBoolean(set));

		// java.sql.Array, Blob, Clob
		else if (datatype.equals("java.sql.Array"))
			arguments[0] = cs.getArray(set);
		else if (datatype.equals("java.sql.Blob"))
			arguments[0] = cs.getBlob(set);
		else if (datatype.equals("java.sql.Clob"))
			arguments[0] = cs.getClob(set);

		else
			arguments[0] = cs.getObject(set);

		// a NULL value leaves a wrapper property null
		if (datatype.startsWith("java.lang.") && cs.wasNull())
			arguments[0] = null;

		procedureClass.getMethod(metodo, parameterTypes).invoke(procedure, arguments);
	}

}
