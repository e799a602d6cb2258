package com.zallador.app.tn.eda;

import com.wm.app.tn.err.SystemLog2;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Base class for event payload builders. Each event type has one shared instance.
 */
public abstract class AbstractEventFactory {

	private static Map<EventTypes, AbstractEventFactory> eventTypesPool = new HashMap<EventTypes, AbstractEventFactory>();

	/**
	 * Event Factory method.
	 * 
	 * @param eventType
	 * @return AbstractEventFactory, or null if it could not be created
	 * 
	 */
	public static AbstractEventFactory createFactory(EventTypes eventType) {
		try {
			// The instance is created once through its no-arg constructor and reused for every
			// call, so subclasses should keep no per-call state.
			if (!eventTypesPool.containsKey(eventType)) {
				eventTypesPool.put(eventType, EventTypes.getClazz(eventType)
						.newInstance());
			}
			return eventTypesPool.get(eventType);
		} catch (InstantiationException e) {
			SystemLog2.logError(e.getLocalizedMessage());
		} catch (IllegalAccessException e) {
			SystemLog2.logError(e.getLocalizedMessage());
		} catch (ClassNotFoundException e) {
			SystemLog2.logError(e.getLocalizedMessage());
		}
		// Reached only after a lookup or instantiation failure has been logged.
		return null;
	}

	/**
	 * Method that returns the Event type.
	 * 
	 * @return String
	 */
	public abstract String getEventType();

	/**
	 * Method that returns the Event data.
	 * 
	 * @return Object
	 * @throws Exception
	 */
	public abstract Object getEventData(Object... objects) throws Exception;

	/**
	 * Method which returns array of endPoint URIs.
	 * 
	 * @return endPointURIs - String[]
	 */
	public String[] getEndPointUris() {
		// This must be overriden if there is a valid End Point Association
		// for the Event Type.
		return null;
	}

	/**
	 * Method which returns the doc type name of the event type.
	 * 
	 * @return String
	 */
	public String getDocumentTypeName() {
		// The default is null. Override this when the event type has a document type.
		return null;
	}

	/**
	 * @param string
	 *            text to escape for XML
	 * @return String
	 */
	public String encodeEventFieldData(String string) {
		// A null input returns null.
		return StringEscapeUtils.escapeXml(string);
	}
}
