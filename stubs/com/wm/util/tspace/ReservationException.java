// Stand-in for the Integration Server's com.wm.util.tspace.ReservationException: a reservation could not be made or resized.
package com.wm.util.tspace;

public class ReservationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReservationException(String message, Throwable wrapped) {
		super(message, wrapped);
	}

	/** The failure underneath. */
	public Throwable getWrapped() {
		return getCause() != null ? getCause() : this;
	}
}
