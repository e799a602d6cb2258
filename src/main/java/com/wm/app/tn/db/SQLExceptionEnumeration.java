/*
 * Walks a SQLException chain lazily: the one field holds the exception to return next, and null
 * ends the enumeration.
 */
package com.wm.app.tn.db;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates a SQLException and the exceptions chained to it through
 * getNextException().
 */
public class SQLExceptionEnumeration implements Enumeration<SQLException> {

	private SQLException next;

	public SQLExceptionEnumeration(SQLException e) {
		// A null argument gives an empty enumeration.
		next = e;
	}

	public boolean hasMoreElements() {
		return next != null;
	}

	public SQLException nextElement() {
		if (next == null)
			throw new NoSuchElementException();
		SQLException e = next;
		next = e.getNextException();
		return e;
	}
}
