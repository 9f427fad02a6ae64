/*
 * Creates a TransactionManager by reflection from a class name read from JNDI under
 * ENV_JNDI_PREFIX plus "/egen/TransactionManager". It uses JdbcUtilTransactionManager when the
 * lookup fails or gives an empty name. The name is kept in a static field, so after a completed
 * call the lookup is skipped, but each call still returns a new instance.
 */
package com.velvadex.dam.main;

import com.velvadex.dam.util.EnvironmentVariables;
import com.velvadex.util.jdbc.JdbcHelper;
import com.velvadex.util.logger.Logging;

import java.util.logging.Level;

import javax.naming.InitialContext;

/**
 * Factory for creating database session objects.
 * 
 */

public class TransactionManagerFactory {

	private TransactionManagerFactory() {
	}
	
	private static String defaultTransactionManager = null;

	public static TransactionManager createTransactionManager() throws Exception {		
    	
		TransactionManager object = null;		

		InitialContext initCtx = null;				
		// Attempt to look for it in the context.	
		if (defaultTransactionManager == null || defaultTransactionManager.length() == 0) {
			try{ 
				initCtx 		= new InitialContext();
				defaultTransactionManager = (String) initCtx.lookup (EnvironmentVariables.ENV_JNDI_PREFIX + "/egen/TransactionManager");				
			} catch (Exception e) { //NOSONAR
				// No transaction manager configured in the context.
				Logging.log("com.velvadex.util.jdbc", Level.FINER, JdbcHelper.class.getName() + ".assingnDialect()[No defautl Dialect]");
			}					
		}
		
        if (defaultTransactionManager == null || defaultTransactionManager.length() == 0) {
        	// Default transaction manager.
        	defaultTransactionManager = "com.velvadex.util.jdbc.JdbcUtilTransactionManager";
        }		        
        
        if(defaultTransactionManager != null){
			// The class needs an accessible no-argument constructor; a missing class, or a type
			// other than TransactionManager, makes this method throw.
			Class<?> transactionManagerClass = Class.forName(defaultTransactionManager);		
	        object = (TransactionManager)transactionManagerClass.newInstance();					        
        } 
		               
		return object;
		
    }
}
