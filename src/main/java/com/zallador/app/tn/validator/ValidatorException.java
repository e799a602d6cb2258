package com.zallador.app.tn.validator;

import com.wm.app.tn.err.WrappedException;

/**
 * The exception to be thrown when a validator finds an invalid value.
 */
public class ValidatorException extends WrappedException {

	private static final long serialVersionUID = 1L;

	public ValidatorException(String msg) {
		super(msg);
	}

	/** Carries the exception that describes the failed check (its message becomes this one's). */
	public ValidatorException(Exception e) {
		this(e.getMessage());
		this.addException(e);
	}
}
