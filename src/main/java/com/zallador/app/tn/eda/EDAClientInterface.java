package com.zallador.app.tn.eda;

import com.wm.app.tn.err.SystemLog2;

/**
 * 
 * Class for Event Management Framework.
 * 
 */

public class EDAClientInterface {

	/**
	 * Publishes the event of the given event type through the IS event
	 * publisher. Failures are logged, not thrown.
	 * 
	 * @param eventTypeImpl
	 * @param objects
	 */
	public static void publish(AbstractEventFactory eventTypeImpl,
			Object... objects) {
		// A new publisher is created for every call.
		IEventPublisher isEventPublisher = new ISEventPublisher();
		try {
			isEventPublisher.publish(eventTypeImpl, objects);
		} catch (Exception e) {
			// Failures end here, so callers cannot tell whether publishing succeeded.
			SystemLog2.logError(2, 2020);
		}
	}
}
