package com.velvadex.jdbc.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * <p>CacheManager allows caching mechanism by providing get, set, and removeAttribute methods for dealing with Cache.</p>
 */
public class CacheManager implements Serializable, Cloneable {
	/**
	 * <p>Field serialVersionUID.</p>
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every setAttribute call sets this to true, and recycle sets it to false. Nothing in this
	 * class reads it.
	 */
	public static boolean isOn = false;
	/**
	 * One process-wide map shared by all callers. Every read and write synchronizes on this map.
	 */
	private static HashMap<String, Object> attributes = new HashMap<String, Object>();

	/**
	 * <p>Constructor for CacheManager.</p>
	 */
	private CacheManager() {
	}

	/**
	 * <p>Return the Cache object associated with this name or null.</p>
	 *
	 * @param name a {@link java.lang.String} object.
	 * @return a {@link java.lang.Object} object.
	 */
	public static Object getAttribute(String name) {
		// Expiry is checked only when an entry is read. Nothing removes expired entries in the
		// background.
		synchronized (attributes) {
			Object object = attributes.get(name);
			if (object instanceof CachedObject) {
				CachedObject cachedObject = (CachedObject) object;
				if (cachedObject.isExpired()) {
					if (cachedObject.isPermanent()) {
						// A permanent entry is refreshed inline while the map lock is held. This
						// branch returns the CachedObject wrapper, whereas the live branch below
						// returns the wrapped value.
						return CacheHelper.refresh(cachedObject);
					}
					else {
						// removeAttribute takes the same monitor again. Java monitors are
						// reentrant, so this does not block.
						removeAttribute(name);
						return null;
					}
				}
				else {
					return cachedObject.getObject();
				}
			}
			else {
				// Values stored without a CachedObject wrapper, and null for an unknown name, are
				// returned as they are.
				return object;
			}
		}
	}

	/**
	 * <p>Return an iterator for retrieving the Cache object names.</p>
	 *
	 * @return a {@link java.util.Iterator} object.
	 */
	public static Iterator<?> getAttributeNames() {
		synchronized (attributes) {
			// over a copy: the map may change while the caller walks the names
			return new ArrayList<String>(attributes.keySet()).iterator();
		}
	}

	/**
	 * <p>Remove the Cache object at the specified name.</p>
	 *
	 * @param name a {@link java.lang.String} object.
	 */
	public static void removeAttribute(String name) {
		boolean found = false;
		synchronized (attributes) {
			found = attributes.containsKey(name);
			if (found) {
				attributes.remove(name);
			}
		}
	}

	/**
	 * <p>Bind an object to this Cache, using the specified name. If an object of the same name is already bound to this Cache, the object is replaced. If the value passed in is null, this has the
	 * same effect as calling removeAttribute.</p>
	 *
	 * @param name a {@link java.lang.String} object.
	 * @param value a {@link java.lang.Object} object.
	 * @param minutesToLive a int.
	 * @param permanent a boolean.
	 */
	public static void setAttribute(String name, Object value, int minutesToLive, boolean permanent) {
		// Caching is turned on even when the call then throws for a null name.
		isOn = true;
		if (name == null) {
			throw new java.lang.IllegalArgumentException("Name parameter is mandatory!");
		}
		else if (value == null) {
			removeAttribute(name);
		}
		else {
			synchronized (attributes) {
				if (value instanceof CachedObject) {
					// For a supplied CachedObject, 0 minutes clears its expiry so it never
					// expires. Its stored minutes and permanence are left untouched.
					if (minutesToLive == 0) {
						((CachedObject) value).setDateOfExpiration(null);
					}
					else {
						((CachedObject) value).setDateOfExpiration(minutesToLive);
						((CachedObject) value).setMinutesToLive(minutesToLive);
						((CachedObject) value).setPermanent(permanent);
					}
					attributes.put(name, value);
				}
				else {
					if (minutesToLive == 0) {
						// A plain value with 0 minutes is wrapped with no expiry date.
						attributes.put(name, new CachedObject(value, true));
					}
					else {
						attributes.put(name, new CachedObject(value, minutesToLive, permanent));
					}
				}
			}
		}
	}

	/**
	 * <p>Convenient method for setAttribute(name, value, 10, false) call. Set the minutesToLive to 10 and permanent to false by default.</p>
	 *
	 * @param name a {@link java.lang.String} object.
	 * @param value a {@link java.lang.Object} object.
	 */
	public static void setAttribute(String name, Object value) {
		isOn = true;
		if (name == null) {
			throw new java.lang.IllegalArgumentException("Name parameter is mandatory!");
		}
		else if (value == null) {
			removeAttribute(name);
		}
		else {
			synchronized (attributes) {
				if (value instanceof CachedObject) {
					// A supplied CachedObject keeps its own expiry. A plain value gets the
					// 10-minute, non-permanent default.
					attributes.put(name, value);
				}
				else {
					attributes.put(name, new CachedObject(value));
				}
			}
		}
	}

	/**
	 * <p>Return a String array of known cached keys.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public static String[] keys() {
		synchronized (attributes) {
			// A typed empty array makes toArray return String[]. An empty map yields a zero-length
			// array.
			String results[] = {};
			return attributes.keySet().toArray(results);
		}
	}

	/* Clears all attributes and turns caching off. Know what you are doing.*/
	/**
	 * <p>recycle.</p>
	 */
	public static void recycle() {
		synchronized (attributes) {
			attributes.clear();
		}
		// isOn is cleared only after the lock is released.
		isOn = false;
	}

	/**
	 * <p>Return a string representation of this component.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("CacheManager[");
		sb.append("]");
		return (sb.toString());
	}
}
