/*
 * Adapts a com.wm.util.tspace.Reservation to this package's Reservation interface by delegating
 * each call to the wrapped instance. The package-private constructor limits creation to this
 * package, as ReservationAgent does, and getReservation hands the wrapped object back when
 * ReservationAgent resizes it.
 */
package com.wm.app.tn.tspace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ReservationImpl implements Reservation {
	private com.wm.util.tspace.Reservation		_reservation = null;
	
	ReservationImpl(com.wm.util.tspace.Reservation reservation)
	{
		_reservation = reservation;
	}
	
	/**
	 * ReservationAgent.resizeReservation uses this accessor to pass the underlying reservation to
	 * the util agent.
	 */
	public com.wm.util.tspace.Reservation getReservation()
	{
		return _reservation;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return _reservation.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return _reservation.getOutputStream();
	}

	@Override
	public String getSoftReference() {
		return _reservation.getSoftReference();
	}

	@Override
	public long getReservationSize() {
		return _reservation.getReservationSize();
	}

	@Override
	public long getUsed() {
		return _reservation.getUsed();
	}

	@Override
	public URL getLocation() {
		return _reservation.getLocation();
	}
}
