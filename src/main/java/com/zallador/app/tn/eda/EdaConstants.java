package com.zallador.app.tn.eda;

/**
 * Key names used inside event bodies, plus the system property names that switch each event family
 * on. Renaming a key string changes the field name in every event that uses it.
 */
public class EdaConstants {

	// Generic Fields name
	public final static String FLD_COMMON = "Common";
	/**
	 * Filled by each event factory with the time the event data was built, not the time of the
	 * underlying document.
	 */
	public final static String FLD_TIMESTAMP = "Timestamp";
	public final static String FLD_EVENT_TIMESTAMP = "EventTimestamp";
	
	// Document Details Fields names
	public final static String FLD_DOCID = "InternalDocumentID";
	/**
	 * Every event factory shown stores the document's internal ID under this key.
	 */
	public final static String FLD_EMAILTO = "EmailTo";
	public final static String FLD_PERSISTED = "Persisted";
	public final static String FLD_LASTMODIFIED = "LastModified";
	public final static String FLD_TYPEID = "TypeID";
	public final static String FLD_DOCUMENTID = "DocumentID";
	public final static String FLD_SENDERID = "SenderID";
	public final static String FLD_RECEIVERID = "ReceiverID";
	public final static String FLD_GROUPID = "GroupID";
	public final static String FLD_CONVERSATIONID = "ConversationID";
	public final static String FLD_USERSTATUS = "UserStatus";
	public final static String FLD_SYSTEMSTATUS = "SystemStatus";
	public final static String FLD_ATTRIBUTES = "Attributes";
	public final static String FLD_LARGEDOCUMENT = "LargeDocument";
	public final static String FLD_ORIGINALSENDERID = "OriginalSenderID";
	public final static String FLD_ORIGINALRECEIVERID = "OriginalReceiverID";
	public final static String FLD_REPEATNUM = "RepeatNum";
	public final static String FLD_ROUTINGTYPE = "RoutingType";
	public final static String FLD_QUEUENAME = "QueueName";

	// Document Relationship Fields
	public final static String FLD_FROMDOC = "fromDoc";
	public final static String FLD_TODOC = "toDoc";
	public final static String FLD_RELATIONSHIP = "Relationship";
	
	// Routing Rule Details Fields names
	public final static String FLD_RULENAME = "RuleName";
	/**
	 * Lower case. RoutingRuleSelectedEventType inserts every selected routing action under this
	 * same key, so one RoutingActions record can hold several "action" entries.
	 */
	public final static String FLD_ACTION = "action";
	public final static String FLD_ROUTINGACTIONS = "RoutingActions";
	
	// Document Delivery Details Fields names
	public final static String FLD_PROTOCOL = "Protocol";
	public final static String FLD_JOBID = "JobID";
	/**
	 * Differs from FLD_JOBID only by letter case, so the two produce different field names. Use
	 * the one the receiving document expects.
	 */
	public final static String FLD_JOBID_1 = "JobId";
	public final static String FLD_HELD = "Held";
	public final static String FLD_CHANGEDSYSTEMSTATUS = "ChangedSystemStatus";
	public final static String FLD_CHANGEDUSERSTATUS = "ChangedUserStatus";
	
	// Verification / Validation Document Details Fields names
	public final static String FLD_SUCCESS = "Success";
	public final static String FLD_ERRORS = "Errors";
	
	// Reprocess Details Fields names
	public final static String FLD_INTERNALDOCUMENTID = "InternalDocumentID";
	
	// Guaranteed Delivery Job Details Fields names
	public final static String FLD_TASKID = "TaskID";
	public final static String FLD_SERVERID = "ServerID";
	/**
	 * Carries the value of GuaranteedJob.getTTW() unchanged.
	 */
	public final static String FLD_TTW = "Ttw";
	public final static String FLD_RETRIES = "Retries";
	public final static String FLD_RETRYLIMIT = "RetryLimit";
	public final static String FLD_TIMECREATED = "TimeCreated";
	public final static String FLD_TIMEUPDATED = "TimeUpdated";
	public final static String FLD_TRANSPORTTIME = "TransportTime";
	public final static String FLD_TRANSPORTSTATUS = "TransportStatus";
	/**
	 * The constant name is spelled MEG, but events carry the key string shown here.
	 */
	public final static String FLD_TRANSPORTSTATUSMEG = "TransportStatusMsg";
	public final static String FLD_SERVICENAME = "ServiceName";
	
	// Deliver / Send Document Details Fields names
	public final static String FLD_DELIVERYTYPE = "DeliveryType";
	public final static String FLD_BATCH = "Batch";
	public final static String FLD_IMMEDIATE = "Immediate";
	
	// Service Invoke Details Fields names
	public final static String FLD_INVOKETYPE = "InvokeType";
	
	// Task Action Details Fields names
	public final static String FLD_TASKACTIONSTATUS = "TaskActionStatus";
	public final static String FLD_REASSIGN = "Reassign";
	public final static String FLD_REASSIGNTARGET = "ReassignTarget";
	public final static String FLD_RESTART = "Restart";
	public final static String FLD_REMOVE = "Remove";
	public final static String FLD_STOP = "Stop";
	public final static String FLD_STATUS = "Status";
	
	// Document Attribute Details Fields names
	public final static String FLD_ID = "Id";
	public final static String FLD_NAME = "Name";
	public final static String FLD_VALUE = "Value";
	public final static String FLD_ATTRIBUTE = "Attribute";
	
	// Default value for all properties.
	public final static String PROP_EVENTS_DEFAULT_VALUE = "false";
	
	// Transactions Event type property.
	public final static String PROP_EVENTS_TRANSACTIONS = "tn.eda.events.transactions";
	// Completed Transactions Event type property.
	public final static String PROP_EVENTS_COMPLETED_TRANSACTIONS = "tn.eda.events.completedTransactions";
	// Delivery Tasks Event type property.
	public final static String PROP_EVENTS_DELIVERY_TASKS = "tn.eda.events.deliveryTasks";
	// Service Execution Tasks Event type property.
	public final static String PROP_EVENTS_SERVICE_EXECUTION_TASKS = "tn.eda.events.serviceExecutionTasks";
	// User Initiated Tasks Event type property.
	public final static String PROP_EVENTS_USER_INITIATED = "tn.eda.events.userInitiatedTasks";
	// Emittable Document Attribute name Filter property.
	public final static String PROP_EMITTABLE_DOCUMENT_ATTRIBUTE_FILTER = "tn.eda.events.emittableDocumentAttributeNameFilter";
}
