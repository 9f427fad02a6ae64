import com.velvadex.util.jdbc.Table;

/** The caller's bean for the table Customer: one field a column, named in lower case. */
public class Customer implements Table {
	private Integer id;
	private String name;
	private String city;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }

	public String toString() { return "Customer[id=" + id + ", name=" + name + ", city=" + city + "]"; }
}
