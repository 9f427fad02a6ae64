package com.velvadex.jdbc.cache;

import java.util.Calendar;
import java.util.Date;

/**
 * <p>This is a wrapper class around an Object. In our case, it's a generic DB object</p>
 */
public class CachedObject {
	/**
	 * A null dateOfExpiration means the entry never expires. minutesToLive and permanent are kept
	 * so a refresh can reuse them.
	 */
	private Object object;
	private Date dateOfExpiration;
	private int minutesToLive;
	private boolean permanent;

	/**
	 * <p>Constructor for CachedObject.</p>
	 *
	 * @param value a {@link java.lang.Object} object.
	 */
	public CachedObject(Object value) {
		this(value, 10, false); // Default minutesToLive & permanent as 10 & false
	}

	/**
	 * <p>Constructor for CachedObject.</p>
	 *
	 * @param value a {@link java.lang.Object} object.
	 * @param minutesToLive a int.
	 * @param existsForever a boolean.
	 */
	public CachedObject(Object value, int minutesToLive, boolean existsForever) {
		object = value;
		// Expiry counts from construction time. With 10 minutes, an object built at time t expires
		// just after t plus 10 minutes. A negative value gives a date already past.
		setDateOfExpiration(minutesToLive);
		setMinutesToLive(minutesToLive);
		setPermanent(existsForever);
	}

	/**
	 * <p>Constructor for CachedObject.</p>
	 *
	 * @param value a {@link java.lang.Object} object.
	 * @param existsForever a boolean.
	 */
	public CachedObject(Object value, boolean existsForever) {
		// Zero minutes first sets the expiry to now. existsForever then clears the date so the
		// entry never expires, and permanent stays false either way.
		this(value, 0, false); // overridden if set for existing forever
		if (existsForever) {
			dateOfExpiration = null;
			minutesToLive = 0;
		}
	}

	/**
	 * <p>isExpired.</p>
	 *
	 * @return a boolean.
	 */
	public boolean isExpired() {
		if (dateOfExpiration == null) { // Never dies
			return false;
		}
		else {
			// The comparison is strictly before now, so an entry is still live at its exact expiry
			// instant.
			if (dateOfExpiration.before(new Date(System.currentTimeMillis()))) {
				return true;
			}
			else {
				return false;
			}
		}
	}

	/**
	 * <p>Getter for the field <code>dateOfExpiration</code>.</p>
	 *
	 * @return a {@link java.util.Date} object.
	 */
	public Date getDateOfExpiration() {
		return dateOfExpiration;
	}

	/**
	 * <p>Getter for the field <code>object</code>.</p>
	 *
	 * @return a {@link java.lang.Object} object.
	 */
	public Object getObject() {
		return object;
	}

	/**
	 * <p>Setter for the field <code>dateOfExpiration</code>.</p>
	 *
	 * @param date a {@link java.util.Date} object.
	 */
	public void setDateOfExpiration(Date date) {
		dateOfExpiration = date;
	}

	/**
	 * <p>setDateOfExpiration.</p>
	 *
	 * @param minutesToLive a int.
	 */
	public void setDateOfExpiration(int minutesToLive) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// Calendar.add carries over hour and day boundaries. A negative count moves the date into
		// the past, so the object is already expired.
		calendar.add(Calendar.MINUTE, minutesToLive);
		dateOfExpiration = calendar.getTime();
	}

	/**
	 * <p>Setter for the field <code>object</code>.</p>
	 *
	 * @param object a {@link java.lang.Object} object.
	 */
	public void setObject(Object object) {
		this.object = object;
	}

	/**
	 * <p>Getter for the field <code>minutesToLive</code>.</p>
	 *
	 * @return a int.
	 */
	public int getMinutesToLive() {
		return minutesToLive;
	}

	/**
	 * <p>isPermanent.</p>
	 *
	 * @return a boolean.
	 */
	public boolean isPermanent() {
		return permanent;
	}

	/**
	 * <p>Setter for the field <code>minutesToLive</code>.</p>
	 *
	 * @param minutesToLive a int.
	 */
	public void setMinutesToLive(int minutesToLive) {
		this.minutesToLive = minutesToLive;
	}

	/**
	 * <p>Setter for the field <code>permanent</code>.</p>
	 *
	 * @param permanent a boolean.
	 */
	public void setPermanent(boolean permanent) {
		this.permanent = permanent;
	}
}
