package com.wm.app.tn.profile;

import com.wm.app.tn.err.WrappedException;

/**
 * Error of the profile store (partner profiles, field definitions and lookups),
 * wrapping the exceptions that caused it.
 */
public class ProfileStoreException extends WrappedException {

	public ProfileStoreException(String msg) {
		super(msg);
	}

	public ProfileStoreException(String msg, Exception e) {
		this(msg);
		addException(e);
	}
}
