package com.velvadex;

import com.velvadex.util.jdbc.Table;

/** The caller's bean for a table whose key the database generates (IDENTITY). */
public class Ticket implements Table {
	private Integer id;
	private String subject;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
}
