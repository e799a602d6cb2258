/*
 * Wraps the com.wm.util.tspace reservation agent, returning its reservations as ReservationImpl
 * and rethrowing its exceptions as this package's ReservationException. current() builds a new
 * wrapper around the util agent's current instance. The constructor stores that agent in a static
 * field shared by every wrapper, so all instances use whichever agent was wrapped last.
 */
package com.wm.app.tn.tspace;

public class ReservationAgent {
	static com.wm.util.tspace.ReservationAgent		_reservationAgent;
	
	public static ReservationAgent current()
	{
		com.wm.util.tspace.ReservationAgent agent = _reservationAgent;
		
		return new ReservationAgent(com.wm.util.tspace.ReservationAgent.current());
	}
	
	private ReservationAgent(com.wm.util.tspace.ReservationAgent reservationAgent)
	{
		_reservationAgent = reservationAgent;
	}
	
	public Reservation createReservation(long size) throws ReservationException
	{
		try
		{
			com.wm.util.tspace.Reservation res = _reservationAgent.createReservation(size);
			return new ReservationImpl(res);
		}
		catch(com.wm.util.tspace.ReservationException re)
		{
			// The whole util exception is wrapped here, while resizeReservation wraps its
			// getWrapped() result.
			throw new ReservationException(re);
		}
	}
	
	public void resizeReservation(Reservation reservation, long size) throws ReservationException
	{
		try
		{
			// Only a ReservationImpl is accepted; any other Reservation implementation throws an
			// uncaught ClassCastException.
			ReservationImpl resImpl = (ReservationImpl)reservation;
			_reservationAgent.resizeReservation(resImpl.getReservation(), size);
		}
		catch(com.wm.util.tspace.ReservationException re)
		{
			throw new ReservationException(re.getWrapped());
		}
	}
	
	public Reservation getReservation(String reservationId)
	{
		com.wm.util.tspace.Reservation res = _reservationAgent.getReservation(reservationId);
		return new ReservationImpl(res);
	}
}
