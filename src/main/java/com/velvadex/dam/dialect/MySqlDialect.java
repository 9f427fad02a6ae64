/*
 * Pages by appending " first " and FirstRecord to the caller's SQL; all other behaviour comes from
 * StandardDialect.
 */
package com.velvadex.dam.dialect;

public class MySqlDialect extends StandardDialect {

	public String fetchControlStatement(String SQL, int FirstRecord) {

		// Standard register search using fetch control.
		StringBuffer txt = new StringBuffer();
		txt.append(SQL);
		txt.append(" first  " + FirstRecord);		        
		return txt.toString();
	}
		
}
