package com.velvadex.jdbc.cache;

import com.velvadex.jdbc.xml.XMLHelper;
import com.velvadex.util.jdbc.JdbcUtil;
import com.velvadex.util.jdbc.Table;
import com.velvadex.util.jdbc.View;
import com.velvadex.util.logger.Logging;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/** <p>This class helps to load a DB object (a DBTable or DBView objetct) to the cache as well as refreshes CachedObjects</p> */
public class CacheHelper {
	/**
	 * <p>Constructor for creating cache helper.</p>
	 */
	private CacheHelper() {
	}

	/**
	 * <p>Caches the xml returned by a select statement for the specified Table or View.</p>
	 *
	 * @param name a {@link java.lang.String} object.
	 * @param xml a {@link java.lang.String} object.
	 * @throws java.lang.Exception if any.
	 */
	public static void load(String name, String xml) throws Exception {
		// One-minute, non-permanent defaults. Passing 0 minutes to the longer overload instead
		// stores an entry that never expires.
		load(name, xml, 1, false);
	}

	/**
	 * <p>Caches the xml returned by a select statement for the specified Table or View.</p>
	 *
	 * @param name a {@link java.lang.String} object.
	 * @param xml a {@link java.lang.String} object.
	 * @param minutesToLive a int.
	 * @param permanent a boolean.
	 * @throws java.lang.Exception if any.
	 */
	public static void load(String name, String xml, int minutesToLive, boolean permanent) throws Exception {
		// The xml string is parsed into a DOM Document, so readers of the cache get a Document
		// back, not the string. Malformed xml throws here and nothing is cached.
		InputSource xmlSource = new InputSource();
		xmlSource.setCharacterStream(new StringReader(xml));
		Document xmlDoc = XMLHelper.DOMParser(xmlSource);
		// minutesToLive of 0 stores an entry with no expiry date. Any other value sets the expiry
		// that many minutes from now.
		CacheManager.setAttribute(name, xmlDoc, minutesToLive, permanent);
	}

	/**
	 * <p>Caches the xml returned by a select statement for the specified Table or View for the specified number of minutes.</p>
	 *
	 * @param name a {@link java.lang.String} object.
	 * @param xml a {@link java.lang.String} object.
	 * @param minutesToLive a int.
	 * @throws java.lang.Exception if any.
	 */
	public static void load(String name, String xml, int minutesToLive) throws Exception {
		load(name, xml, minutesToLive, false);
	}

	/**
	 * <p>Caches the xml returned by a select statement for the specified DBTable object.</p>
	 *
	 * @param dbObject a {@link com.velvadex.util.jdbc.Table} object.
	 * @param j a {@link com.velvadex.util.jdbc.JdbcUtil} object.
	 * @throws java.lang.Exception if any.
	 */
	public static void load(Table dbObject, JdbcUtil j) throws Exception {
		load(dbObject, j, 1, false); // as load(name, xml)
	}

	/**
	 * <p>Caches the xml returned by a select statement for the specified DBView object.</p>
	 *
	 * @param dbObject a {@link com.velvadex.util.jdbc.View} object.
	 * @param j a {@link com.velvadex.util.jdbc.JdbcUtil} object.
	 * @throws java.lang.Exception if any.
	 */
	public static void load(View dbObject, JdbcUtil j) throws Exception {
		load(dbObject, j, 1, false); // as load(name, xml)
	}

	/**
	 * <p>Caches a DBTable completely for the given amount of minutes.</p>
	 *
	 * @param dbObject a {@link com.velvadex.util.jdbc.Table} object.
	 * @param j a {@link com.velvadex.util.jdbc.JdbcUtil} object.
	 * @param minutesToLive a int.
	 * @param permanent a boolean.
	 * @throws java.lang.Exception if any.
	 */
	public static void load(Table dbObject, JdbcUtil j, int minutesToLive, boolean permanent) throws Exception {
		// The caller's row limit is saved so the finally block can restore it even when the select
		// or the parse throws.
		int maxRows = j.getMaxRows();
		j.setMaxRows(0); // To avoid having with rows exceeding user set max rows property
		try {
			StringBuilder results = j.selectToXml(dbObject);
			// The cache key is the fully qualified class name of the Table, so each table class
			// has one cached copy and a later load replaces it.
			load(dbObject.getClass().getName(), getXml(results), minutesToLive, permanent);
		}
		finally {
			j.setMaxRows(maxRows);
		}
	}

	/**
	 * <p>Caches a View completely for the given amount of minutes.</p>
	 *
	 * @param dbObject a {@link com.velvadex.util.jdbc.View} object.
	 * @param j a {@link com.velvadex.util.jdbc.JdbcUtil} object.
	 * @param minutesToLive a int.
	 * @param permanent a boolean.
	 * @throws java.lang.Exception if any.
	 */
	public static void load(View dbObject, JdbcUtil j, int minutesToLive, boolean permanent) throws Exception {
		int maxRows = j.getMaxRows();
		// The row limit is lifted here too, so the whole view is cached and the caller's limit
		// comes back in the finally block.
		j.setMaxRows(0);
		try {
			StringBuilder results = j.selectToXml(dbObject);
			load(dbObject.getClass().getName(), getXml(results), minutesToLive, permanent);
		}
		finally {
			j.setMaxRows(maxRows);
		}
	}

	/**
	 * <p>Helper method for creating a meaningful xml string.</p>
	 *
	 * @param elements a {@link java.lang.StringBuilder} object.
	 * @return a {@link java.lang.String} object.
	 */
	private static String getXml(StringBuilder elements) {
		// A single elem root keeps the document well formed for zero or many rows. With no rows
		// this yields "<?xml version=\"1.0\" ?><elem></elem>".
		return "<?xml version=\"1.0\" ?><elem>" + elements.toString() + "</elem>";
	}

	/**
	 * <p>Caches a list DBTable and/or View for the specified number of minutes.</p>
	 *
	 * @param dbObjectClassNameList a {@link java.util.ArrayList} object.
	 * @param j a {@link com.velvadex.util.jdbc.JdbcUtil} object.
	 * @param minutesToLive a int.
	 * @throws java.lang.Exception if any.
	 */
	public static void load(ArrayList<String> dbObjectClassNameList, JdbcUtil j, int minutesToLive) throws Exception {
		load(dbObjectClassNameList, j, minutesToLive, false);
	}

	/**
	 * <p>Caches a list DBTable and/or View for the specified number of minutes.</p>
	 *
	 * @param dbObjectClassNameList a {@link java.util.ArrayList} object.
	 * @param j a {@link com.velvadex.util.jdbc.JdbcUtil} object.
	 * @param minutesToLive a int.
	 * @param permanent a boolean.
	 * @throws java.lang.Exception if any.
	 */
	public static void load(ArrayList<String> dbObjectClassNameList, JdbcUtil j, int minutesToLive, boolean permanent) throws Exception {
		// A null list does nothing, and an empty one loads nothing.
		if (dbObjectClassNameList != null) {
			for (int i = 0; i < dbObjectClassNameList.size(); i++) {
				String className = dbObjectClassNameList.get(i);
				try {
					// Each name must be a loadable class with a public no-argument constructor.
					// Otherwise the exception is logged below and the loop goes on with the next
					// name.
					Class<?> classRef = Class.forName(className);
					Object object = classRef.newInstance();

					// A class that is neither a Table nor a View is instantiated and then ignored
					// without any log entry.
					if (object instanceof Table) {
						Table dbobj = (Table) object;
						load(dbobj, j, minutesToLive, permanent);
					}
					else if (object instanceof View) {
						View dbobj = (View) object;
						load(dbobj, j, minutesToLive, permanent);
					}
				}
				catch (Exception e) {
					// Database and parse errors from load land here as well. One failing name
					// never stops the remaining names from loading.
					Logging.log("com.velvadex.util.cache", Level.INFO, CacheHelper.class.getName() + ".load()[107]: " + className + " cannot be resolved or is not a type.", e);
				}
			}
		}
	}

	/**
	 * <p>Refreshes a CachedObject.</p>
	 *
	 * @param cachedObject a {@link com.velvadex.jdbc.cache.CachedObject} object.
	 * @return a {@link com.velvadex.jdbc.cache.CachedObject} object.
	 */
	public static CachedObject refresh(CachedObject cachedObject) {
		// Only an entry whose wrapped object is a Table or a View is reloaded. Any other entry is
		// returned unchanged.
		Object object = cachedObject.getObject();
		if (object != null && (object instanceof Table || object instanceof View)) { // Makes sure the cachedObject's object is of CACHEABLE type
			JdbcUtil j = null;
			try {
				// A new JdbcUtil is opened for each refresh and is always closed in the finally
				// block, including on failure.
				j = new JdbcUtil();
				if (object instanceof Table) {
					Table dbobj = (Table) object;
					// The reload reuses the entry's own minutes and permanence and stores a new
					// entry under the class name. The object returned is still the one passed in.
					load(dbobj, j, cachedObject.getMinutesToLive(), cachedObject.isPermanent());
				}
				else if (object instanceof View) {
					View dbobj = (View) object;
					load(dbobj, j, cachedObject.getMinutesToLive(), cachedObject.isPermanent());
				}
			}
			catch (Exception e) {
				// Errors are logged and swallowed, so a failed refresh still returns the old entry
				// to the caller.
				Logging.log("com.velvadex.util.cache", Level.INFO, CacheHelper.class.getName() + ".load()[126]", e);
			}
			finally {
				if (j != null) {
					j.close();
				}
			}
		}
		return cachedObject;
	}
}
