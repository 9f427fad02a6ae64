/*
 * Oracle dialect that pages through a rownum-numbered subselect, reads sequences with NEXTVAL from
 * DUAL without the product check the base class makes, and tags a connection with a per-thread
 * user id through DBMS_SESSION.SET_IDENTIFIER. The user id comes from the JNDI environment, and
 * any exception while tagging is logged at INFO and swallowed, so setConnectionProperties can be
 * called on a connection to any database.
 */
package com.velvadex.dam.dialect;

import com.velvadex.util.jdbc.Constants;
import com.velvadex.util.logger.Logging;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.logging.Level;

import javax.naming.InitialContext;

public class OracleDialect extends StandardDialect {
    
	public boolean fetchControlSupport() {
		return true;
	}

	public String fetchControlStatement(String SQL, int FirstRecord) {

		// Standard register search using fetch control.
		StringBuffer txt = new StringBuffer();
		txt.append("select * from ( select row_.*, rownum rownum_ from ( ");
		txt.append(SQL);
		// Example: FirstRecord 21 keeps rows with rownum_ 21 and up and drops the first 20; this
		// statement sets no upper bound.
		txt.append(") row_ ) where rownum_ >= " + FirstRecord);		        
		return txt.toString();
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
	    	if (sequence == null || conn == null){
	    	} else {	    	
	    		// For schema "hr" and sequence "emp_seq" this runs SELECT hr.emp_seq.NEXTVAL FROM
	    		// DUAL, and the loop keeps the last row's value.
	    		ps =  conn.prepareStatement("SELECT " + schema + sequence + ".NEXTVAL FROM DUAL");	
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
	
    public void setConnectionProperties(Connection conn) {
                 
    	try {  
			String userId 		= null;
			
			// The user id is kept in the naming environment per thread.
			InitialContext initCtx = new InitialContext();
			Hashtable<?,?> h = initCtx.getEnvironment();
			if (h != null) {
				// The key is Constants.USERID followed by the current thread's toString(), so only
				// an entry stored under that same thread string is found.
				String envUser 	= (String) h.get(Constants.USERID + Thread.currentThread());
				if (envUser != null) {
					userId = envUser;
				}	
			}		
    		
    		if ((userId != null) && (userId.length() > 0)) {
    	        // Call stored procedure.
                CallableStatement cs = null;                
                String statement = "{call DBMS_SESSION.SET_IDENTIFIER(?)}";
                try {
                	cs = conn.prepareCall(statement);  
                	cs.setString(1, userId);                	
                	cs.executeUpdate();
                } catch (Exception e) { //NOSONAR
                    // Ignore error when running in other database different from Oracle.
                    Logging.log("com.velvadex.dam.dialect", Level.INFO, OracleDialect.class.getName(), e);
                } finally {
                    if (cs != null) {
                    	cs.close();
                    }
                }       			
    		}       		    	  			
        } catch (Exception e) { //NOSONAR
            // Ignore error when running in other database different from Oracle.
            Logging.log("com.velvadex.dam.dialect", Level.INFO, OracleDialect.class.getName() + ".setConnectionProperties(). Database different from Oracle.");
        }
    }	
	
}
