package com.wm.app.tn.util;

/**
 * Thrown when a feature that TN's licence check (TNSecurity) disables is used.
 */
public class RestrictedFeatureException extends Exception {

	private static final long serialVersionUID = 1L;

	public RestrictedFeatureException(String msg) {
		super(msg);
	}
}
