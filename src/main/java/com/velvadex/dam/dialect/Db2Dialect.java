/*
 * Overrides the inherited sequence lookup with the DB2 form only, skipping the product-name check,
 * and returns 0 when the sequence name or connection is null.
 */
package com.velvadex.dam.dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Db2Dialect extends StandardDialect {
    	
	public int sequenceNextValue(String schema, String sequence, Connection conn) throws SQLException {
		
		int seq = 0; // Non existent.
		// A non-empty schema gets a trailing dot so it can prefix the sequence: for "app" and
		// "ord_seq" the query becomes VALUES NEXT VALUE FOR app.ord_seq.
		if (schema == null) {		
			schema = "";
		} else if((schema != null) && (schema.length() > 0) && !schema.endsWith(".")) {
			schema = schema + ".";					
		}
		        
	    PreparedStatement ps = null;   
	    ResultSet rs = null;
	    try{	    		    	
	    	if (sequence == null || conn == null){
	    	} else {	    				        			    			    		
	    		ps =  conn.prepareStatement("VALUES NEXT VALUE FOR " + schema + sequence + "");	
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
