/*
 * Pages by wrapping the caller's query in a subselect numbered with rownum and keeping rows from
 * FirstRecord onward.
 */
package com.velvadex.dam.dialect;

public class MSSqlServerDialect extends StandardDialect{

	public String fetchControlStatement(String SQL, int FirstRecord) {

		// Standard register search using fetch control.
		StringBuffer txt = new StringBuffer();
		
		txt.append("select * from ( select row_.*, rownum rownum_ from ( ");
		txt.append(SQL);
		txt.append(") row_ ) where rownum_ >= " + FirstRecord);		        
		return txt.toString();
		
	}
	
}
