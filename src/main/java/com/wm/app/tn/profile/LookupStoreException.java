package com.wm.app.tn.profile;

/**
 * Error reading or changing the lookup data (ID, contact and binary types,
 * field groups and profile groups).
 */
public class LookupStoreException extends ProfileStoreException {

	public LookupStoreException(String msg) {
		super(msg);
	}

	public LookupStoreException(String msg, Exception e) {
		super(msg, e);
	}
}
