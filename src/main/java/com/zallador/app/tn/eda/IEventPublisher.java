/*
 * Publishes one event, built by the given factory from the caller's arguments.
 */
package com.zallador.app.tn.eda;

public interface IEventPublisher {
	public void publish(AbstractEventFactory eventType, Object... objects) throws Exception;
}
