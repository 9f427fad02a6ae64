/*
 * Firebird variant that reports fetch-control support, pages by inserting a SKIP clause after the
 * first select keyword, and reads generators with GEN_ID, ignoring the schema argument.
 */
package com.velvadex.dam.dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class FirebirdDialect extends StandardDialect {
	    
	public boolean fetchControlSupport() {
		return true;
	}

	public String fetchControlStatement(String SQL, int FirstRecord) {

		// Standard register search using fetch control.
		StringBuffer txt = new StringBuffer();

        if (SQL == null) {
        	return SQL;
        } else {
        	txt.append(SQL);
            
            // Find the word select and use SKIP syntax
            int pos = SQL.toLowerCase().indexOf("select");
            
            // Example: "SELECT a FROM t" with FirstRecord 11 becomes "SELECT skip 10 a FROM t",
            // with the clause placed just after the six letters of the first select, which is
            // found case-insensitively; with no select the SQL comes back unchanged.
            if (pos > -1) {
				// Insert skip clause. 
				txt.insert(pos + 6, " skip " + (FirstRecord - 1));
			} 
        }
		        
		return txt.toString();
	}

	/*
	 * Get the next value for a particular generator.
	 *    
	 * @see com.velvadex.dam.dialect.StandardDialect#sequenceNextValue(java.lang.String, java.lang.String, java.sql.Connection)
	 */
    public int sequenceNextValue(String schema, String sequence, Connection conn) throws SQLException {
		
		int seq = 0; // Non existent.		
		        
	    PreparedStatement ps = null;   
	    ResultSet rs = null;
	    try{	    		    	
	    	if (sequence == null || conn == null){
	    	} else {	    		
	    		// GEN_ID with step 1 increments the generator and returns the new value, and
	    		// RDB$DATABASE supplies the single row.
	    		ps =  conn.prepareStatement("SELECT GEN_ID( " + sequence + ", 1) FROM RDB$DATABASE");	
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
}
