/*
 * Static JDBC glue between bean-style table objects and java.sql. It detects the database product
 * from connection metadata, binds Java values into PreparedStatement parameters, reads ResultSet
 * columns back as typed objects or XML fragments, and copies values into beans through reflected
 * setters. Much per-class knowledge comes from a companion class found by appending "MetaData" to
 * the object's class name and read by reflection. Settings come from JNDI under
 * EnvironmentVariables.ENV_JNDI_PREFIX, and lookup failures are logged and absorbed. The bind
 * helpers take the next parameter index and return it plus one so callers can chain them, and
 * getInClause and setInPs must be given the same filter value so placeholders and bound values
 * line up.
 */
package com.velvadex.util.jdbc;

import com.velvadex.dam.util.EnvironmentVariables;
import com.velvadex.dam.util.FormatDateHelper;
import com.velvadex.dam.util.FormatNumberHelper;
import com.velvadex.dam.util.bean.BeanHelper;
import com.velvadex.jdbc.cache.CacheHelper;
import com.velvadex.jdbc.cache.CacheManager;
import com.velvadex.util.logger.Logging;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import javax.naming.InitialContext;

import org.w3c.dom.Document;

/**
 * Holds only static members; every helper works on the objects passed to it, and the one piece of
 * mutable state is the application context cached by notification().
 */
public class JdbcHelper
{
  // Database product codes.
  public static final byte UNKNOWN = 0;
  /**
   * Codes returned by getDatabaseProduct and passed back as the DATABASE argument of setPs, getRs
   * and getRsToXml; there only ORACLE and DB2 change behaviour, by handling booleans as string
   * flags.
   */
  public static final byte ORACLE = 1;
  public static final byte CACHE = 2;
  public static final byte POSTGRES = 3;
  public static final byte DB2 = 4;
  public static final byte SQLSERVER = 5;
  public static final byte FIREBIRD = 6;
  public static final byte ACCESS = 7;
  public static final byte MYSQL = 8;
  public static final byte PERVASIVE = 9;
  public static final byte HIPERSONIC = 10;
  public static final byte DERBY = 11;
  
  /**
   * Maps the connection's product name to one of the codes above by case-insensitive substring
   * match. A null connection, null metadata, a null or empty name, or a name matching none of the
   * tests gives UNKNOWN; exceptions from getMetaData propagate.
   */
  public static byte getDatabaseProduct(Connection conn)
  throws Exception
  {
    byte code = UNKNOWN;
    String name = null;
    if (conn != null)
    {
      DatabaseMetaData dmd = conn.getMetaData();
      if (dmd != null)
      {
        String dpn = dmd.getDatabaseProductName();
        if (dpn != null) name = dpn.toLowerCase();
      }
    }

    // The first matching test wins, so order matters: "Microsoft SQL Server" lowercases to a name
    // containing only "microsoft" of the tested words and gives SQLSERVER, while "Microsoft
    // Access" hits "access" first and gives ACCESS.
    if (name != null && name.length() > 0)
    {
      if (name.indexOf("oracle") != -1) code = ORACLE;
      else if (name.indexOf("db2") != -1) code = DB2;
      else if (name.indexOf("cache") != -1) code = CACHE;
      else if (name.indexOf("mysql") != -1) code = MYSQL;
      else if (name.indexOf("postgresql") != -1) code = POSTGRES;
      else if (name.indexOf("firebird") != -1) code = FIREBIRD;
      else if (name.indexOf("access") != -1) code = ACCESS;
      else if (name.indexOf("pervasive") != -1) code = PERVASIVE;
      else if (name.indexOf("hipersonic") != -1) code = HIPERSONIC;
      else if (name.indexOf("derby") != -1) code = DERBY;
      else if (name.indexOf("microsoft") != -1) code = SQLSERVER;
    } // end if name
    return code;
  } // end getDatabaseProduct(Connection)


  /**
   * Returns the unqualified class name, e.g. "Customer" for an instance of com.x.Customer; a null
   * argument throws NullPointerException.
   */
  protected static String getObjectSimpleName(Object TABLE)
                                              throws Exception
  {
    return TABLE.getClass().getSimpleName();
  } //end getObjectSimpleName()


  /**
   * Resolves the schema prefix for SQL text in up to three tiers: a per-thread value in the JNDI
   * environment, then a JNDI lookup, then for Table and Procedure objects the SCHEMA field of the
   * MetaData class. The result is either empty or ends in a dot, so callers can put it directly
   * before a table name.
   */
  public static String getSchema(Object TABLE)
                                 throws Exception
  {
    String SCHEMA = null;

    try
    {
      InitialContext initCtx = new InitialContext();
      Hashtable<?,?> h = initCtx.getEnvironment();
      if(h != null)
      {
        // The key is Constants.SCHEMA followed by the current thread's hashCode, so each thread
        // can carry its own schema; a non-String value here throws ClassCastException, which the
        // catch below absorbs.
        String schema = (String) h.get(Constants.SCHEMA
                                       + Thread.currentThread().hashCode());
        if (schema != null) SCHEMA = schema;
      }

      // An empty string from the environment counts as absent, so the global JNDI entry is then
      // consulted.
      if (SCHEMA == null ||
          SCHEMA.length() == 0)
      {
        SCHEMA = (String) initCtx.lookup(EnvironmentVariables.ENV_JNDI_PREFIX
                                         + "/egen/DatabaseSchema");
      }
    }
    catch (Exception e)
    {
      // Any naming failure is logged at INFO and swallowed, leaving SCHEMA as it was, so a missing
      // JNDI setup falls through to the MetaData tier instead of failing the call.
      Logging.log("com.velvadex.util.jdbc",
                  Level.INFO,
                  JdbcHelper.class.getName() + ".getSchema()[113]");
    }

    // CASO OBJECT_TYPE = TABLE o SCHEMA_DEFECTO
    if ((SCHEMA == null || SCHEMA.length() == 0) &&
        TABLE != null &&
        (TABLE instanceof Table || TABLE instanceof Procedure))
    {
      // Unlike the JNDI steps, reflection failures here (no MetaData class, no public SCHEMA
      // field, no public no-arg constructor) are not caught and reach the caller.
      Class<?> table = TABLE.getClass();
      Class<?> class_metadata = Class.forName(table.getName() + "MetaData");
      Object table_metadata = class_metadata.newInstance();
      Field schema = class_metadata.getField("SCHEMA");
      SCHEMA = (String) schema.get(table_metadata);
    }//end caso table

    // Worked example: a schema "SALES" returns "SALES.", while null or "" returns "", so "FROM " +
    // prefix + "T" is valid in both cases.
    if (SCHEMA != null && SCHEMA.length() > 0)
    {
      SCHEMA = SCHEMA + ".";
    }
    else SCHEMA = "";

    return SCHEMA;
  } //end getSchema()


  /**
   * Reads the public PK field from a fresh instance of the MetaData class, e.g. CustomerMetaData
   * for Customer; that class needs a public no-arg constructor, and every reflection failure
   * propagates.
   */
  protected static String[] getPk(Object TABLE)
                                  throws Exception
  {
	Class<?> table = TABLE.getClass();
    Class<?> class_metadata = Class.forName(table.getName() + "MetaData");
    Object table_metadata = class_metadata.newInstance();
    Field pk = class_metadata.getField("PK");
    return (String[]) pk.get(table_metadata);
  } //end getPk()


  /**
   * Same MetaData convention as getPk, but calls the public no-arg getMetadata() method on a new
   * instance and casts its result to String[][]; getMetadataArrayList shows how rows are consumed.
   */
  protected static String[][] getMetadata(Object DB_OBJECT)
                                          throws Exception
  {
	Class<?> db_object = DB_OBJECT.getClass();
    Class<?> class_metadata = Class.forName(db_object.getName() + "MetaData");
    Object db_object_metadata = class_metadata.newInstance();
    Method method = class_metadata.getMethod("getMetadata");
    return (String[][]) method.invoke(db_object_metadata);
  } //end getMetadata()


   /**
    * Builds a comma-terminated text of the bean's property values, in the order the describeBean
    * map yields its keys. Dates and boxed numbers go through FormatDateHelper or
    * FormatNumberHelper; String, the listed primitives and boolean are appended as they are. A
    * property whose type has no branch below, such as float or java.lang.Boolean, adds nothing,
    * and neither do Array, Blob, Clob or Object ones.
    */
   protected static String tableString(Table TABLE)
                                        throws Exception
  {
    StringBuffer sb = new StringBuffer("");
    Map<String,Object> properties = BeanHelper.describeBean(TABLE);
    Iterator<String> names = properties.keySet().iterator();
    while (names.hasNext())
    {
      String name = names.next();
      // The "class" property that bean introspection reports for getClass() is skipped.
      if (name != null
          && !name.equalsIgnoreCase("class"))
      {
        Object property_value = properties.get(name);
        Class<?> property_type = BeanHelper.getBeanPropertyType(TABLE,name);
        String datatype = property_type.getName();

        if (datatype.equals("java.lang.String")
            || datatype.equals("String"))
        {
          // A null String is appended as the text "null" by string concatenation, and every entry,
          // the last included, is followed by a comma, e.g. "Ann,42,".
          sb.append( property_value + "," );
        }
        else if (datatype.equals("java.sql.Date"))
        {
          // The value is read again through the getter rather than taken from the map; the getter
          // name is "get" plus the property name with its first letter upper-cased, so "birthDate"
          // calls getBirthDate().
          Class<?> object_class = TABLE.getClass();
          Method method = object_class.getMethod("get"+name.substring(0,1).toUpperCase()+name.substring(1));
          sb.append( FormatDateHelper.format( (java.sql.Date) method.invoke(TABLE) ) + "," );
        }
        else if (datatype.equals("java.util.Date"))
        {
          Class<?> object_class = TABLE.getClass();
          Method method = object_class.getMethod("get"+name.substring(0,1).toUpperCase()+name.substring(1));
          sb.append( FormatDateHelper.format( (java.util.Date) method.invoke(TABLE) ) + "," );
        }
        else if (datatype.equals("java.sql.Timestamp"))
        {
          Class<?> object_class = TABLE.getClass();
          Method method = object_class.getMethod("get"+name.substring(0,1).toUpperCase()+name.substring(1));
          sb.append( FormatDateHelper.format( (java.sql.Timestamp) method.invoke(TABLE) )  + ","  );
        }
        else if (datatype.equals("java.sql.Time"))
        {
          Class<?> object_class = TABLE.getClass();
          Method method = object_class.getMethod("get"+name.substring(0,1).toUpperCase()+name.substring(1));
          sb.append( FormatDateHelper.format( (java.sql.Time) method.invoke(TABLE) )  + ","  );
        }
        else if (datatype.equals("byte"))
        {
          sb.append( property_value + "," );
        }
        else if (datatype.equals("short"))
        {
          sb.append( property_value + "," );
        }
        else if (datatype.equals("int"))
        {
          sb.append( property_value + "," );
        }
        else if (datatype.equals("long"))
        {
          sb.append( property_value  + "," );
        }
        else if (datatype.equals("double"))
        {
          sb.append( property_value  + "," );
        }
        else if (datatype.equals("java.lang.Integer"))
        {
          Class<?> object_class = TABLE.getClass();
          Method method = object_class.getMethod("get"+name.substring(0,1).toUpperCase()+name.substring(1));
          // The getter's Integer can be null; how null is rendered is decided by
          // FormatNumberHelper, and the same holds for the other boxed number branches.
          sb.append( FormatNumberHelper.format( (java.lang.Integer) method.invoke(TABLE) ) +  "," );
        }
        else if (datatype.equals("java.lang.Double"))
        {
          Class<?> object_class = TABLE.getClass();
          Method method = object_class.getMethod("get"+name.substring(0,1).toUpperCase()+name.substring(1));
          sb.append( FormatNumberHelper.format( (java.lang.Double) method.invoke(TABLE) ) +  "," );
        }
        else if (datatype.equals("java.lang.Long"))
        {
          Class<?> object_class = TABLE.getClass();
          Method method = object_class.getMethod("get"+name.substring(0,1).toUpperCase()+name.substring(1));
          sb.append( FormatNumberHelper.format( (java.lang.Long) method.invoke(TABLE) ) +  "," );
        }
        else if (datatype.equals("java.lang.Float"))
        {
          Class<?> object_class = TABLE.getClass();
          Method method = object_class.getMethod("get"+name.substring(0,1).toUpperCase()+name.substring(1));
          sb.append( FormatNumberHelper.format( (java.lang.Float) method.invoke(TABLE) ) +  "," );
        }
        else if (datatype.equals("java.lang.Byte"))
        {
          Class<?> object_class = TABLE.getClass();
          Method method = object_class.getMethod("get"+name.substring(0,1).toUpperCase()+name.substring(1));
          sb.append( FormatNumberHelper.format( (java.lang.Byte) method.invoke(TABLE) ) +  "," );
        }
        else if (datatype.equals("java.lang.Short"))
        {
          Class<?> object_class = TABLE.getClass();
          Method method = object_class.getMethod("get"+name.substring(0,1).toUpperCase()+name.substring(1));
          sb.append( FormatNumberHelper.format( (java.lang.Short) method.invoke(TABLE) ) +  "," );
        }
        else if (datatype.equals("java.math.BigDecimal"))
        {
          Class<?> object_class = TABLE.getClass();
          Method method = object_class.getMethod("get"+name.substring(0,1).toUpperCase()+name.substring(1));
          sb.append( FormatNumberHelper.format( (java.math.BigDecimal) method.invoke(TABLE) ) +  "," );
        }
        else if (datatype.equals("boolean"))
        {
          sb.append( property_value  + "," );
        }
        else if (datatype.equals("java.sql.Array")
                 || datatype.equals("java.sql.Blob")
                 || datatype.equals("java.sql.Clob")
                 || datatype.equals("java.lang.Object"))
        {
        }
      } //end bean property
    } //end iterator

    return( sb.toString() );
  } //end tableString()
  

  /**
   * Binds obj to parameter set by its runtime type and returns set + 1, so a caller can write i =
   * setPs(i, ps, a, db); i = setPs(i, ps, b, db); starting from 1. A null obj matches no
   * instanceof test and goes to setObject(set, null).
   */
  public static int
  setPs (int set,
       PreparedStatement ps,
       Object obj,
       byte DATABASE)
  throws Exception
  {
    if (obj instanceof String)
    {
      ps.setString(set, (String) obj);
    }
    else if (obj instanceof java.sql.Date)
    {
      ps.setDate(set, (java.sql.Date) obj);
    }
    else if (obj instanceof java.sql.Timestamp)
    {
      ps.setTimestamp(set, (java.sql.Timestamp) obj);
    }
    else if (obj instanceof java.sql.Time)
    {
      ps.setTime(set, ((Time) obj));
    }
    else if (obj instanceof java.util.Date)
    {
      // Hay que convertirlo a java.sql.Date
      java.util.Date d = (java.util.Date) obj;
      // Reached only for a java.util.Date that is none of the three java.sql types tested above;
      // those tests must stay first because each of them extends java.util.Date. The milliseconds
      // are carried into a java.sql.Date.
      ps.setDate(set, new java.sql.Date(d.getTime()));
    }
    else if (obj instanceof java.lang.Byte)
    {
      ps.setByte(set, (java.lang.Byte) obj);
    }
    else if (obj instanceof java.lang.Short)
    {
      ps.setShort(set, (java.lang.Short) obj);
    }
    else if (obj instanceof java.lang.Integer)
    {
      ps.setInt(set, (java.lang.Integer) obj);
    }
    else if (obj instanceof java.lang.Long)
    {
      ps.setLong(set, (java.lang.Long) obj);
    }
    else if (obj instanceof java.lang.Float)
    {
      ps.setFloat(set, (java.lang.Float) obj);
    }
    else if (obj instanceof java.lang.Double)
    {
      ps.setDouble(set, (java.lang.Double) obj);
    }
    else if (obj instanceof java.lang.Boolean)
    {
      // For ORACLE and DB2 a Boolean is bound as the string "1" or "0", which getRs reads back as
      // true or false; other products get setBoolean. setHandleNullPs takes no product code and
      // always uses setBoolean.
      if (DATABASE == JdbcHelper.ORACLE
          || DATABASE == JdbcHelper.DB2)
      {
        String flag = ( ( (java.lang.Boolean) obj).booleanValue()) ? "1"
          : "0";
        ps.setString(set, flag);
      }
      else
      {
        ps.setBoolean(set, ( (java.lang.Boolean) obj).booleanValue());
      }
    }
    else if (obj instanceof java.sql.Array)
    {
      ps.setArray(set, (java.sql.Array) obj);
    }
    else if (obj instanceof java.sql.Blob)
    {
      ps.setBlob(set, (java.sql.Blob) obj);
    }
    else if (obj instanceof java.sql.Clob)
    {
      ps.setClob(set, (java.sql.Clob) obj);
    }
    // Por si acaso no detecto el tipo correcto.
    else if (obj instanceof java.lang.String)
    {
      ps.setString(set, (String) obj);
    }
    else
    {
      // Any other type, BigDecimal included, is left to the driver's setObject mapping.
      ps.setObject(set, obj);
    }
    set++;
    return set;
  } // end setPs()


  /**
   * Binder that writes a typed SQL NULL when the value is null, choosing the java.sql.Types code
   * from datatype, the Java type name of the property; like setPs it returns set + 1. When
   * property_value is null, datatype must be non-null, or equals() throws NullPointerException.
   */
  public static int setHandleNullPs(int set,
                                    PreparedStatement ps,
                                    String datatype,
                                    Object property_value)
  throws SQLException
  {
    if (property_value != null)
    {
      if (property_value instanceof String)
      {
        // An empty String is stored as a VARCHAR NULL, not as an empty string, so "" and null bind
        // the same way.
        if  (((String) property_value).length() == 0)
          ps.setNull(set, Types.VARCHAR);
        else
          ps.setString(set,
                       (String) property_value);
      }
      else if (property_value instanceof Date)
      {
        ps.setDate(set,
                   (Date)property_value);
      }
      else if (property_value instanceof Timestamp)
      {
        ps.setTimestamp(set,
                        (Timestamp)property_value);
      }
      else if (property_value instanceof Time)
      {
        ps.setTime(set,
                   (Time)property_value);
      }
      else if (property_value instanceof java.util.Date)
      {
        // A plain java.util.Date is reduced to a java.sql.Date with the same milliseconds; the
        // java.sql subclasses were already matched by the tests above.
        ps.setDate(set,
                   new Date(((java.util.Date) property_value).getTime()));
      }
      else if (property_value instanceof Byte)
      {
        ps.setByte(set,
                   (Byte)property_value);
      }
      else if (property_value instanceof Short)
      {
        ps.setShort(set,
                    (Short)property_value);
      }
      else if (property_value instanceof Integer)
      {
        ps.setInt(set,
                  (Integer)property_value);
      }
      else if (property_value instanceof Long)
      {
        ps.setLong(set,
                   (Long)property_value);
      }
      else if (property_value instanceof Double)
      {
        ps.setDouble(set,
                     (Double)property_value);
      }
      else if (property_value instanceof Float)
      {
        ps.setFloat(set,
                    (Float)property_value);
      }
      else if (property_value instanceof Boolean)
      {
        ps.setBoolean(set,
                      (Boolean)property_value);
      }
      else if (property_value instanceof Array)
      {
        ps.setArray(set,
                    (Array)property_value);
      }
      else if (property_value instanceof Blob)
      {
        ps.setBlob(set,
                   (Blob)property_value);
      }
      else if (property_value instanceof Clob)
      {
        ps.setClob(set,
                   (Clob)property_value);
      }
      else ps.setObject(set,
                        property_value);
    }
    else
    {
      // Primitive and wrapper names map to the same Types code, e.g. "int" and "java.lang.Integer"
      // both give INTEGER; any name not listed binds as JAVA_OBJECT.
      if (datatype.equals("java.sql.Date"))
        ps.setNull(set, Types.DATE);
      else if (datatype.equals("java.sql.Timestamp"))
        ps.setNull(set, Types.TIMESTAMP);
      else if (datatype.equals("java.sql.Time"))
        ps.setNull(set, Types.TIME);
      else if (datatype.equals("java.util.Date"))
        ps.setNull(set, Types.DATE);
      else if (datatype.equals("byte"))
        ps.setNull(set, Types.TINYINT);
      else if (datatype.equals("short"))
        ps.setNull(set, Types.SMALLINT);
      else if (datatype.equals("int"))
        ps.setNull(set, Types.INTEGER);
      else if (datatype.equals("long"))
        ps.setNull(set, Types.BIGINT);
      else if (datatype.equals("float"))
        ps.setNull(set, Types.FLOAT);
      else if (datatype.equals("double"))
        ps.setNull(set, Types.DOUBLE);
      else if (datatype.equals("boolean"))
        ps.setNull(set, Types.BOOLEAN);
      else if (datatype.equals("java.lang.Byte"))
        ps.setNull(set, Types.TINYINT);
      else if (datatype.equals("java.lang.Short"))
        ps.setNull(set, Types.SMALLINT);
      else if (datatype.equals("java.lang.Integer"))
        ps.setNull(set, Types.INTEGER);
      else if (datatype.equals("java.lang.Long"))
        ps.setNull(set, Types.BIGINT);
      else if (datatype.equals("java.lang.Double"))
        ps.setNull(set, Types.DOUBLE);
      else if (datatype.equals("java.lang.Float"))
        ps.setNull(set, Types.FLOAT);
      else if (datatype.equals("java.lang.Boolean"))
        ps.setNull(set, Types.BOOLEAN);
      else if (datatype.equals("java.sql.Array"))
        ps.setNull(set, Types.ARRAY);
      else if (datatype.equals("java.sql.Blob"))
        ps.setNull(set, Types.BLOB);
      else if (datatype.equals("java.sql.Clob"))
        ps.setNull(set, Types.CLOB);
      else if (datatype.equals("java.lang.String"))
        ps.setNull(set, Types.VARCHAR);
      else if (datatype.equals("java.math.BigDecimal"))
        ps.setNull(set, Types.NUMERIC);
      else ps.setNull(set, Types.JAVA_OBJECT);
    }
    set++;
    return set;
  } //end setHandleNullPs()

  /**
   * The values of an IN filter such as "1, 3" or "'a', 'b'": a quoted
   * value is a string ('' is a quote in it), another one a number when it
   * reads as one, else a string.
   */
  public static ArrayList<Object> getInValues(Object value)
  {
    // Worked example: "1, 'a''b', x" becomes [BigDecimal 1, "a'b", "x"]: the doubled quote inside
    // quotes yields one quote, the quoted item stays a String, and "x" fails BigDecimal parsing
    // and stays a String. value must be non-null, since its toString() is parsed.
    ArrayList<Object> values = new ArrayList<Object>();
    // The appended comma makes the last item end like the others, so each item is emitted by the
    // comma branch; it also keeps charAt(i + 1) in range, since a quote is never the final
    // character. An empty value gives one item, the empty String.
    String list = value.toString() + ",";
    StringBuffer item = new StringBuffer("");
    boolean quoted = false;
    boolean string = false;
    for (int i = 0; i < list.length(); i++)
    {
      char c = list.charAt(i);
      // Inside quotes two quotes in a row stand for one literal quote; i++ skips the second so it
      // does not close the quotes.
      if (c == '\'' && quoted && list.charAt(i + 1) == '\'')
      {
        item.append(c);
        i++;
      }
      else if (c == '\'')
      {
        // A quote toggles the quoted state and marks the item as a string, so '12' stays the
        // String "12" instead of becoming a number.
        quoted = !quoted;
        string = true;
      }
      else if (c == ',' && !quoted)
      {
        // Unquoted items are tried as BigDecimal; a NumberFormatException leaves the raw text, so
        // "abc" or "" come back as Strings. The buffer and string flag are then reset for the next
        // item.
        Object listValue = item.toString();
        try
        {
          if (!string) listValue = new java.math.BigDecimal(item.toString());
        }
        catch (NumberFormatException e) { }
        values.add(listValue);
        item.setLength(0);
        string = false;
      }
      else if (quoted || !Character.isWhitespace(c))
      {
        // Whitespace outside quotes is dropped wherever it sits, so " 1 2 " reads as 12; inside
        // quotes it is kept.
        item.append(c);
      }
    }
    return values;
  } //end getInValues()

  /** The placeholders of an IN filter, " (?, ?) ", one for each of its values. */
  public static String getInClause(Object value)
  {
    // Counting uses the same parser as setInPs, so "'a', 'b', 'c'" gives " (?, ?, ?) " and exactly
    // three values get bound; an empty filter still yields one placeholder, " (?) ".
    StringBuffer clause = new StringBuffer(" (");
    int count = getInValues(value).size();
    for (int i = 0; i < count; i++)
    {
      clause.append((i == 0) ? "?" : ", ?");
    }
    return clause.append(") ").toString();
  } //end getInClause()

  /** Binds the values of an IN filter, in the order of getInClause(). */
  public static int setInPs(int set,
                            PreparedStatement ps,
                            Object value)
  throws SQLException
  {
    // Each value is a String or BigDecimal from getInValues, never null, so the null datatype
    // passed to setHandleNullPs is never consulted: an empty String binds as a VARCHAR NULL and a
    // BigDecimal through setObject. Returns the index after the last bound value.
    ArrayList<Object> values = getInValues(value);
    for (int i = 0; i < values.size(); i++)
    {
      set = setHandleNullPs(set, ps, null, values.get(i));
    }
    return set;
  } //end setInPs()

  /**
   * Reads one column by label and returns it boxed, choosing the ResultSet getter from datatype,
   * the Java type name of the target property. Primitive names return the getter's value even for
   * SQL NULL, which JDBC reports as 0 or false, while wrapper names check wasNull right after the
   * read and return null. Unrecognised names fall back to getObject.
   */
  public static Object getRs(ResultSet rs,
                             String datatype,
                             String name,
                             byte DATABASE)
                             throws Exception
  {
    if (datatype.equals("java.lang.String")
        || datatype.equals("String"))
    {
      return rs.getString(name);
    }
    else if (datatype.equals("java.sql.Date"))
    {
      return rs.getDate(name);
    }
    else if (datatype.equals("java.sql.Timestamp"))
    {
      return rs.getTimestamp(name);
    }
    else if (datatype.equals("java.sql.Time"))
    {
      return rs.getTime(name);
    }
    else if (datatype.equals("double"))
    {
      return new Double(rs.getDouble(name));
    }
    else if (datatype.equals("int"))
    {
      return new Integer(rs.getInt(name));
    }
    else if (datatype.equals("long"))
    {
      return new Long(rs.getLong(name));
    }
    else if (datatype.equals("float"))
    {
      return new Float(rs.getFloat(name));
    }
    else if (datatype.equals("short"))
    {
      return new Short(rs.getShort(name));
    }
    else if (datatype.equals("byte"))
    {
      return new Byte(rs.getByte(name));
    }
    else if (datatype.equals("java.lang.Double"))
    {
      Double obj = new Double(rs.getDouble(name)); // Do not use valueOf()
      if (rs.wasNull()) obj = null;
      return obj;
    }
    else if (datatype.equals("java.lang.Integer"))
    {
      Integer obj = new Integer(rs.getInt(name)); // Do not use valueOf()
      if (rs.wasNull()) obj = null;
      return obj;
    }
    else if (datatype.equals("java.lang.Long"))
    {
      Long obj = new Long(rs.getLong(name)); // Do not use valueOf()
      if (rs.wasNull()) obj = null;
      return obj;
    }
    else if (datatype.equals("java.lang.Float"))
    {
      Float obj = new Float(rs.getFloat(name)); // Do not use valueOf()
      if (rs.wasNull()) obj = null;
      return obj;
    }
    else if (datatype.equals("java.lang.Short"))
    {
      Short obj = new Short(rs.getShort(name)); // Do not use valueOf()
      if (rs.wasNull()) obj = null;
      return obj;
    }
    else if (datatype.equals("java.lang.Byte"))
    {
      Byte obj = new Byte(rs.getByte(name)); // Do not use valueOf()
      if (rs.wasNull()) obj = null;
      return obj;
    }
    else if (datatype.equals("java.math.BigDecimal"))
    {
      return rs.getBigDecimal(name);
    }
    else if (datatype.equals("java.io.InputStream"))
    {
      return rs.getAsciiStream(name);
    }
    else if (datatype.equals("boolean"))
    {
      // For ORACLE and DB2 the flag is read as text: "1", "true" or "on" in any case give true,
      // and anything else, NULL included, gives false; this accepts the "1"/"0" that setPs writes.
      if (DATABASE == ORACLE
          || DATABASE == DB2)
      {
        String flag = rs.getString(name);
        boolean boolean_flag = (flag != null &&
                                (flag.equalsIgnoreCase("1") ||
                                 flag.equalsIgnoreCase("true") ||
                                 flag.equalsIgnoreCase("on"))) ? true : false;
        return new Boolean(boolean_flag);
      }
      else
      {
        return new Boolean(rs.getBoolean(name));
      }
    }
    else if (datatype.equals("java.lang.Boolean"))
    {
      Boolean obj = new Boolean(rs.getBoolean(name)); // Do not use valueOf()
      if (rs.wasNull()) obj = null;
      return obj;
    }
    else if (datatype.equals("java.sql.Array"))
    {
      return rs.getArray(name);
    }
    else if (datatype.equals("java.sql.Blob"))
    {
      return rs.getBlob(name);
    }
    else if (datatype.equals("java.sql.Clob"))
    {
      return rs.getClob(name);
    }
    else return rs.getObject(name);
  } //end getRs()

  /**
   * Behaves like the label-based getRs for each datatype, but addresses the column by its index,
   * which JDBC counts from 1.
   */
  public static Object getRs(ResultSet rs,
                             String datatype,
                             int name,
                             byte DATABASE)
                             throws Exception
  {
    if (datatype.equals("java.lang.String")
        || datatype.equals("String"))
    {
      return rs.getString(name);
    }
    else if (datatype.equals("java.sql.Date"))
    {
      return rs.getDate(name);
    }
    else if (datatype.equals("java.sql.Timestamp"))
    {
      return rs.getTimestamp(name);
    }
    else if (datatype.equals("java.sql.Time"))
    {
      return rs.getTime(name);
    }
    else if (datatype.equals("double"))
    {
      return new Double(rs.getDouble(name));
    }
    else if (datatype.equals("int"))
    {
      return new Integer(rs.getInt(name));
    }
    else if (datatype.equals("long"))
    {
      return new Long(rs.getLong(name));
    }
    else if (datatype.equals("float"))
    {
      return new Float(rs.getFloat(name));
    }
    else if (datatype.equals("short"))
    {
      return new Short(rs.getShort(name));
    }
    else if (datatype.equals("byte"))
    {
      return new Byte(rs.getByte(name));
    }
    else if (datatype.equals("java.lang.Double"))
    {
      Double obj = new Double(rs.getDouble(name)); // Do not use valueOf()
      if (rs.wasNull()) obj = null;
      return obj;
    }
    else if (datatype.equals("java.lang.Integer"))
    {
      Integer obj = new Integer(rs.getInt(name)); // Do not use valueOf()
      if (rs.wasNull()) obj = null;
      return obj;
    }
    else if (datatype.equals("java.lang.Long"))
    {
      Long obj = new Long(rs.getLong(name)); // Do not use valueOf()
      if (rs.wasNull()) obj = null;
      return obj;
    }
    else if (datatype.equals("java.lang.Float"))
    {
      Float obj = new Float(rs.getFloat(name)); // Do not use valueOf()
      if (rs.wasNull()) obj = null;
      return obj;
    }
    else if (datatype.equals("java.lang.Short"))
    {
      Short obj = new Short(rs.getShort(name)); // Do not use valueOf()
      if (rs.wasNull()) obj = null;
      return obj;
    }
    else if (datatype.equals("java.lang.Byte"))
    {
      Byte obj = new Byte(rs.getByte(name)); // Do not use valueOf()
      if (rs.wasNull()) obj = null;
      return obj;
    }
    else if (datatype.equals("java.math.BigDecimal"))
    {
      return rs.getBigDecimal(name);
    }
    else if (datatype.equals("java.io.InputStream"))
    {
      return rs.getAsciiStream(name);
    }
    else if (datatype.equals("boolean"))
    {
      if (DATABASE == ORACLE
          || DATABASE == DB2)
      {
        String flag = rs.getString(name);
        boolean boolean_flag = (flag != null &&
                                (flag.equalsIgnoreCase("1") ||
                                 flag.equalsIgnoreCase("true") ||
                                 flag.equalsIgnoreCase("on"))) ? true : false;
        return new Boolean(boolean_flag);
      }
      else
      {
        return new Boolean(rs.getBoolean(name));
      }
    }
    else if (datatype.equals("java.lang.Boolean"))
    {
      Boolean obj = new Boolean(rs.getBoolean(name)); // Do not use valueOf()
      if (rs.wasNull()) obj = null;
      return obj;
    }
    else if (datatype.equals("java.sql.Array"))
    {
      return rs.getArray(name);
    }
    else if (datatype.equals("java.sql.Blob"))
    {
      return rs.getBlob(name);
    }
    else if (datatype.equals("java.sql.Clob"))
    {
      return rs.getClob(name);
    }
    else return rs.getObject(name);
  } //end getRs()

  /**
   * Renders one column as <NAME>value</NAME> with the label upper-cased for the tags, e.g. column
   * qty holding 5 under "int" gives <QTY>5</QTY>. Dates and times become epoch milliseconds,
   * BigDecimal a double, a Blob Base64 text, a Clob or ASCII stream its full text, and a SQL NULL
   * an empty element. The buffer is returned for the caller to append.
   */
  public static StringBuffer getRsToXml(ResultSet rs,
                                        String datatype,
                                        String name,
                                        byte DATABASE)
                                        throws Exception
  {
    StringBuffer txt = new StringBuffer("");
    txt.append("<" + name.toUpperCase() + ">");
    StringBuffer data = new StringBuffer("");
    if (datatype.equals("java.lang.String")
        || datatype.equals("String"))
    {
      // A NULL string appends the text "null" here; the wasNull test after the branches clears it
      // again.
      data.append(rs.getString(name));
    }
    else if (datatype.equals("java.sql.Date"))
    {
      Date value = rs.getDate(name);
      if (value != null) data.append(value.getTime());
    }
    else if (datatype.equals("java.sql.Timestamp"))
    {
      Timestamp value = rs.getTimestamp(name);
      if (value != null) data.append(value.getTime());
    }
    else if (datatype.equals("java.sql.Time"))
    {
      Time value = rs.getTime(name);
      if (value != null) data.append(value.getTime());
    }
    else if (datatype.equals("double"))
    {
      data.append(rs.getDouble(name));
    }
    else if (datatype.equals("int"))
    {
      data.append(rs.getInt(name));
    }
    else if (datatype.equals("long"))
    {
      data.append(rs.getLong(name));
    }
    else if (datatype.equals("java.lang.Double"))
    {
      Double obj = new Double(rs.getDouble(name)); // Do not use valueOf()
      if (rs.wasNull()) obj = null;
      data.append(obj);
    }
    else if (datatype.equals("java.lang.Integer"))
    {
      Integer obj = new Integer(rs.getInt(name)); // Do not use valueOf()
      if (rs.wasNull()) obj = null;
      data.append(obj);
    }
    else if (datatype.equals("java.lang.Long"))
    {
      Long obj = new Long(rs.getLong(name)); // Do not use valueOf()
      if (rs.wasNull()) obj = null;
      data.append(obj);
    }
    else if (datatype.equals("java.lang.Float"))
    {
      Float obj = new Float(rs.getFloat(name)); // Do not use valueOf()
      if (rs.wasNull()) obj = null;
      data.append(obj);
    }
    else if (datatype.equals("java.lang.Short"))
    {
      Short obj = new Short(rs.getShort(name)); // Do not use valueOf()
      if (rs.wasNull()) obj = null;
      data.append(obj);
    }
    else if (datatype.equals("java.lang.Byte"))
    {
      Byte obj = new Byte(rs.getByte(name)); // Do not use valueOf()
      if (rs.wasNull()) obj = null;
      data.append(obj);
    }
    else if (datatype.equals("java.lang.Boolean"))
    {
      Boolean obj = new Boolean(rs.getBoolean(name)); // Do not use valueOf()
      if (rs.wasNull()) obj = null;
      data.append(obj);
    }
    else if (datatype.equals("java.math.BigDecimal"))
    {
      java.math.BigDecimal value = rs.getBigDecimal(name);
      if (value != null) data.append(value.doubleValue());
    }
    else if (datatype.equals("java.io.InputStream"))
    {
      java.io.InputStream value = rs.getAsciiStream(name);
      // The whole stream is read into memory and decoded as US-ASCII, matching getAsciiStream.
      if (value != null) data.append(new String(value.readAllBytes(), "US-ASCII"));
    }
    else if (datatype.equals("boolean"))
    {
      if (DATABASE == ORACLE
          || DATABASE == DB2)
      {
        String flag = rs.getString(name);
        boolean boolean_flag = (flag != null &&
                                (flag.equalsIgnoreCase("1") ||
                                 flag.equalsIgnoreCase("true") ||
                                 flag.equalsIgnoreCase("on"))) ? true : false;
        data.append(boolean_flag);
      }
      else
      {
        data.append(rs.getBoolean(name));
      }
    }
    else if (datatype.equals("java.sql.Array"))
    {
      Array value = rs.getArray(name);
      // The array contents are cast to Object[], so a driver returning a primitive array here
      // throws ClassCastException.
      if (value != null) data.append(java.util.Arrays.toString((Object[]) value.getArray()));
    }
    else if (datatype.equals("java.sql.Blob"))
    {
      // the bytes, in Base64
      Blob value = rs.getBlob(name);
      // getBytes starts at position 1, the first byte in JDBC, and asks for the blob's full
      // length.
      if (value != null) data.append(java.util.Base64.getEncoder().encodeToString(value.getBytes(1, (int) value.length())));
    }
    else if (datatype.equals("java.sql.Clob"))
    {
      Clob value = rs.getClob(name);
      if (value != null) data.append(value.getSubString(1, (int) value.length()));
    }
    else
    {
      Object value = rs.getObject(name);
      if (value != null) data.append(value.toString());
    }
    // A SQL NULL is an empty element
    if (rs.wasNull()) data.setLength(0);
    // Escape XML special characters
    String new_data = data.toString();
    // The wasNull test above sees the last getter of the branch, so it clears both the literal
    // "null" appended for NULL strings and wrappers and the 0 or false a primitive getter returns
    // for NULL. & is replaced first so the ampersands added by &lt; and &gt; are not escaped
    // again; quotes are left as they are, which element content allows.
    new_data = new_data.replaceAll("&", "&amp;");
    new_data = new_data.replaceAll("<", "&lt;");
    new_data = new_data.replaceAll(">", "&gt;");
    txt.append(new_data);
    txt.append("</" + name.toUpperCase() + ">");
    return txt;
  } //end getRsToXml()


  /**
   * Sets one bean property through its setter: the setter name comes from setJavaName(name) and
   * its parameter type from BeanHelper.getBeanPropertyType with the name as given, and the two
   * must agree or getMethod throws NoSuchMethodException. Method.invoke unboxes a wrapper for a
   * primitive parameter, and a null value for a primitive one throws IllegalArgumentException.
   */
  public static void setTableProperty(Object property_value,
                                      String name,
                                      Object TABLE)
                                      throws Exception
  {
    String methodName = "set" + JdbcHelper.setJavaName(name);
    // get property type based on BEAN info itself
    Class<?> property_type = BeanHelper.getBeanPropertyType(TABLE, name);
    Class<?>[] paramClassForMethod = { property_type };
    Object[] parameterValue = { property_value };

    Method method = TABLE.getClass().getMethod(methodName, paramClassForMethod);
    method.invoke(TABLE, parameterValue);

  } //end setTableProperty()


  /**
   * Context resolved by notification() on its first successful lookup and reused by all later
   * calls and threads; it stays null while lookups fail, so each call retries.
   */
  private static Object applicationContext = null;
  /**
   * Publishes an event by setting attribute ACTION to OBJECT on the application context and
   * removing it straight away, so listeners see an add followed by a remove and the attribute does
   * not linger. With no context configured the call does nothing beyond logging.
   */
  public static void notification(String ACTION,
                                  Object OBJECT)
    throws Exception
  {
    if (applicationContext == null)
    {
      try
      {
        InitialContext initCtx = new InitialContext();

        // Comprobamos si existe la variable para obtener el Application Context
        // y si existe obtenemos el valor
        String applicationContextClassName =
          (String) initCtx.lookup(EnvironmentVariables.ENV_JNDI_PREFIX
                                  + "/egen/ApplicationContext");
        // The JNDI value names a class with a public no-arg constructor and a public field
        // "context"; that field's value, not the instance, becomes the shared context.
        if (applicationContextClassName != null
            && applicationContextClassName.length() > 0)
        {
          Class<?> applicationContextClass = Class.forName(applicationContextClassName);
          Field field = applicationContextClass.getField("context");
          Object applicationContextObject = applicationContextClass.newInstance();
          applicationContext = field.get(applicationContextObject);
        }
      }
      catch (Exception e)
      {
        // Failures are logged at INFO and ignored; applicationContext stays null, so notifications
        // are skipped until a later call succeeds.
        Logging.log("com.velvadex.util.jdbc",
                    Level.INFO,
                    JdbcHelper.class.getName() +
                    ".notification()[776]: No Application Context");
      }
    }

    // Lanzamos el evento
    if (applicationContext != null)
    {
      // setAttribute(String, Object) and removeAttribute(String) are looked up on the context's
      // runtime class on every call; a context lacking either throws NoSuchMethodException to the
      // caller.
      Class<?> applicationContextClass = applicationContext.getClass();
      Class<?>[] paramClassForSet = { Class.forName("java.lang.String"),
                                  Class.forName("java.lang.Object") };
      Class<?>[] paramClassForRemove = { Class.forName("java.lang.String") };

      Method methodSet = applicationContextClass.getMethod("setAttribute",
        paramClassForSet);
      Method methodRemove = applicationContextClass.getMethod("removeAttribute",
        paramClassForRemove);
      Object[] paramSet = { ACTION, OBJECT };
      Object[] paramRemove = { ACTION };

      // Holding the context's monitor keeps each set and remove together with respect to other
      // notification() calls, so one thread's remove cannot fall between another thread's set and
      // remove of the same ACTION.
      synchronized (applicationContext)
      {
        methodSet.invoke(applicationContext, paramSet);
        methodRemove.invoke(applicationContext, paramRemove);
      }
    } //end applicationcontext != null
  } //end notification()


  /**
   * Lower-cases the whole name before BeanHelper.toUpperCaseFirstLetter, so "CUSTOMER_ID" and
   * "customer_id" give the same Java name.
   */
  public static String setJavaName(String NAME)
  {
    return BeanHelper.toUpperCaseFirstLetter(NAME.toLowerCase());
  } //end setJavaName()


  /**
   * Updates a cache configured on the system.
   * @param DB_OBJECT a object accessible through a datasource (Table|View)
   * @param j JdbcUtil instance use to access to the default datasource.
   * @throws Exception System Exception
   * @todo Schema information is not used at this moment.
   */
  protected static void updateCache(Table DB_OBJECT,
                                    JdbcUtil j)
      throws Exception
  {
    // Reloads through CacheHelper.load only when caching is on and a Document is already cached
    // under the object's fully qualified class name; classes that were never cached are left
    // alone.
    Document cachedObject = (Document)CacheManager.getAttribute(DB_OBJECT.getClass().getName());
    if (CacheManager.isOn && cachedObject != null)
    {
      CacheHelper.load(DB_OBJECT, j);
    }
  }


  /**
   * Updates a cache configured on the system.
   * @param DB_OBJECT a object accessible through a datasource (Table|View)
   * @param j JdbcUtil instance use to access to the default datasource.
   * @throws Exception System Exception
   * @todo Schema information is not used at this moment.
   */
  protected static void updateCache(View DB_OBJECT,
                                    JdbcUtil j)
      throws Exception
  {
    // Same rule as the Table overload, keyed by the View's class name.
    Document cachedObject = (Document)CacheManager.getAttribute(DB_OBJECT.getClass().getName());
    if (CacheManager.isOn && cachedObject != null)
    {
      CacheHelper.load(DB_OBJECT, j);
    }
  }


  /**
   * Reads the default row limit as a String from JNDI; on a lookup failure it logs at FINER and
   * passes null on, so a missing setting yields whatever FormatNumberHelper.parseInt returns for
   * null.
   */
  public static int getDefaultMaxRows()
                                       throws Exception
  {
    String maxRowsStr = null;

    try
    {
      InitialContext initCtx = new InitialContext();
      maxRowsStr = (String) initCtx.lookup(EnvironmentVariables.ENV_JNDI_PREFIX
                                           + "/egen/DefaultMaxRows");
    }
    catch (Exception e)
    {
      Logging.log("com.velvadex.util.jdbc",
                  Level.FINER,
                  JdbcHelper.class.getName() + ".getDefaultMaxRows()[887]");
    }

    return FormatNumberHelper.parseInt(maxRowsStr);
  } // end getDefaultMaxRows


  /**
   * Invokes, on the DB_OBJECT specified, a method looked up on the
   * MetaData class of that DB_OBJECT.
   * @param db_object a DbObject
   * @param method the name of the Method defined on the MetaData class.
   * @throws Exception exceptions thrown on initialization of the class
   * and execution of the Method.
   * @return dynamic method's returned object.
   */
  public static Object invokeMetaDataMethod(final DbObject db_object,
                                            final String method)
    throws Exception
  {
    // The method is found on the MetaData class, e.g. CustomerMetaData, but invoked with db_object
    // as target: Method.invoke ignores the target for a static method, while an instance method
    // needs db_object to be an instance of that class or it throws IllegalArgumentException.
    Class<?> classMetadata = Class.forName(db_object.getClass().getName() + "MetaData");
    return classMetadata.getMethod(method).invoke(db_object);
  } // end invokeMetaDataMethod()


  /**
   *
   * This method is used to get the value of a property defined in the
   * class named after the DbObject's class plus classSufix. The
   * property is read through a java.lang.reflect.Field if
   * classSufix != "", or through a getter java.lang.reflect.Method if
   * classSufix == "".
   * @param db_object a DbObject to get the property from
   * @param classSufix determines if the property is read through a field or a
   * method.
   * @param property the property's name
   * @return the property's value
   * @throws Exception if any exception is throw by any of the instances objects
   * used on the method.
   */
  public static Object getMappingProperty (final DbObject db_object,
                                           final String classSufix,
                                           final String property)
    throws Exception
  {
    Object returnObj = null;
    try

    {
      // With a suffix such as "MetaData" the property is a public field of the companion class;
      // with "" the class is db_object's own and a getter is called on db_object.
      Class<?> classMetadata = Class.forName (db_object.getClass().getName() + classSufix);
      if (classSufix.length() > 0)
      {
        // a static field, or an instance field of a MetaData object
        Field field = classMetadata.getField(property);
        // A static field is read with a null target; an instance field needs a fresh instance, so
        // the class then needs a public no-arg constructor.
        returnObj = field.get(Modifier.isStatic(field.getModifiers()) ? null : classMetadata.newInstance());
      }
      else
      {
        // The getter name is "get" plus the property passed through
        // BeanHelper.toUpperCaseFirstLetter, and it must take no arguments.
        returnObj = classMetadata.getMethod ("get" + BeanHelper.
                                             toUpperCaseFirstLetter (property)).
            invoke (db_object);
      }
    }
    catch (Exception e)
    {
      // Every failure, from class loading to the getter itself, surfaces as a plain Exception with
      // no message or cause.
      throw new Exception();
    }
    return returnObj;
  } // end getMappingProperty()

  /**
   * Collects the entry at index 1 of each metadata row, in row order; each row needs at least two
   * entries or ArrayIndexOutOfBoundsException is thrown, and an empty array gives an empty list.
   */
  public static ArrayList<String> getMetadataArrayList (String[][] metadata)
  {
    ArrayList<String> metadataArray = new ArrayList<String>();
    for (int i = 0; i < metadata.length; i++)
    {
      metadataArray.add(metadata[i][1]);
    }
    return metadataArray;
  } // end getMetadataArrayList

}
