/*
 * Exercises four helpers on plain beans and collections. BeanHelper is checked for describing
 * properties, copying, and reading and writing nested paths with dots, list and array indexes and
 * map keys. SortHelper is checked ordering Vectors and ArrayLists by text, number and date
 * properties, with NULLs. ExpressionHelper is checked for mapping a value's trailing character to
 * an SQL operator, and EnvironmentVariables for its JNDI prefix defaults and for overriding one
 * prefix from a properties bundle read by a freshly loaded copy of the class.
 */
package com.velvadex;

import static com.velvadex.Db.date;
import static org.junit.jupiter.api.Assertions.*;

import com.velvadex.dam.util.EnvironmentVariables;
import com.velvadex.dam.util.ExpressionHelper;
import com.velvadex.dam.util.SortHelper;
import com.velvadex.dam.util.bean.BeanHelper;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** BeanHelper, SortHelper, ExpressionHelper and EnvironmentVariables. */
public class UtilTest {

	/** A caller's bean holding another bean, a list, a map and an array. */
	public static class Holder {
		/**
		 * These initial values are what the path reads expect: customer Ann, list [a, b], an empty
		 * map and array x, y, z; inner stays null until a test sets it.
		 */
		private Customer customer = new Customer(1, "Ann", null, null, null);
		private List<Object> list = new ArrayList<Object>(Arrays.asList("a", "b"));
		private Map<String, Object> map = new HashMap<String, Object>();
		private String[] array = { "x", "y", "z" };
		private Holder inner;
		public Customer getCustomer() { return customer; }
		public void setCustomer(Customer customer) { this.customer = customer; }
		public List<Object> getList() { return list; }
		public void setList(List<Object> list) { this.list = list; }
		public Map<String, Object> getMap() { return map; }
		public void setMap(Map<String, Object> map) { this.map = map; }
		public String[] getArray() { return array; }
		public void setArray(String[] array) { this.array = array; }
		public Holder getInner() { return inner; }
		public void setInner(Holder inner) { this.inner = inner; }
	}

	/**
	 * A Customer with no city, holding the given birth date text as a date.
	 */
	static Customer c(int id, String name, String born, Double balance) {
		return new Customer(id, name, null, date(born), balance);
	}

	/**
	 * The concatenated ids read unambiguously only while every id is a single digit.
	 */
	static String ids(List<Object> beans) {
		StringBuilder sb = new StringBuilder();
		for (Object o : beans) sb.append(((Customer) o).getId());
		return sb.toString();
	}

	@Test void beanHelperDescribesCopiesAndFollowsExpressions() throws Exception {
		Customer ann = new Customer(1, "Ann", "Porto", date("1980-03-15"), null);
		Map<String, Object> description = BeanHelper.describeBean(ann);
		// One entry per Customer property, five in all.
		assertEquals(5, description.size());
		assertEquals("Porto", description.get("city"));
		assertEquals(java.sql.Date.class, BeanHelper.getBeanPropertyType(ann, "born"));
		Customer copy = new Customer(9, null, "Faro", null, 2.0);
		// Worked copy: ann is 1|Ann|Porto|1980-03-15|null and the target is 9|null|Faro|null|2.0.
		// Each non-null source value overwrites, but ann's null balance leaves 2.0, giving
		// 1|Ann|Porto|1980-03-15|2.0.
		BeanHelper.copy(ann, copy);
		assertEquals("1|Ann|Porto|1980-03-15|2.0", copy.toString());

		Holder h = new Holder();
		h.getMap().put("key", "value");
		assertEquals("Ann", BeanHelper.retrievePropertyValue("customer.name", h));
		// A bracketed number is a zero-based list position or array element; for a map the
		// bracketed text is the key.
		assertEquals("b", BeanHelper.retrievePropertyValue("list[1]", h));
		assertEquals("value", BeanHelper.retrievePropertyValue("map[key]", h));
		assertEquals("z", BeanHelper.retrievePropertyValue("array[2]", h));

		h.setInner(new Holder());
		// Assigning the whole property replaces the reference itself, so the holder then holds the
		// very same ann object.
		BeanHelper.assignPropertyValue("customer", h, ann);
		assertSame(ann, h.getCustomer());
		BeanHelper.assignPropertyValue("customer.name", h, "Anne");
		assertEquals("Anne", ann.getName());
		// An index within range replaces that element. Index 5 on the two-element list appends at
		// the end rather than padding, giving [first, b, added].
		BeanHelper.assignPropertyValue("inner.list[0]", h, "first");
		BeanHelper.assignPropertyValue("inner.list[5]", h, "added");
		assertEquals("[first, b, added]", h.getInner().getList().toString());
		// A map path puts the value under the bracketed key, creating the entry.
		BeanHelper.assignPropertyValue("inner.map[k]", h, 3);
		assertEquals(3, h.getInner().getMap().get("k"));
		BeanHelper.assignPropertyValue("list[0]", h, "top");
		// The outer holder's own list was untouched by the inner writes; only its first element is
		// replaced here.
		assertEquals("[top, b]", h.getList().toString());
	}

	@Test void sortHelperOrdersVectorsAndLists() throws Exception {
		Vector<Object> v = new Vector<Object>(Arrays.asList(c(1, "bob", "1990-06-01", 100.5), c(2, "Ann", "2000-12-31", 20.0),
				c(3, "carla", "1980-03-15", 3.0)));
		// Flag false sorts ascending and true descending. Names compare without regard to case, so
		// Ann, bob, carla gives 213.
		assertEquals("213", ids(SortHelper.execute(v, "name", false)));
		assertEquals("312", ids(SortHelper.execute(v, "name", true)));
		// Balances compare as numbers: 3.0, 20.0, 100.5 gives 321, whereas text order would put
		// "100.5" first.
		assertEquals("321", ids(SortHelper.execute(v, "balance", false)));
		assertEquals("123", ids(SortHelper.execute(v, "balance", true)));
		assertEquals("312", ids(SortHelper.execute(v, "born", false)));
		// Without a flag the sort is descending: born 2000, 1990, 1980 gives 213.
		assertEquals("213", ids(SortHelper.execute(v, "born")));
		// The same orders are expected from the List version as from the Vector one.
		ArrayList<Object> l = new ArrayList<Object>(v);
		assertEquals("213", ids(SortHelper.execute(l, "name", false)));
		assertEquals("213", ids(SortHelper.execute(l, "born", true)));
		assertEquals("312", ids(SortHelper.execute(l, "born", false)));
		// negative and fractional numbers and a NULL, in both versions: the NULL last ascending, first descending
		Vector<Object> n = new Vector<Object>(Arrays.asList(c(1, "a", "2000-01-01", -5.0), c(2, "b", "2000-01-01", -20.0),
				c(3, "c", "2000-01-01", 10.0), c(4, "d", "2000-01-01", 9.5), c(5, "e", "2000-01-01", null)));
		// Ascending, -20, -5, 9.5 and 10 come before the NULL, giving 21435. Descending puts the
		// NULL first, then 10, 9.5, -5, -20, giving 53412.
		assertEquals("21435", ids(SortHelper.execute(n, "balance", false)));
		assertEquals("53412", ids(SortHelper.execute(n, "balance", true)));
		assertEquals("21435", ids(SortHelper.execute(new ArrayList<Object>(n), "balance", false)));
		assertEquals("53412", ids(SortHelper.execute(new ArrayList<Object>(n), "balance", true)));
	}

	@Test void operatorsAndEnvironmentDefaults(@TempDir Path dir) throws Exception {
		// Only the last character counts: a trailing '<' gives "<=", a trailing '>' gives ">=",
		// and anything else, null included, gives "=".
		assertEquals("<=", ExpressionHelper.parseOperator("5<"));
		assertEquals(">=", ExpressionHelper.parseOperator("5>"));
		assertEquals("=", ExpressionHelper.parseOperator("5"));
		assertEquals("=", ExpressionHelper.parseOperator(null));
		assertEquals("java:comp/env", EnvironmentVariables.JNDI_PREFIX);
		assertEquals("java:comp/env", EnvironmentVariables.ENV_JNDI_PREFIX);
		// a bundle that sets one prefix only: that one is read, the other keeps its default
		Files.writeString(dir.resolve("EnvironmentConfiguration.properties"), "ENV_JNDI_PREFIX=java:comp/env/app\n");
		// The loader lists the temp dir first, so its properties file is found, then the location
		// EnvironmentVariables came from. Its parent is the platform loader, so the application's
		// loaded copy is not reused; the class is defined and initialised again and reads the
		// bundle.
		URL classes = EnvironmentVariables.class.getProtectionDomain().getCodeSource().getLocation();
		try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL(), classes }, ClassLoader.getPlatformClassLoader())) {
			Class<?> env = Class.forName(EnvironmentVariables.class.getName(), true, loader);
			// The fields are read by reflection because the reloaded class is a different Class
			// from the one referenced at compile time.
			assertEquals("java:comp/env/app", env.getField("ENV_JNDI_PREFIX").get(null));
			assertEquals("java:comp/env", env.getField("JNDI_PREFIX").get(null));
		}
	}
}
