/*
 * Reports which groups of events are switched on for publishing, each from a JVM system property.
 * Boolean.getBoolean makes a flag true only when its property is set to "true", ignoring case; a
 * missing property or any other value reads as false.
 */
package com.zallador.app.tn.eda;

public class EdaUtils {

	public static boolean isTransactionEventsPublishable() {
		return Boolean.getBoolean(EdaConstants.PROP_EVENTS_TRANSACTIONS);
	}

	public static boolean isTransactionCompleteEventsPublishable() {
		return Boolean.getBoolean(EdaConstants.PROP_EVENTS_COMPLETED_TRANSACTIONS);
	}

	public static boolean isDeliveryTasksEventsPublishable() {
		return Boolean.getBoolean(EdaConstants.PROP_EVENTS_DELIVERY_TASKS);
	}

	public static boolean isServiceExecutionTasksEventsPublishable() {
		return Boolean.getBoolean(EdaConstants.PROP_EVENTS_SERVICE_EXECUTION_TASKS);
	}

	public static boolean isUserInitiatedEventsPublishable() {
		return Boolean.getBoolean(EdaConstants.PROP_EVENTS_USER_INITIATED);
	}
}
