/*
 * Lists each event type as an enum constant that holds its qualified type string: a namespace in
 * braces followed by a local name. Each factory subclass returns its own constant's string from
 * getEventType. getClazz maps a constant to a factory class by adding the constant's name to a
 * fixed package prefix, so a constant is only resolvable if a class of exactly that name exists in
 * this package.
 */
package com.zallador.app.tn.eda;

/**
 * An enum to hold the various event types.
 **/
public enum EventTypes {
	
	// Transaction Processing
	RoutingRuleSelectedEventType("{http://namespaces.zallador.com/EDA/WebM/TN/1.0}RoutingRuleSelected"), 
	DocumentPersistedEventType("{http://namespaces.zallador.com/EDA/WebM/TN/1.0}DocumentPersisted"),  
	SystemStatusChangedEventType("{http://namespaces.zallador.com/EDA/WebM/TN/1.0}SystemStatusChanged"), 
	UserStatusChangedEventType("{http://namespaces.zallador.com/EDA/WebM/TN/1.0}UserStatusChanged"),	 
	VerificationEventType("{http://namespaces.zallador.com/EDA/WebM/TN/1.0}Verification"), 
	ValidationEventType("{http://namespaces.zallador.com/EDA/WebM/TN/1.0}Validation"),  
	AlertEmailEventType("{http://namespaces.zallador.com/EDA/WebM/TN/1.0}AlertEmail"),  
	QueueForPollingEventType("{http://namespaces.zallador.com/EDA/WebM/TN/1.0}QueueForPolling"),  
	DocumentAttributeAddedEventType("{http://namespaces.zallador.com/EDA/WebM/TN/1.0}DocumentAttributeAdded"),  
	DocumentProcessingCompleteEventType("{http://namespaces.zallador.com/EDA/WebM/TN/1.0}DocumentProcessingComplete"),  
	EnqueuedDocumentEventType("{http://namespaces.zallador.com/EDA/WebM/TN/1.0}EnqueuedDocument"),  
	// Document Delivery	
	StartDeliveryEventType("{http://namespaces.zallador.com/EDA/WebM/TN/1.0}StartDelivery"),   
	SendDocumentEventType("{http://namespaces.zallador.com/EDA/WebM/TN/1.0}SendDocument"),   
	ImmediateDeliveryCompleteEventType("{http://namespaces.zallador.com/EDA/WebM/TN/1.0}ImmediateDeliveryComplete"),   
	BatchDeliveryCompleteEventType("{http://namespaces.zallador.com/EDA/WebM/TN/1.0}BatchDeliveryComplete"),   
	// Job processing (service execution & reprocessing) 
    ServiceInvokeEventType("{http://namespaces.zallador.com/EDA/WebM/TN/1.0}ServiceInvoke"),  
    ReprocessDocumentEventType("{http://namespaces.zallador.com/EDA/WebM/TN/1.0}ReprocessDocument"),
    ResubmitDocumentEventType("{http://namespaces.zallador.com/EDA/WebM/TN/1.0}ResubmitDocument"),
    RelatedDocumentsEventType("{http://namespaces.zallador.com/EDA/WebM/TN/1.0}RelatedDocuments"),
    // Task actions 
    TaskActionEventType("{http://namespaces.zallador.com/EDA/WebM/TN/1.0}TaskAction"); 	
    
    /**
     * The trailing dot is required because the constant name is appended directly;
     * EnqueuedDocumentEventType becomes com.zallador.app.tn.eda.EnqueuedDocumentEventType.
     */
    private static final String PACKAGENAME ="com.zallador.app.tn.eda.";
    private String eventType;
    
    EventTypes(String eventType) {
        this.eventType = eventType;
    }
    
    public String getEventType() {
    	return this.eventType;
    }
    
    // Event factory classes are looked up by the constant's name in this package
    public static Class<? extends AbstractEventFactory> getClazz( EventTypes eventType) 
    		throws ClassNotFoundException
    {
        // Class.forName throws ClassNotFoundException when no such class exists. The cast is
        // unchecked, so it does not confirm that the loaded class extends AbstractEventFactory.
        return (Class<? extends AbstractEventFactory>) Class.forName(PACKAGENAME+eventType.name());
    }
}
