package com.wm.app.tn.tspace;

/**
 * Failure to create or resize a TSpace reservation.
 */
public class ReservationException extends Exception {
	private static final long serialVersionUID = 1L;

	/** wraps the cause reported by the underlying TSpace */
	public ReservationException(Throwable cause) {
		super(cause == null ? null : cause.getLocalizedMessage(), cause);
	}
}
