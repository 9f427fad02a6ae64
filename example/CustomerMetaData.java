/** The caller's description of Customer: table name, key, schema and columns. */
public class CustomerMetaData {
	public static String DB_OBJECT = "Customer";
	public static String[] PK = { "id" };
	public static String SCHEMA = "";

	public static String[][] getMetadata() {
		return new String[][] {
			{ "java.lang.Integer", "id", "INTEGER", "in" },
			{ "java.lang.String", "name", "VARCHAR", "in" },
			{ "java.lang.String", "city", "VARCHAR", "in" } };
	}
}
