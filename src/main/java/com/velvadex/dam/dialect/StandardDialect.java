/*
 * Base dialect that supplies defaults and three ways to produce a new id: reading a database
 * sequence, incrementing a counter row in a table named sequence, or taking MAX of an id column
 * plus one. fetchControlSupport reports whether fetchControlStatement rewrites a query for paging;
 * here it returns false and leaves the SQL unchanged. Each id method adds a trailing dot to a
 * non-empty schema, returns 0 when required input is missing, closes its result set and statement,
 * and rethrows SQLException.
 */
package com.velvadex.dam.dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class StandardDialect {


	public boolean fetchControlSupport() {
		return false;
	}


	public String fetchControlStatement(String SQL, int FirstRecord) {

		// Standard register search using fetch control.		
		return SQL;
	}
	
    public int sequenceNextValue(String schema, String sequence, Connection conn) throws SQLException {
		
		int seq = 0; // Non existent.
		if (schema == null) {		
			schema = "";
		} else if((schema != null) && (schema.length() > 0) && !schema.endsWith(".")) {
			schema = schema + ".";					
		}
		        
	    PreparedStatement ps = null;   
	    ResultSet rs = null;
	    try{	    		    	
	    	// With both inputs present, the product name from the connection metadata picks the
	    	// syntax by case-insensitive substring match, tried in the order oracle, db2,
	    	// firebird; any other product gets the nextval form.
	    	if (sequence == null || conn == null){
	    	} else {	    		    		
	    		// Oracle.
		    	if (conn.getMetaData().getDatabaseProductName().toLowerCase().indexOf("oracle") != -1) {
		    		ps =  conn.prepareStatement("SELECT " + schema + sequence + ".NEXTVAL FROM DUAL");
		    	// DB2	
		    	} else if (conn.getMetaData().getDatabaseProductName().toLowerCase().indexOf("db2") != -1) {
		    		ps =  conn.prepareStatement("VALUES NEXT VALUE FOR " + schema + sequence + "");		    	
		    	// FIREBIRD
		    	} else if (conn.getMetaData().getDatabaseProductName().toLowerCase().indexOf("firebird") != -1) {	    		 
		    		ps =  conn.prepareStatement("SELECT GEN_ID( " + sequence + ", 1) FROM RDB$DATABASE");	
		    	} else {
	    		// Databases supporting nextval('sequence'), such as PostgreSQL.
	    		ps =  conn.prepareStatement("SELECT nextval('" + schema + sequence + "')");
		    	}
			    rs = ps.executeQuery();
			    
			    if (rs != null) {
			    	while (rs.next()) {
			    		seq = rs.getInt(1);
			    	}
			    }			    
	    	}


	    } catch (SQLException e) {
	        throw e;
	    } finally { 	    	
	        if (rs != null){
	        	rs.close();
	        }
	        
	        if (ps != null){
	        	ps.close();	        	
	        }   	  
	    }
		
		return  seq;
	}	   

    /**
     * Needs a table named sequence in the schema, with columns sequence and nextval. The counter
     * is incremented and then read, so a stored 41 becomes 42 and 42 is returned. With no row for
     * the name, the update changes nothing and 0 is returned.
     */
    public int tableNextValue(String schema, String sequence, Connection conn) throws SQLException {
		
		int seq = 0; // Non existent.
		if (schema == null) {		
			schema = "";
		} else if((schema != null) && (schema.length() > 0) && !schema.endsWith(".")) {
			schema = schema + ".";					
		}
		        
	    PreparedStatement ps = null;   
	    ResultSet rs = null;
	    // With auto-commit on, the increment and the read are one transaction:
	    // the counter row stays locked until this caller has read its value.
	    boolean autoCommit = (conn != null) && conn.getAutoCommit();
	    try{	    		    	
	    	// Auto-commit is switched off before the input check, so a null sequence still goes
	    	// through commit and through the restore in finally.
	    	if (autoCommit) conn.setAutoCommit(false);
	    	if (sequence == null || conn == null){
	    	} else {	    		    
	    		// Increment the counter row, then read it back.
	    		String update 	= "UPDATE " + schema + "sequence" +  " SET nextval = (nextval+1) WHERE sequence = ?";
		    	ps = conn.prepareStatement(update);
		    	ps.setString(1, sequence);
		    	ps.executeUpdate();
		    	ps.close();
		    	ps = conn.prepareStatement("SELECT nextval from " + schema + "sequence" + " WHERE sequence = ?");
		    	ps.setString(1, sequence);
			    rs = ps.executeQuery();
			    
			    if (rs != null) {
			    	while (rs.next()) {
			    		seq = rs.getInt(1);
			    	}
			    }			    
	    	}
	    	if (autoCommit) conn.commit();


	    } catch (SQLException e) {
	        if (autoCommit) conn.rollback();
	        throw e;
	    } finally { 	    	
	        if (rs != null){
	        	rs.close();
	        }
	        
	        if (ps != null){
	        	ps.close();	        	
	        }   	  
	        // Auto-commit is restored only when this method turned it off; a caller already inside
	        // a transaction keeps its own commit, and the row lock lasts until that commit.
	        if (autoCommit) conn.setAutoCommit(true);
	    }
		
		return  seq;
	}	   

    /**
     * Each fields entry is {column name, value}: the last entry names the id column and its value
     * is unused, and the earlier entries become equality filters.
     */
    public int maxNextValue(String schema, String table, ArrayList<Object[]> fields, Connection conn) throws SQLException {
		
		int seq = 0; // Non existent.
		if (schema == null) {		
			schema = "";
		} else if((schema != null) && (schema.length() > 0) && !schema.endsWith(".")) {
			schema = schema + ".";					
		}
		        
	    PreparedStatement ps = null;   
	    ResultSet rs = null;
	    try{	    		    	
	    	if (table == null || table.length() <= 0 || fields == null || fields.size() <= 0 || conn == null){
	    	} else {	    		
	    		
	    		// The last field is the id column; the others filter the rows.
	    		String id = (String) fields.get(fields.size()-1)[0];			
				StringBuffer sql = new StringBuffer();
				sql.append("SELECT MAX(");
				sql.append(id);
				sql.append(") FROM ");
								
				sql.append(schema + table);			

				Object fieldValue;
				
				if (fields.size() > 1) {
					sql.append(" WHERE ");
					if (fields.size() > 1) {
						for (int i=0; i < fields.size() - 1; i++) {
							String fieldName 	= (String) fields.get(i)[0];
							fieldValue 			= fields.get(i)[1];										
							
							if (fieldValue != null) {
								// Null-valued entries are skipped here and again at binding, so
								// placeholders and parameters stay aligned; AND is added only when
								// a condition already follows WHERE.
								if (!sql.toString().endsWith(" WHERE ")) {
									sql.append(" AND ");
								}			
								sql.append(fieldName);
								sql.append(" = ? ");
							}
						}
					}			    			    					
				}
				
				ps = conn.prepareStatement(sql.toString());
								
					
				// Add fields.
				int parameterIndex = 1;					
				if (fields.size() > 1) {				
					for (int i=0; i < fields.size() - 1; i++) {						
						fieldValue = fields.get(i)[1];
						if (fieldValue != null) {
							if (fieldValue instanceof Byte)	{
								ps.setByte(parameterIndex, (Byte) fieldValue);
							} else if (fieldValue instanceof Short) {
								ps.setShort(parameterIndex, (Short) fieldValue);
							} else if (fieldValue instanceof Long) {
								ps.setLong(parameterIndex, (Long) fieldValue);
							} else if (fieldValue instanceof Integer) {
								ps.setInt(parameterIndex, (Integer) fieldValue);
							} else {
								ps.setString(parameterIndex, (String) fieldValue);
							}					
							parameterIndex = parameterIndex + 1;
						}
					}				
				}
								
			    rs = ps.executeQuery();
			    
			    if (rs != null) {
			    	while (rs.next()) {
			    		// The result is MAX plus one, so stored ids up to 17 give 18; with no
			    		// matching row MAX is SQL NULL, getInt returns 0 and the result is 1.
			    		seq = rs.getInt(1) + 1;
			    	}
			    }			    
	    	}


	    } catch (SQLException e) {
	        throw e;
	    } finally { 	    	
	        if (rs != null){
	        	rs.close();
	        }
	        
	        if (ps != null){
	        	ps.close();	        	
	        }   	  
	    }
		
		return  seq;
	}
	
    /**
     * This is a no-op here; OracleDialect overrides it to tag the session with a user id.
     */
    public void setConnectionProperties(Connection conn) {
          // Default no implementation.           
    }		
	
	
}
