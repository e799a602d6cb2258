package com.wm.app.tn.db;

import com.wm.app.tn.err.WrappedException;

import java.sql.SQLException;

/**
 * Error of the TN data store, wrapping the exceptions that caused it.
 */
public class DatastoreException extends WrappedException {

	public DatastoreException(String msg) {
		super(msg);
	}

	public DatastoreException(String msg, Exception e) {
		this(msg);
		addException(e);
	}

	public DatastoreException(String msg, SQLException e) {
		this(msg);
		addExceptions(new SQLExceptionEnumeration(e));
	}

	public DatastoreException(Exception e) {
		this(e.getLocalizedMessage(), e);
	}
}
