package com.wm.app.tn.route;

import com.wm.app.tn.err.WrappedException;

/**
 * Error raised by the processing rule (routing) facility.
 */
public class RoutingException extends WrappedException {
	private static final long serialVersionUID = 1L;

	public RoutingException(String msg) {
		super(msg);
	}

	public RoutingException(String msg, Throwable cause) {
		super(msg);
		addException(cause);
	}
}
