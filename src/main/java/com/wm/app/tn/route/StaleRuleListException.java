package com.wm.app.tn.route;

/**
 * Thrown when a client changes the processing rule list using a change ID
 * other than the last change recorded in the database.
 */
public class StaleRuleListException extends RoutingException {
	private static final long serialVersionUID = 1L;

	public StaleRuleListException(String msg) {
		super(msg);
	}
}
