package com.wm.app.tn.err;

import com.wm.app.b2b.server.ServiceException;

import java.util.Enumeration;

/**
 * An exception that carries the exceptions that caused it: the first one
 * added becomes its cause, the others are kept as suppressed exceptions, so
 * its stack trace shows them all. A service error (ServiceException), so
 * services may throw it as such.
 */
public class WrappedException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public WrappedException(String msg) {
		super(msg);
	}

	/** Adds an exception that caused this one. */
	public void addException(Throwable t) {
		if (t == null || t == this)
			return;
		if (getCause() == null)
			initCause(t);
		else
			addSuppressed(t);
	}

	/** Adds each exception of the enumeration (e.g. a SQLException chain). */
	public void addExceptions(Enumeration<? extends Throwable> en) {
		while (en.hasMoreElements())
			addException(en.nextElement());
	}
}
