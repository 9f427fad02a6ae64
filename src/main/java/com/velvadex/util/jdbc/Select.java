/*
 * Runs SELECT queries for mapped Table and View beans over JDBC and turns the rows into beans, XML
 * text, row maps or a single count. The bean-driven methods build their SQL in one of the two
 * getPreparedStatement methods. That SQL comes from the bean's metadata column list plus optional
 * select, where, group, having and order arrays. The query-driven methods instead take caller SQL
 * that carries a [schema] token and positional values. Rows then go through processResultSet or
 * processResultSetForXml, and every method closes its result set and statement in finally. Paging
 * by firstRecord is done either by a dialect rewrite of the SQL or, when the dialect lacks fetch
 * control, by raising the row limit and skipping the leading rows while reading.
 */
package com.velvadex.util.jdbc;

import com.velvadex.dam.dialect.StandardDialect;
import com.velvadex.dam.util.bean.BeanHelper;
import com.velvadex.jdbc.cache.CacheManager;
import com.velvadex.jdbc.xml.XMLConnection;
import com.velvadex.util.logger.Logging;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import org.w3c.dom.Document;

/**
 * Holds only static methods and no fields. Each method takes its Connection from the caller and
 * leaves it open, closing only the statements and result sets it opens itself.
 */
public class Select {

  /**
   * Loads one bean by primary key into the instance passed in. It builds "SELECT cols FROM
   * schema+object WHERE pk1 = ? AND ...", binds the bean's own key values, then copies the
   * returned columns back through the bean's setters. The same instance comes back, changed in
   * place.
   */
  public static Table select
          (JdbcUtil jdbcUtil, Table table, Connection conn, boolean schema)
          throws Exception {

    // A limit of zero or less means no limit, because setMaxRows is called only for a positive
    // value further down.
    int maxRows = jdbcUtil.getMaxRows();
    Class<?> dbObjectClass = table.getClass();
    String schemaName = "";
    // The schema text is glued straight in front of the object name in the FROM clause, and is
    // also substituted for any [schema] token in the finished statement.
    if (schema) {
      schemaName = JdbcHelper.getSchema(table);
    }

    String pk[] = JdbcHelper.getPk(table);
    String dbObjectName = (String) JdbcHelper.getMappingProperty
            (table, "MetaData", "DB_OBJECT");
    String[][] metadata = (String[][])
            JdbcHelper.invokeMetaDataMethod(table, "getMetadata");
    // metadataArray is the ordered list of column names that drives the select list here and in
    // the builders below.
    ArrayList<String> metadataArray = JdbcHelper.getMetadataArrayList(metadata);
    Map<String, Object> properties = BeanHelper.describeBean(table);
    byte DATABASE = JdbcHelper.getDatabaseProduct(conn);
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      StringBuilder statement = new StringBuilder("");
      statement.append("SELECT ");
      StringBuilder select_clause = new StringBuilder("");
      // Joins the non-null names into a comma list and skips any entry named "class", so metadata
      // ["ID","NAME"] gives "SELECT ID,NAME".
      for (int i = 0; i < metadataArray.size(); i++) {
        if (metadataArray.get(i) != null &&
                !metadataArray.get(i).equalsIgnoreCase("class")) {
          if (select_clause.toString() != null &&
                  select_clause.toString().length() > 0) {
            select_clause.append(",");
          }
          select_clause.append(metadataArray.get(i));
        }
      }
      statement.append(select_clause.toString());
      statement.append(" FROM " + schemaName + dbObjectName);

      StringBuilder where_clause = new StringBuilder("");
      // Each key column adds one placeholder. For pk {"ID","YEAR"} this yields " WHERE ID = ?  AND
      // YEAR = ? ", so the bind loop below must supply exactly pk.length values in pk order.
      for (int i = 0; i < pk.length; i++) {
        if (where_clause.toString() != null &&
                where_clause.toString().length() > 0) {
          where_clause.append(" AND ");
        }
        else {
          where_clause.append(" WHERE ");
        }
        where_clause.append(pk[i] + " = ? ");
      }

      if (where_clause.toString() != null &&
              where_clause.toString().length() > 0) {
        statement.append(where_clause.toString());
      }

      // The replacement runs on the whole statement after assembly, so a [schema] token inside the
      // mapped object name is resolved as well.
      String stmt = statement.toString().replaceAll("\\[schema\\]", schemaName);
      Logging.log("com.velvadex.util.jdbc", Level.FINE,
              Select.class.getName() + ".select()[89]: " + stmt);

      Document cachedObject = null;
      // Escolher stmt secundário do CacheManager (XML) para efectuar a query
      if (CacheManager.isOn &&
              (cachedObject = (Document) CacheManager.getAttribute
                      (dbObjectClass.getName())) != null) {
        Connection xmlconn = null;
        try {
          // The statement text is the one just built; only the source of the rows changes, from
          // the database to the cached document held under this bean's class name.
          xmlconn = new XMLConnection(cachedObject);
          ps = xmlconn.prepareStatement(stmt);
        }
        finally {
          if (xmlconn != null) {
            xmlconn.close();
          }
        }
      }
      else {
        ps = conn.prepareStatement(stmt);
      }

      // set is the next 1-based parameter index. setHandleNullPs returns the index to use next, so
      // values are bound in pk order no matter how the property map is ordered.
      int set = 1;
      for (int i = 0; i < pk.length; i++) {
        Iterator<String> names = properties.keySet().iterator();
        while (names.hasNext()) {
          String name = names.next();
          if (name != null && !name.equalsIgnoreCase("class")) {
            // Key names match property names case-insensitively, so a key "id" picks up the value
            // of property "Id".
            if (pk[i].equalsIgnoreCase(name)) {
              Object property_value = properties.get(name);
              Class<?> property_type =
                      BeanHelper.getBeanPropertyType(table, name);
              String datatype = property_type.getName();
              set = JdbcHelper.setHandleNullPs
                      (set, ps, datatype, property_value);
            }
          }
        }
      }

      // The row limit goes on the statement before execution, so the driver stops after maxRows
      // rows.
      if (maxRows > 0) {
        ps.setMaxRows(maxRows);
      }

      rs = ps.executeQuery();
      // Each row overwrites every property of the bean except "class". With several rows the last
      // row's values remain, and with no rows the bean keeps what it had. Each property is read
      // from the result set by its own name, so every property needs a same-named column.
      while (rs.next()) {
        Iterator<String> names = properties.keySet().iterator();
        while (names.hasNext()) {
          String name = names.next();
          if (name != null && !name.equalsIgnoreCase("class")) {
            Class<?> property_type =
                    BeanHelper.getBeanPropertyType(table, name);
            // The setter name is "set" plus the property with its first letter upper-cased, so
            // "name" becomes "setName". getMethod then needs a public setter whose parameter is
            // exactly the property's type.
            String metodo = "set" + name.substring(0, 1).
                    toUpperCase() + name.substring(1, name.length());
            Class<?>[] parameter_types = {property_type};
            Object[] arguments = new Object[1];
            String datatype = property_type.getName();
            // getRs reads the column named after the property and converts it to the Java type
            // named in datatype, with DATABASE telling it which product the connection talks to.
            arguments[0] = JdbcHelper.getRs(rs, datatype, name, DATABASE);
            dbObjectClass.getMethod(metodo, parameter_types).
                    invoke(table, arguments);
          }
        }
      }
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (ps != null) {
        ps.close();
      }
    }

    // The returned object is the same instance the caller passed in.
    return table;
  }

  /**
   * Builds the query from the bean's metadata and the given clause arrays, then returns one new
   * bean per row. isToXml false lets the builder use the XML cache for plain queries, and
   * firstRecord goes both to the builder and to the reader so that whichever paging mode applies
   * is handled.
   */
  public static Vector<Object> select
          (JdbcUtil jdbcUtil, Table table, String[][] select, Object[][] where,
           String[] group, String[] having, String[] order, Connection conn,
           boolean schema, int firstRecord)
          throws Exception {

    Vector<Object> resultados = new Vector<Object>(10, 2);
    byte DATABASE = JdbcHelper.getDatabaseProduct(conn);
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      // The ps argument passed in is still null; the builder returns an open statement that this
      // method then owns and closes in finally.
      ps = getPreparedStatement(
              jdbcUtil, table, select, where, group, having, order,
              conn, schema, ps, false, firstRecord);
      rs = ps.executeQuery();

      // The passed table acts only as a template for property names and types; the rows land in
      // new instances added to resultados.
      processResultSet(table, resultados, DATABASE, rs, jdbcUtil, firstRecord);
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (ps != null) {
        ps.close();
      }
    }

    return resultados;
  }

  /**
   * Turns each kept row into a fresh instance of the entity's class and appends it to results. The
   * entity supplies property names and types only and is never written to. The class therefore
   * needs a no-argument constructor that newInstance can reach.
   */
  private static void processResultSet
          (Object entity, Vector<Object> results, byte DATABASE, ResultSet rs,
           JdbcUtil jdbcUtil, int firstRecord)
          throws Exception {

    // The dialect decides paging here: rows are skipped only when firstRecord is positive and a
    // dialect exists that reports no fetch control. If there is no dialect, every row is kept.
    StandardDialect dialect = jdbcUtil.getDialect();
    Class<?> entityClass = entity.getClass();
    Map<String, Object> properties = BeanHelper.describeBean(entity);

    int i = 0;
    // i counts every row read, including skipped ones. With firstRecord 40 and maxRows 20 under a
    // dialect without fetch control, the caller limits the statement to 60 rows, rows 0 to 39 are
    // skipped and rows 40 to 59 become beans.
    while (rs.next() ) {
      // Dialecto sem controlo de paginação: ignorar os registos anteriores a firstRecord
      if (firstRecord > 0 &&
              (dialect != null && !dialect.fetchControlSupport())
              && i < firstRecord) {
        i++;
        continue;
      }

      Iterator<String> names = properties.keySet().iterator();
      // A new object per row keeps the result beans from sharing state with each other or with the
      // template.
      Object new_table = entityClass.newInstance();

      while (names.hasNext() ) {
        String name = names.next();
        if (name != null && !name.equalsIgnoreCase("class")) {
          try {
            Class<?> property_type =
                    BeanHelper.getBeanPropertyType(entity, name);

            // Same setter naming as the primary-key load, here through BeanHelper, so "total" maps
            // to "setTotal".
            String metodo =
                    "set" + BeanHelper.toUpperCaseFirstLetter(name);
            Class<?>[] parameter_types = { property_type };
            Object[] arguments = new Object[1];
            String datatype = property_type.getName();
            arguments[0] = JdbcHelper.getRs(rs, datatype, name, DATABASE);

            // A null column value is never passed to the setter, so that property keeps whatever
            // the new instance's constructor left in it.
            if (arguments[0] != null) {
              entityClass.getMethod(metodo, parameter_types).
                      invoke(new_table, arguments);
            }
          }
          catch (Exception e) {
          }
        }
      }
      results.addElement(new_table);

      i++;
    }
  }

  /**
   * Returns the table's rows as XML text. Passing isToXml true keeps the statement on the live
   * connection instead of the XML cache. Passing firstRecord 0 turns off paging, while the builder
   * still applies jdbcUtil's row limit.
   */
  public static StringBuilder selectToXml
          (JdbcUtil jdbcUtil, Table table, String[][] select, Object[][] where,
           String[] group, String[] having, String[] order,
           Connection conn, boolean schema)
          throws Exception {

    StringBuilder resultados = new StringBuilder("");
    byte DATABASE = JdbcHelper.getDatabaseProduct(conn);
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      ps = getPreparedStatement(
              jdbcUtil, table, select, where, group, having, order,
              conn, schema, ps, true, 0);
      rs = ps.executeQuery();

      // Appends to resultados in place, so the builder returned is the same one created above.
      processResultSetForXml(table, resultados, DATABASE, rs);
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (ps != null) {
        ps.close();
      }
    }

    return resultados;
  }

  /**
   * Writes one element per row, named after the upper-cased simple class name, holding whatever
   * getRsToXml returns for each property except "class". A property whose type lookup or read
   * throws becomes an empty element, so for class Order a failing "total" gives "<TOTAL></TOTAL>"
   * inside "<ORDER>...</ORDER>". No root element or declaration is added; the text is a run of
   * sibling elements.
   */
  private static void processResultSetForXml
          (Object entity, StringBuilder resultados, byte DATABASE, ResultSet rs)
          throws Exception {

    Map<String, Object> properties = BeanHelper.describeBean(entity);
    Class<?> entityClass = entity.getClass();
    String entityName = entityClass.getSimpleName();

    while (rs.next() ) {
      // The element name comes from the class, not from the mapped database object, so two classes
      // mapped to one table give differently named elements.
      resultados.append("<" + entityName.toUpperCase() + ">");
      Iterator<String> names = properties.keySet().iterator();
      while (names.hasNext() ) {
        String name = names.next();
        if (name != null && !name.equalsIgnoreCase("class")) {
          try {
            Class<?> property_type =
                    BeanHelper.getBeanPropertyType(entity, name);
            String datatype = property_type.getName();
            resultados.append(
                    JdbcHelper.getRsToXml(rs, datatype, name, DATABASE) );
          }
          catch (Exception e) {
            resultados.append("<" +
                    name.toUpperCase() + "></" + name.toUpperCase() + ">");
          }
        }
      }
      resultados.append("</" + entityName.toUpperCase() + ">");
    }
  }

  /**
   * View counterpart of the bean query. The builder wraps the view's own SELECT as a subquery, and
   * the reader fills new instances of the view class, paging as in the table version.
   */
  public static Vector<Object> select
          (JdbcUtil jdbcUtil, View view, String[][] select, Object[][] where,
           String[] group, String[] having, String[] order,
           Connection conn, boolean schema, int firstRecord)
          throws Exception {

    Vector<Object> resultados = new Vector<Object>(30, 10);
    byte DATABASE = JdbcHelper.getDatabaseProduct(conn);
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      ps = getPreparedStatement(
              jdbcUtil, view, select, where, group, having, order,
              conn, schema, ps, false, firstRecord);
      rs = ps.executeQuery();

      // The view itself is only the template for property names and types.
      processResultSet(view, resultados, DATABASE, rs, jdbcUtil, firstRecord);
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (ps != null) {
        ps.close();
      }
    }

    return resultados;
  }

  /**
   * View counterpart of the XML query, with the same rules: no XML cache, no paging, and a row
   * limit only through the builder.
   */
  public static StringBuilder selectToXml
          (JdbcUtil jdbcUtil, View view, String[][] select, Object[][] where,
           String[] group, String[] having, String[] order,
           Connection conn, boolean schema)
          throws Exception {

    StringBuilder resultados = new StringBuilder("");
    byte DATABASE = JdbcHelper.getDatabaseProduct(conn);
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      ps = getPreparedStatement(
              jdbcUtil, view, select, where, group, having, order,
              conn, schema, ps, true, 0);
      rs = ps.executeQuery();

      processResultSetForXml(view, resultados, DATABASE, rs);
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (ps != null) {
        ps.close();
      }
    }

    return resultados;
  }

  /** Permite optimizar query através da criação de query complexa, através de string
    where = [nomeCampoObjeto], [Simbolo], [Valor]. Permite criar query com mais informação
    digitada, em que por exemplo, em vez de = 1000, conseguimos >= 1000 ou expressões
    próprias como metod(campos). Assim conseguimos maior flexibilidade.
   */
  public static Vector<Object> select
          (JdbcUtil jdbcUtil, Table table, String query, Object[][] where,
           Connection conn, boolean schema, int firstRecord)
          throws Exception {

    // Caller SQL path with where-driven binding. The where rows only decide which values are
    // bound; their column and operator text never enters the statement.
    Vector<Object> resultados = new Vector<Object>(10, 2);
    String schemaName = "";
    if (schema) {
      schemaName = JdbcHelper.getSchema(table);
    }

    byte DATABASE = JdbcHelper.getDatabaseProduct(conn);
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      // The [schema] token is replaced before any paging rewrite, so the dialect sees the final
      // table names.
      String stmt = query.replaceAll("\\[schema\\]", schemaName);

      StandardDialect dialect = jdbcUtil.getDialect();
      // With fetch control the dialect rewrites the SQL to start at row firstRecord + 1, so
      // firstRecord counts rows to skip. For example, 40 starts the page at the 41st row.
      if (firstRecord > 0 &&
              (dialect != null && dialect.fetchControlSupport())) {
        stmt = dialect.fetchControlStatement(stmt, firstRecord + 1);
      }

      Logging.log("com.velvadex.util.jdbc", Level.FINE,
              Select.class.getName() + ".select()[395]: " + stmt);

      ps = conn.prepareStatement(stmt);
      // The caller's query must hold one ? for each entry that passes these checks, in array
      // order. Entries with any empty first field, a value of "null", or an operator containing
      // "in" after lower-casing bind nothing. So {{"A","=",5},{"B","in",list}} binds only 5, at
      // index 1.
      if (where != null) {
        int set = 1;
        for (int i = 0; i < where.length; i++) {
          if (where[i][0] != null && where[i][0].toString().length() > 0 &&
                  where[i][1] != null && where[i][1].toString().length() > 0 &&
                  where[i][2] != null && where[i][2].toString().length() > 0 &&
                  !where[i][2].toString().equals("null")) {
            Object property_value = where[i][2];
            String operator = (String)where[i][1];
            if (operator.toLowerCase().indexOf("in") == -1) {
              // No datatype is passed here, so setHandleNullPs has only the value itself to go on
              // when binding it.
              set = JdbcHelper.setHandleNullPs
                      (set, ps, null, property_value);
            }
          }
        }
      }

      // Without fetch control the SQL still returns every row from the start, so the limit is
      // raised by firstRecord to leave room for the rows processResultSet will skip. For example,
      // 20 plus 40 gives 60.
      int maxRows = jdbcUtil.getMaxRows();

      if (maxRows > 0 && firstRecord > 0
              && (dialect != null && !dialect.fetchControlSupport())) {
        maxRows += firstRecord;
      }

      if (maxRows > 0) {
        ps.setMaxRows(maxRows);
      }

      rs = ps.executeQuery();

      // processResultSet applies the matching skip, so the rewrite branch and this limit branch
      // never both act on one query.
      processResultSet(table, resultados, DATABASE, rs, jdbcUtil, firstRecord);
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (ps != null) {
        ps.close();
      }
    }

    return resultados;
  }

  /** Permite optimizar query através da criação de query complexa, atraves de string
     query e arrays contendo dados da query
     where = [Valor]
     Permite criar query com mais código que lhe foi digitado, em que por exemplo, em vez
     de um simples where com parametro = ?, conseguimos criar uma query bastante mais
     alargada. Assim conseguimos maior flexibilidade.
    */
  public static Vector<Object> select
          (JdbcUtil jdbcUtil, Table table, String query, Object[] placeholder,
           Connection conn, boolean schema, int firstRecord)
          throws Exception {

    // Caller SQL path with plain positional values, paged the same way as the where-driven version
    // above.
    Vector<Object> resultados = new Vector<Object>(10, 2);
    String schemaName = "";
    if (schema) {
      schemaName = JdbcHelper.getSchema(table);
    }

    byte DATABASE = JdbcHelper.getDatabaseProduct(conn);
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      String stmt = query.replaceAll("\\[schema\\]", schemaName);

      StandardDialect dialect = jdbcUtil.getDialect();
      if (firstRecord > 0 &&
              (dialect != null && dialect.fetchControlSupport())) {
        stmt = dialect.fetchControlStatement(stmt, firstRecord + 1);
      }

      Logging.log("com.velvadex.util.jdbc", Level.FINE,
              Select.class.getName() + ".select(): " + stmt);

      ps = conn.prepareStatement(stmt);
      int set = 1;
      // Every placeholder value is handed to setPs in array order, nulls included. set takes
      // whatever next index setPs returns, so the query's ? marks must line up with that sequence.
      if (placeholder != null) {
        for (int i = 0; i < placeholder.length; i++) {
          Object obj = placeholder[i];
          set = JdbcHelper.setPs(set, ps, obj, DATABASE);
        }
      }

      // A positive firstRecord with a dialect lacking fetch control widens the limit by
      // firstRecord, matching the skip done while reading.
      int maxRows = jdbcUtil.getMaxRows();

      if (maxRows > 0 && firstRecord > 0
              && (dialect != null && !dialect.fetchControlSupport())) {
        maxRows += firstRecord;
      }

      if (maxRows > 0) {
        ps.setMaxRows(maxRows);
      }

      rs = ps.executeQuery();

      processResultSet(table, resultados, DATABASE, rs, jdbcUtil, firstRecord);
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (ps != null) {
        ps.close();
      }
    }

    return resultados;
  }

  /**
   * XML form of the positional-value query. It has no dialect lookup, so neither paging nor
   * jdbcUtil's row limit is applied, and all rows the query returns are written.
   */
  public static StringBuilder selectToXml
          (JdbcUtil jdbcUtil, Table table, String query, Object[] placeholder,
           Connection conn, boolean schema)
          throws Exception {

    StringBuilder resultados = new StringBuilder("");
    String schemaName = "";
    if (schema) {
      schemaName = JdbcHelper.getSchema(table);
    }

    byte DATABASE = JdbcHelper.getDatabaseProduct(conn);
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      String stmt = query.replaceAll("\\[schema\\]", schemaName);
      Logging.log("com.velvadex.util.jdbc", Level.FINE,
              Select.class.getName() + ".select()[555]: " + stmt);

      ps = conn.prepareStatement(stmt);
      int set = 1;
      if (placeholder != null) {
        for (int i = 0; i < placeholder.length; i++) {
          Object obj = placeholder[i];
          set = JdbcHelper.setPs(set, ps, obj, DATABASE);
        }
      }

      rs = ps.executeQuery();

      // Each row becomes one element named after the table's class, as built in
      // processResultSetForXml.
      processResultSetForXml(table, resultados, DATABASE, rs);
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (ps != null) {
        ps.close();
      }
    }

    return resultados;
  }

  /**
   * Same steps as the positional table query. The view supplies the schema for the [schema] token
   * and the template for the result beans; its own SELECT is not used.
   */
  public static Vector<Object> select
          (JdbcUtil jdbcUtil, View view, String query, Object[] placeholder,
           Connection conn, boolean schema, int firstRecord)
          throws Exception {

    Vector<Object> resultados = new Vector<Object>(10, 2);
    String schemaName = "";
    if (schema) {
      schemaName = JdbcHelper.getSchema(view);
    }

    byte DATABASE = JdbcHelper.getDatabaseProduct(conn);
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      String stmt = query.replaceAll("\\[schema\\]", schemaName);

      StandardDialect dialect = jdbcUtil.getDialect();
      // The paging rewrite works on the caller's SQL here, not on the view's stored query.
      if (firstRecord > 0 &&
              (dialect != null && dialect.fetchControlSupport())) {
        stmt = dialect.fetchControlStatement(stmt, firstRecord + 1);
      }

      Logging.log("com.velvadex.util.jdbc", Level.FINE,
              Select.class.getName() + ".select()[626]: " + stmt);

      ps = conn.prepareStatement(stmt);

      int set = 1;
      if (placeholder != null) {
        for (int i = 0; i < placeholder.length; i++) {
          Object obj = placeholder[i];
          set = JdbcHelper.setPs(set, ps, obj, DATABASE);
        }
      }

      int maxRows = jdbcUtil.getMaxRows();

      if (maxRows > 0 && firstRecord > 0
              && (dialect != null && !dialect.fetchControlSupport())) {
        maxRows += firstRecord;
      }

      if (maxRows > 0) {
        ps.setMaxRows(maxRows);
      }

      rs = ps.executeQuery();

      processResultSet(view, resultados, DATABASE, rs, jdbcUtil, firstRecord);
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (ps != null) {
        ps.close();
      }
    }

    return resultados;
  }

  /**
   * XML form of the positional view query. Like the table version it applies no paging and no row
   * limit.
   */
  public static StringBuilder selectToXml
          (JdbcUtil jdbcUtil, View view, String query, Object[] placeholder,
           Connection conn, boolean schema)
          throws Exception {

    StringBuilder resultados = new StringBuilder("");
    String schemaName = "";
    if (schema) {
      schemaName = JdbcHelper.getSchema(view);
    }

    byte DATABASE = JdbcHelper.getDatabaseProduct(conn);
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      String stmt = query.replaceAll("\\[schema\\]", schemaName);
      Logging.log("com.velvadex.util.jdbc", Level.FINE,
              Select.class.getName() + ".select()[702]: " + stmt);

      ps = conn.prepareStatement(stmt);
      int set = 1;
      if (placeholder != null) {
        for (int i = 0; i < placeholder.length; i++) {
          Object obj = placeholder[i];
          set = JdbcHelper.setPs(set, ps, obj, DATABASE);
        }
      }

      // The statement runs against conn only; the XML cache plays no part in caller-written SQL.
      rs = ps.executeQuery();

      processResultSetForXml(view, resultados, DATABASE, rs);
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (ps != null) {
        ps.close();
      }
    }

    return resultados;
  }

  /**
   * Assembles and prepares the SELECT for a table bean and binds the where values. The open
   * statement is returned for the caller to execute and close. The ps parameter is only a slot
   * that is overwritten; callers pass null. A positive firstRecord either rewrites the SQL through
   * the dialect or widens the row limit so that processResultSet can skip rows.
   */
  private static PreparedStatement getPreparedStatement
          (JdbcUtil jdbcUtil, Table table, String[][] select, Object[][] where,
           String[] group, String[] having, String[] order,
           Connection conn, boolean schema, PreparedStatement ps,
           boolean isToXml, int firstRecord)
          throws Exception {

    Class<?> dbObjectClass = table.getClass();
    String schemaName = "";
    if (schema) {
      schemaName = JdbcHelper.getSchema(table);
    }

    // DB_OBJECT from the bean's MetaData mapping names the table in the FROM clause, while the
    // schema text is prefixed to it.
    String dbObjectName = (String) JdbcHelper.getMappingProperty
            (table, "MetaData", "DB_OBJECT");
    String[][] metadata = (String[][])
            JdbcHelper.invokeMetaDataMethod(table, "getMetadata");
    ArrayList<String> metadataArray =
            JdbcHelper.getMetadataArrayList(metadata);
    byte DATABASE = JdbcHelper.getDatabaseProduct(conn);

    StringBuilder statement = new StringBuilder("");

    statement.append("SELECT ");
    StringBuilder select_clause = new StringBuilder("");
    // With no select array, or an empty one, the query lists every metadata column, as the
    // primary-key load does.
    if (select == null || select.length == 0) {
      for (int i = 0; i < metadataArray.size(); i++) {
        if (metadataArray.get(i) != null &&
                !metadataArray.get(i).equalsIgnoreCase("class")) {
          if (select_clause.toString() != null &&
                  select_clause.toString().length() > 0) {
            select_clause.append(",");
          }
          select_clause.append(metadataArray.get(i));
        }
      }
    }
    else {
      // Each select entry is {column, function}. Columns missing from the metadata are dropped
      // without error. An aggregate is aliased back to the column name so that the reader finds it
      // under the property's name: {{"AMOUNT","sum"},{"REGION",null}} gives "SUM(AMOUNT) AS
      // AMOUNT, REGION".
      for (int i = 0; i < select.length; i++) {
        String name = select[i][0];
        String function = select[i][1];

        if (metadataArray.contains(name)) {
          if (select_clause.toString() != null &&
                  select_clause.toString().length() > 0) {
            select_clause.append(",");
          }
          if (function != null && function.length() > 0) {
            if (function.equalsIgnoreCase("sum")) {
              select_clause.append("SUM(" + name + ") AS");
            }
            else if (function.equalsIgnoreCase("count")) {
              select_clause.append("COUNT(" + name + ") AS");
            }
            else if (function.equalsIgnoreCase("avg")) {
              select_clause.append("AVG(" + name + ") AS");
            }
            else if (function.equalsIgnoreCase("max")) {
              select_clause.append("MAX(" + name + ") AS");
            }
            else if (function.equalsIgnoreCase("min")) {
              select_clause.append("MIN(" + name + ") AS");
            }
            else if (function.equalsIgnoreCase("nvl")) {
              // NVL with 0 returns zero where the column is null, under the same alias.
              select_clause.append("NVL(" + name + ",0) AS");
            }
            else if (function.equalsIgnoreCase("distinct") && i == 0) {
              select_clause.append("DISTINCT");
            }
            else {
              select_clause.append(function);
            }
          }
          select_clause.append(" " + name);
        }
      }
    }
    statement.append(select_clause.toString());
    statement.append(" FROM " + schemaName + dbObjectName);
    StringBuilder where_clause = new StringBuilder("");

    // Each where entry is {column, operator, value} with an optional fourth item, a connector that
    // replaces AND, and an optional fifth, text appended after the condition.
    // {{"ID","=",5},{"NAME","like","A%","OR"}} becomes " WHERE ID = ? OR NAME like ?".
    if (where != null) {
      for (int i = 0; i < where.length; i++) {
        // An entry is used only if its first three items are non-empty. A value of "null" is kept
        // only with operator "is", so {"DELETED","is","null"} is written while
        // {"DELETED","=","null"} is dropped.
        if (where[i][0] != null && where[i][0].toString().length() > 0 &&
                where[i][1] != null && where[i][1].toString().length() > 0 &&
                where[i][2] != null && where[i][2].toString().length() > 0 &&
                (where[i][1].toString().equalsIgnoreCase("is") ||
                !where[i][2].toString().equals("null")) ) {
          if (where_clause.toString() != null &&
                  where_clause.toString().length() != 0) {
            // For the first entry its connector is not written; if the connector contains "(", an
            // opening parenthesis follows WHERE, and a later fifth item such as ")" can close the
            // group.
            if (where[i].length > 3 && where[i][3] != null &&
                    where[i][3].toString().length() > 0) {
              where_clause.append(" " + where[i][3] + " ");
            }
            else {
              where_clause.append(" AND ");
            }
          }
          else {
            where_clause.append(" WHERE ");
            if (where[i].length > 3 && where[i][3] != null &&
                    where[i][3].toString().length() > 0 &&
                    where[i][3].toString().indexOf("(") != -1) {
              where_clause.append(" ( ");
            }
          }

          // obj_str stays null for non-string values, so the literal forms below apply only to
          // String values.
          String obj_str = null;
          if (where[i][2] instanceof String) {
            obj_str = (String) where[i][2];
          }

          // Valores iniciados por ':' entram literalmente na query (:null, :notnull, :expressao)
          if (where[i][2] instanceof String && obj_str != null &&
                  obj_str.equalsIgnoreCase(":null")) {
            where_clause.append(where[i][0] + " is null ");
          }
          else if (where[i][2] instanceof String && obj_str != null &&
                  obj_str.equalsIgnoreCase(":notnull")) {
            where_clause.append(where[i][0] + " is not null ");
          }
          else if (where[i][2] instanceof String && obj_str != null &&
                  obj_str.startsWith(":")) {
            where_clause.append(where[i][0] + " " + obj_str.substring(1));
          }
          else {
            where_clause.append(where[i][0] + " " + where[i][1]);
            String operator = (String)where[i][1];
            // This branch is reached only with operator "is", given the filter above, and writes
            // "col is null" with nothing to bind.
            if (where[i][2].toString().equals("null")) {
              where_clause.append(" null "); // column is null
            }
            else if (operator.indexOf("in") == -1 && operator.indexOf("IN") == -1) {
              where_clause.append(" ?");
            }
            else {
              // getInClause writes the list part of the condition, and setInPs below binds its
              // values starting at the current index.
              where_clause.append(JdbcHelper.getInClause(where[i][2]));
            }
          }

          // The fifth item is appended verbatim after the condition, for example a closing
          // parenthesis.
          if (where[i].length > 4 && where[i][4] != null &&
                  where[i][4].toString().length() > 0) {
            where_clause.append(" " + where[i][4] + " ");
          }

        }
      }
    }

    // GROUP BY, HAVING and ORDER BY go into the same buffer after the conditions. Their items are
    // written verbatim, joined with " , ".
    if (group != null) {
      for (int i = 0; i < group.length; i++) {
        if (i == 0) {
          where_clause.append(" GROUP BY ");
        }
        else {
          where_clause.append(" , ");
        }
        where_clause.append(group[i]);
      }
    }

    if (having != null) {
      for (int i = 0; i < having.length; i++) {
        if (i == 0) {
          where_clause.append(" HAVING ");
        }
        else {
          where_clause.append(" , ");
        }
        where_clause.append(having[i]);
      }
    }

    if (order != null) {
      for (int i = 0; i < order.length; i++) {
        if (i == 0) {
          where_clause.append(" ORDER BY ");
        }
        else {
          where_clause.append(" , ");
        }
        where_clause.append(order[i]);
      }
    }
    statement.append(where_clause.toString());

    // The [schema] replacement runs after assembly, so tokens inside where, group or order text
    // are resolved too.
    String stmt = statement.toString().replaceAll("\\[schema\\]", schemaName);

    // The paging rewrite comes after schema replacement and before logging, so the log shows the
    // SQL as it is prepared.
    StandardDialect dialect = jdbcUtil.getDialect();
    if (firstRecord > 0 &&
            (dialect != null && dialect.fetchControlSupport())) {
      stmt = dialect.fetchControlStatement(stmt, firstRecord + 1);
    }

    Logging.log("com.velvadex.util.jdbc", Level.FINE,
            Select.class.getName() + ".select()[896]: " + stmt);

    Document cachedObject = null;
    // Escolher stmt secundário do CacheManager (XML) para efectuar a query
    if (!isToXml && select == null && group == null && having == null && order == null
            && CacheManager.isOn &&
            (cachedObject =
                    (Document) CacheManager.getAttribute(dbObjectClass.getName())
            ) != null) {
      // The cache is used only for plain bean reads: not for XML output, and not when a select,
      // group, having or order array is given. The where conditions still apply.
      Connection xmlconn = null;
      try {
        xmlconn = new XMLConnection(cachedObject);
        ps = xmlconn.prepareStatement(stmt);
      }
      finally {
        if (xmlconn != null) {
          xmlconn.close();
        }
      }
    }
    else {
      ps = conn.prepareStatement(stmt);
    }

    // A statement made here and not handed back is closed here
    try {
      // This loop must follow the clause loop above entry for entry and in order. Entries written
      // as literal SQL bind nothing: values starting with ":" and the "null" value used with "is".
      // So {{"ID","=",5},{"X","=",":> 3"},{"C","in",list}} binds 5 at index 1 and then the list
      // from index 2.
      int set = 1;
      if (where != null) {
        for (int i = 0; i < where.length; i++) {
          if (where[i][0] != null && where[i][0].toString().length() > 0 &&
                  where[i][1] != null && where[i][1].toString().length() > 0 &&
                  where[i][2] != null && where[i][2].toString().length() > 0 &&
                  !where[i][2].toString().equals("null")) {
            Object obj = where[i][2];
            String operator = (String)where[i][1];
            if (operator.indexOf("in") == -1 && operator.indexOf("IN") == -1) {
              String obj_str = null;
              if (obj instanceof String) {
                obj_str = (String) where[i][2];
              }
              // For a non-string value, obj_str is never read, since the first test already
              // decides.
              if (!(obj instanceof String) || !obj_str.startsWith(":")) {
                set = JdbcHelper.setPs(set, ps, obj, DATABASE);
              }
            }
            else if (!(obj instanceof String) || !((String) obj).startsWith(":")) {
              set = JdbcHelper.setInPs(set, ps, obj);
            }
          }
        }
      }

      // Same limit rule as elsewhere: widened by firstRecord only when paging falls back to
      // skipping rows in processResultSet.
      int maxRows = jdbcUtil.getMaxRows();

      if (maxRows > 0 && firstRecord > 0
              && (dialect != null && !dialect.fetchControlSupport())) {
        maxRows += firstRecord;
      }

      if (maxRows > 0) {
        ps.setMaxRows(maxRows);
      }
    }
    catch (Exception e) {
      ps.close();
      throw e;
    }

    // The statement returned here is open and already bound; the caller executes it and closes it.
    return ps;
  }

  /**
   * View version of the builder. It takes the view's stored SELECT from getSelect and wraps it as
   * a subquery aliased X, so the select list, where, group and order refer to that subquery's
   * columns. Binding, paging and the cache rule follow the table version.
   */
  private static PreparedStatement getPreparedStatement
          (JdbcUtil jdbcUtil, View view, String[][] select, Object[][] where,
           String[] group, String[] having, String[] order,
           Connection conn, boolean schema, PreparedStatement ps,
           boolean isToXml, int firstRecord)
          throws Exception {

    Class<?> dbObjectClass = view.getClass();
    String schemaName = "";
    if (schema) {
      schemaName = JdbcHelper.getSchema(view);
    }

    String metaSelect = (String)
            JdbcHelper.invokeMetaDataMethod(view, "getSelect");
    String[][] metadata = (String[][])
            JdbcHelper.invokeMetaDataMethod(view, "getMetadata");
    ArrayList<String> metadataArray = JdbcHelper.getMetadataArrayList(metadata);
    String alias = "";
    byte DATABASE = JdbcHelper.getDatabaseProduct(conn);

    // The alias keyword depends on the schema flag. Without a schema the FROM reads " FROM (q)  AS
    // X "; with one it reads " FROM (q)  X ".
    if (!schema) {
      alias = " AS ";
    }

    StringBuilder statement = new StringBuilder("");

    statement.append("SELECT ");
    StringBuilder select_clause = new StringBuilder("");
    if (select == null || select.length == 0) {
      for (int i = 0; i < metadataArray.size(); i++) {
        if (metadataArray.get(i) != null &&
                !metadataArray.get(i).equalsIgnoreCase("class")) {
          if (select_clause.toString() != null &&
                  select_clause.toString().length() > 0) {
            select_clause.append(",");
          }
          select_clause.append(metadataArray.get(i));
        }
      }
    }
    else {
      for (int i = 0; i < select.length; i++) {
        String name = select[i][0];
        String function = select[i][1];

        if (metadataArray.contains(name)) {
          if (select_clause.toString() != null &&
                  select_clause.toString().length() > 0) {
            select_clause.append(",");
          }
          if (function != null && function.length() > 0) {
            if (function.equalsIgnoreCase("sum")) {
              select_clause.append("SUM(" + name + ") AS");
            }
            else if (function.equalsIgnoreCase("count")) {
              select_clause.append("COUNT(" + name + ") AS");
            }
            else if (function.equalsIgnoreCase("avg")) {
              select_clause.append("AVG(" + name + ") AS");
            }
            else if (function.equalsIgnoreCase("max")) {
              select_clause.append("MAX(" + name + ") AS");
            }
            else if (function.equalsIgnoreCase("min")) {
              select_clause.append("MIN(" + name + ") AS");
            }
            else if (function.equalsIgnoreCase("nvl")) {
              select_clause.append("NVL(" + name + ",0) AS");
            }
            else if (function.equalsIgnoreCase("distinct") && i == 0) {
              select_clause.append("DISTINCT");
            }
            else {
              select_clause.append(function);
            }
          }
          select_clause.append(" " + name);
        }
      }
    }

    statement.append(select_clause.toString());
    // The view's own SELECT text is embedded unchanged. Any [schema] tokens in it are resolved by
    // the replacement further down.
    statement.append(" FROM (" + metaSelect + ") " + alias + " X ");
    StringBuilder where_clause = new StringBuilder("");

    if (where != null) {
      for (int i = 0; i < where.length; i++) {
        if (where[i][0] != null && where[i][0].toString().length() > 0 &&
                where[i][1] != null && where[i][1].toString().length() > 0 &&
                where[i][2] != null && where[i][2].toString().length() > 0 &&
                (where[i][1].toString().equalsIgnoreCase("is") ||
                !where[i][2].toString().equals("null")) ) {
          // Where rules match the table builder: the same five-item entries, connectors, ":"
          // literals and "is null" handling.
          if (where_clause.toString() != null &&
                  where_clause.toString().length() != 0) {
            if (where[i].length > 3 && where[i][3] != null &&
                    where[i][3].toString().length() > 0) {
              where_clause.append(" " + where[i][3] + " ");
            }
            else {
              where_clause.append(" AND ");
            }
          }
          else {
            where_clause.append(" WHERE ");
            if (where[i].length > 3 && where[i][3] != null &&
                    where[i][3].toString().length() > 0 &&
                    where[i][3].toString().indexOf("(") != -1) {
              where_clause.append(" ( ");
            }
          }

          String obj_str = null;
          if (where[i][2] instanceof String) {
            obj_str = (String) where[i][2];
          }

          if (where[i][2] instanceof String && obj_str.equalsIgnoreCase(":null")) {
            where_clause.append(where[i][0] + " is null ");
          }
          else if (where[i][2] instanceof String && obj_str.equalsIgnoreCase(
                  ":notnull")) {
            where_clause.append(where[i][0] + " is not null ");
          }
          else if (where[i][2] instanceof String && obj_str.startsWith(":")) {
            where_clause.append(where[i][0] + " " + obj_str.substring(1));
          }
          else {
            where_clause.append(where[i][0] + " " + where[i][1]);
            String operator = (String)where[i][1];
            if (where[i][2].toString().equals("null")) {
              where_clause.append(" null "); // column is null
            }
            else if (operator.indexOf("in") == -1 && operator.indexOf("IN") == -1) {
              where_clause.append(" ?");
            }
            else {
              where_clause.append(JdbcHelper.getInClause(where[i][2]));
            }
          }

          if (where[i].length > 4 && where[i][4] != null &&
                  where[i][4].toString().length() > 0) {
            where_clause.append(" " + where[i][4] + " ");
          }
        }
      }
    }

    // Group, having and order items are appended verbatim after the conditions, as in the table
    // builder.
    if (group != null) {
      for (int i = 0; i < group.length; i++) {
        if (i == 0) {
          where_clause.append(" GROUP BY ");
        }
        else {
          where_clause.append(" , ");
        }
        where_clause.append(group[i]);
      }
    }

    if (having != null) {
      for (int i = 0; i < having.length; i++) {
        if (i == 0) {
          where_clause.append(" HAVING ");
        }
        else {
          where_clause.append(" , ");
        }
        where_clause.append(having[i]);
      }
    }

    if (order != null) {
      for (int i = 0; i < order.length; i++) {
        if (i == 0) {
          where_clause.append(" ORDER BY ");
        }
        else {
          where_clause.append(" , ");
        }
        where_clause.append(order[i]);
      }
    }
    statement.append(where_clause.toString());

    String stmt = statement.toString().replaceAll("\\[schema\\]", schemaName);

    // Paging applies to the whole wrapped statement, not to the view's inner query.
    StandardDialect dialect = jdbcUtil.getDialect();
    if (firstRecord > 0 &&
            (dialect != null && dialect.fetchControlSupport())) {
      stmt = dialect.fetchControlStatement(stmt, firstRecord + 1);
    }

    Logging.log("com.velvadex.util.jdbc", Level.FINE,
            Select.class.getName() + ".select()[1074]: " + stmt);

    Document cachedObject = null;
    // Escolher stmt secundário do CacheManager (XML) para efectuar a query
    if (!isToXml && select == null && group == null && having == null && order == null
            && CacheManager.isOn &&
            (cachedObject =
                    (Document) CacheManager.getAttribute(dbObjectClass.getName())
            ) != null) {
      // The cached form reuses the same select and where clauses, but drops the schema, the
      // subquery wrapper and any paging rewrite.
      Connection xmlconn = null;
      try {
        xmlconn = new XMLConnection(cachedObject);
        // The cached rows are tagged with the view class's simple name
        ps = xmlconn.prepareStatement("SELECT " + select_clause + " FROM "
                + dbObjectClass.getSimpleName() + where_clause);
      }
      finally {
        if (xmlconn != null) {
          xmlconn.close();
        }
      }
    }
    else {
      ps = conn.prepareStatement(stmt);
    }

    // A statement made here and not handed back is closed here
    try {
      // Binding mirrors the clause loop above; the bound values are the same whether the statement
      // came from the cache or from conn.
      int set = 1;
      if (where != null) {
        for (int i = 0; i < where.length; i++) {
          if (where[i][0] != null && where[i][0].toString().length() > 0 &&
                  where[i][1] != null && where[i][1].toString().length() > 0 &&
                  where[i][2] != null && where[i][2].toString().length() > 0 &&
                  !where[i][2].toString().equals("null")) {
            Object obj = where[i][2];
            String operator = (String)where[i][1];
            if (operator.indexOf("in") == -1 && operator.indexOf("IN") == -1) {
              String obj_str = null;
              if (obj instanceof String) {
                obj_str = (String) where[i][2];
              }
              if (!(obj instanceof String) || !obj_str.startsWith(":")) {
                set = JdbcHelper.setPs(set, ps, obj, DATABASE);
              }
            }
            else if (!(obj instanceof String) || !((String) obj).startsWith(":")) {
              set = JdbcHelper.setInPs(set, ps, obj);
            }
          }
        }
      }

      // Widening by firstRecord matches the rows processResultSet will skip.
      int maxRows = jdbcUtil.getMaxRows();

      if (maxRows > 0 && firstRecord > 0
              && (dialect != null && !dialect.fetchControlSupport())) {
        maxRows += firstRecord;
      }

      if (maxRows > 0) {
        ps.setMaxRows(maxRows);
      }
    }
    catch (Exception e) {
      ps.close();
      throw e;
    }

    return ps;
  }

  /**
   * Reads table beans with no paging and with isToXml true, so the builder always prepares on conn
   * even when CacheManager holds a document for the class. The row limit from jdbcUtil still
   * applies.
   */
  public static Vector<Object> selectCache
          (JdbcUtil jdbcUtil, Table table, String[][] select, Object[][] where,
           String[] group, String[] having, String[] order,
           Connection conn, boolean schema)
          throws Exception {

    Vector<Object> resultados = new Vector<Object>(10, 2);
    byte DATABASE = JdbcHelper.getDatabaseProduct(conn);
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      ps = getPreparedStatement(
              jdbcUtil, table, select, where, group, having, order,
              conn, schema, ps, true, 0);
      rs = ps.executeQuery();

      // firstRecord 0 means processResultSet keeps every row.
      processResultSet(table, resultados, DATABASE, rs, jdbcUtil, 0);
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (ps != null) {
        ps.close();
      }
    }

    return resultados;
  }

  /** Permite optimizar query através da criação de query complexa, através de uma string
    query.
    Neste caso não é necessário criar uma query com vários campos para um objecto
    específico. Permite criar query com tantos campos quanto o que for querido, assim como
    várias tabelas referidas na query. Assim conseguimos maior flexibilidade. 
   */
  public static ArrayList<Object> select(JdbcUtil jdbcUtil, String query, Object[] placeholder,
           Connection conn, boolean schema, int firstRecord)
          throws Exception {

    // Rows come back as one HashMap per row, keyed by column name, so any query, joins included,
    // can be read without a bean.
    ArrayList<Object> resultados = new ArrayList<Object>();
    String schemaName = "";
    if (schema) {
      schemaName = JdbcHelper.getSchema(null);
    }

    byte DATABASE = JdbcHelper.getDatabaseProduct(conn);
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      // [schema] is the only token replaced; the rest of the query runs as written.
      String stmt = query.replaceAll("\\[schema\\]", schemaName);

      StandardDialect dialect = jdbcUtil.getDialect();
      if (firstRecord > 0 &&
              (dialect != null && dialect.fetchControlSupport())) {
        stmt = dialect.fetchControlStatement(stmt, firstRecord + 1);
      }

      // This path writes nothing to the log before preparing.
      ps = conn.prepareStatement(stmt);
      int set = 1;
      if (placeholder != null) {
        for (int i = 0; i < placeholder.length; i++) {
          Object obj = placeholder[i];
          set = JdbcHelper.setPs(set, ps, obj, DATABASE);
        }
      }

      int maxRows = jdbcUtil.getMaxRows();

      if (maxRows > 0 && firstRecord > 0 &&
              (dialect != null && !dialect.fetchControlSupport())) {
        maxRows += firstRecord;
      }

      if (maxRows > 0) {
        ps.setMaxRows(maxRows);
      }

      rs = ps.executeQuery();
      // Column names come from the result metadata. md also keeps each column's type name, while
      // only the name is read below.
      ResultSetMetaData rsmd = rs.getMetaData();
      int no = rsmd.getColumnCount();
      String [][] md = new String[no][2];

      for (int i = 0; i < no; i++) {
        md[i][0] = rsmd.getColumnName(i + 1);
        md[i][1] = rsmd.getColumnTypeName(i + 1);
      }

      while (rs.next()) {
        HashMap<String, Object> line = new HashMap<String, Object>();

        for (int i = 0; i < md.length; i++) {
          // Values are fetched by column name and stored under that name, so several result
          // columns with one name end up under a single key.
          line.put(md[i][0], rs.getObject(md[i][0]));
        }

        resultados.add(line);
      }
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (ps != null) {
        ps.close();
      }
    }

    return resultados;
  }

  /**
   * Counts rows of the table bean matching the where, group and having arrays, using the same
   * entry format as the builders. Paging, row limits and the XML cache play no part here.
   */
  public static int selectAllRecordsCount
          (JdbcUtil jdbcUtil, Table TABLE, Object[][] WHERE, String[] GROUP,
           String[] HAVING, Connection conn, boolean schema)
          throws Exception {

    int result = 0;
    // The FROM clause uses the bean's simple name from getObjectSimpleName, not the DB_OBJECT
    // mapping used by the builders.
    String TABLE_NAME = JdbcHelper.getObjectSimpleName(TABLE);
    String SCHEMA = "";
    if (schema) {
      SCHEMA = JdbcHelper.getSchema(TABLE);
    }

    byte DATABASE = JdbcHelper.getDatabaseProduct(conn);
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      StringBuffer statement = new StringBuffer("");
      statement.append("SELECT COUNT(*) ");
      statement.append(" FROM " + SCHEMA + TABLE_NAME);
      StringBuffer where_clause = new StringBuffer("");

      // Same where rules as the builders: five-item entries, connectors, ":" literals, "is null",
      // and list operators through getInClause.
      if (WHERE != null) {
        for (int i = 0; i < WHERE.length; i++) {
          if (WHERE[i][0] != null && WHERE[i][0].toString().length() > 0 &&
                  WHERE[i][1] != null && WHERE[i][1].toString().length() > 0 &&
                  WHERE[i][2] != null && WHERE[i][2].toString().length() > 0 &&
                  (WHERE[i][1].toString().equalsIgnoreCase("is") ||
                  !WHERE[i][2].toString().equals("null")) ) {
            if (where_clause.toString() != null &&
                    where_clause.toString().length() != 0) {
              if (WHERE[i].length > 3 && WHERE[i][3] != null &&
                      WHERE[i][3].toString().length() > 0) {
                where_clause.append(" " + WHERE[i][3] + " ");
              }
              else {
                where_clause.append(" AND ");
              }
            }
            else {
              where_clause.append(" WHERE ");
              if (WHERE[i].length > 3 && WHERE[i][3] != null &&
                      WHERE[i][3].toString().length() > 0 &&
                      WHERE[i][3].toString().indexOf("(") != -1) {
                where_clause.append(" ( ");
              }
            }

            String obj_str = null;
            if (WHERE[i][2] instanceof String) {
              obj_str = (String)WHERE[i][2];
            }
            if (WHERE[i][2] instanceof String &&
                    obj_str.equalsIgnoreCase(":null")) {
              where_clause.append(WHERE[i][0] + " is null ");
            }
            else if (WHERE[i][2] instanceof String &&
                    obj_str.equalsIgnoreCase(":notnull")) {
              where_clause.append(WHERE[i][0] + " is not null ");
            }
            else if (WHERE[i][2] instanceof String &&
                    obj_str.startsWith(":")) {
              where_clause.append(WHERE[i][0] + " " + obj_str.substring(1));
            }
            else {
              where_clause.append(WHERE[i][0] + " " + WHERE[i][1]);
              String operator = (String)WHERE[i][1];
              if (WHERE[i][2].toString().equals("null")) {
                where_clause.append(" null "); // column is null
              }
              else if (operator.indexOf("in") == -1
                      && operator.indexOf("IN") == -1) {
                where_clause.append(" ?");
              }
              else {
                where_clause.append(JdbcHelper.getInClause(WHERE[i][2]));
              }
            }

            if (WHERE[i].length > 4 && WHERE[i][4] != null &&
                    WHERE[i][4].toString().length() > 0) {
              where_clause.append(" " + WHERE[i][4] + " ");
            }
          }
        }
      }

      // GROUP BY makes the query return one count per group.
      if (GROUP != null) {
        for (int i = 0; i < GROUP.length; i++) {
          if (i == 0) {
            where_clause.append(" GROUP BY ");
          }
          else {
            where_clause.append(" , ");
          }
          where_clause.append(GROUP[i]);
        }
      }

      if (HAVING != null) {
        for (int i = 0; i < HAVING.length; i++) {
          if (i == 0) {
            where_clause.append(" HAVING ");
          }
          else {
            where_clause.append(" , ");
          }
          where_clause.append(HAVING[i]);
        }
      }

      // The buffer is appended only when some condition or clause was written; otherwise the count
      // covers the whole table.
      if (where_clause.toString() != null &&
              where_clause.toString().length() > 0) {
        statement.append(where_clause.toString());
      }

      String stmt = statement.toString().replaceAll("\\[schema\\]", SCHEMA);
      Logging.log("com.velvadex.util.jdbc", Level.FINE,
              Select.class.getName() + ".selectAllRecordsCount(): " + stmt);

      // Binding follows the clause loop entry for entry, so the two loops must stay in step.
      ps = conn.prepareStatement(stmt);
      int set = 1;
      if (WHERE != null) {
        for (int i = 0; i < WHERE.length; i++) {
          if (WHERE[i][0] != null && WHERE[i][0].toString().length() > 0 &&
                  WHERE[i][1] != null && WHERE[i][1].toString().length() > 0 &&
                  WHERE[i][2] != null && WHERE[i][2].toString().length() > 0 &&
                  !WHERE[i][2].toString().equals("null")) {
            Object obj = WHERE[i][2];
            String operator = (String)WHERE[i][1];
            if (operator.indexOf("in") == -1 && operator.indexOf("IN") == -1) {
              String obj_str = null;
              if (obj instanceof String) {
                obj_str = (String) WHERE[i][2];
              }
              if (!(obj instanceof String) || !obj_str.startsWith(":")) {
                set = JdbcHelper.setPs(set, ps, obj, DATABASE);
              }
            }
            else if (!(obj instanceof String) || !((String) obj).startsWith(":")) {
              set = JdbcHelper.setInPs(set, ps, obj);
            }
          }
        }
      }
      rs = ps.executeQuery();
      // Counts from all returned rows are added up. Groups with counts 3 and 4 give 7, and an
      // ungrouped query gives its single count.
      while (rs.next()) {
        result += rs.getInt(1);
      }
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      if (ps != null) {
        ps.close();
      }
    }

    return result;
  }
}
