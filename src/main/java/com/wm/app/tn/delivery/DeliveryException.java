package com.wm.app.tn.delivery;

import com.wm.app.tn.err.WrappedException;

/**
 * Error of a delivery: registering or invoking a delivery service, queuing,
 * scheduling or running a delivery task. Wraps the exceptions that caused it.
 */
public class DeliveryException extends WrappedException {

	public DeliveryException(String msg) {
		super(msg);
	}

	public DeliveryException(String msg, Exception e) {
		this(msg);
		addException(e);
	}
}
