/*
 * View bean for the Porto customers, with three properties matching the columns of
 * PortoCustomerMetaData's select; toString gives "id|name|balance", for example "1|Ann|100.5".
 */
package com.velvadex;

import com.velvadex.util.jdbc.View;

/** The caller's view bean over the customers of Porto. */
public class PortoCustomer implements View {
	private Integer id;
	private String name;
	private Double balance;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Double getBalance() { return balance; }
	public void setBalance(Double balance) { this.balance = balance; }

	public String toString() { return id + "|" + name + "|" + balance; }
}
