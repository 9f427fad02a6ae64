/*
 * Customer is the table bean read and filled by JdbcUtil through its getters and setters, with
 * five nullable wrapper-typed properties. A null property stands for SQL NULL. A bean with only
 * the id set is how the tests select, check or delete a single row.
 */
package com.velvadex;

import com.velvadex.util.jdbc.Table;

import java.sql.Date;

/** The caller's table bean: fields named as the lower-cased columns. */
public class Customer implements Table {
	private Integer id;
	private String name;
	private String city;
	private Date born;
	private Double balance;

	public Customer() { }
	public Customer(Integer id, String name, String city, Date born, Double balance) {
		this.id = id; this.name = name; this.city = city; this.born = born; this.balance = balance;
	}

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public Date getBorn() { return born; }
	public void setBorn(Date born) { this.born = born; }
	public Double getBalance() { return balance; }
	public void setBalance(Double balance) { this.balance = balance; }

	/**
	 * Null values print as "null", for example "3|Carla|Porto|2000-12-31|null", and the tests
	 * compare these strings directly.
	 */
	public String toString() { return id + "|" + name + "|" + city + "|" + born + "|" + balance; }
}
