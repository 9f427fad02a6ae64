/*
 * Creates a Customer table on a local PostgreSQL database through a plain Statement on the
 * JdbcUtil connection, then inserts, selects, updates and deletes Customer beans and prints each
 * result. The finally block drops the table and closes the utility even when a step throws.
 */
import com.velvadex.util.jdbc.JdbcUtil;

import java.sql.Statement;

/**
 * A caller of the library: creates the Customer table on the local PostgreSQL,
 * inserts, selects, updates and deletes customers, and prints what each step returned.
 */
public class CustomerExample {

	/**
	 * Passing null for name and city gives a bean that holds only the key, the form handed to the
	 * key-based select and delete below.
	 */
	static Customer customer(Integer id, String name, String city) {
		Customer c = new Customer();
		c.setId(id);
		c.setName(name);
		c.setCity(city);
		return c;
	}

	public static void main(String[] args) throws Exception {
		JdbcUtil j = new JdbcUtil("postgres", "", "jdbc:postgresql://localhost:5432/test", "org.postgresql.Driver");
		try (Statement st = j.getConn().createStatement()) {
			// Dropping the table first lets a rerun start from an empty table.
			st.execute("DROP TABLE IF EXISTS Customer");
			st.execute("CREATE TABLE Customer (id INTEGER PRIMARY KEY, name VARCHAR(40), city VARCHAR(40))");
		}
		try {
			System.out.println("inserted: " + j.insert(customer(1, "Ann", "Porto")) + " row, Ann");
			System.out.println("inserted: " + j.insert(customer(2, "Bob", "Lisbon")) + " row, Bob");

			System.out.println("selected by key 1: " + j.select(customer(1, null, null)));
			System.out.println("selected where id > 0 order by name desc: "
					+ j.select(new Customer(), new Object[][] { { "id", ">", 0 } }, new String[] { "name desc" }));

			System.out.println("updated: " + j.update(customer(2, "Bob", "Faro")) + " row, now "
					+ j.select(customer(2, null, null)));

			System.out.println("deleted: " + j.delete(customer(1, null, null)) + " row, left "
					+ j.select(new Customer(), (Object[][]) null, null));
		} finally {
			try (Statement st = j.getConn().createStatement()) {
				st.execute("DROP TABLE Customer");
			}
			j.close();
		}
	}
}
