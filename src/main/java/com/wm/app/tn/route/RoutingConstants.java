/*
 * Holds the string values used by routing: document statuses, resend and duplicate-check options,
 * history persistence options, service types, email return addresses, delivery and protocol
 * choices, and action keys. Two factory methods build new collections from these constants: an
 * array of fourteen built-in delivery protocol labels and a set of the seventeen status strings.
 * getUnique takes an option value in any letter case and returns the constant's exact spelling, or
 * DONT_CARE when nothing matches. Each factory call returns a new object, so a caller can change
 * its copy without affecting other callers.
 */
package com.wm.app.tn.route;

import java.util.HashSet;

/**
 * Description : Defines commonly used constants in Routing services. This
 *               class can be extended to append customized routing services,
 *               errors, statuses and so on.
 *
 */
public class RoutingConstants {
	
	/**
	 * getUnique also matches this value, so "TEXT/PLAIN" comes back as "text/plain".
	 */
	public static final String DEFAULT_RESPONSE_TYPE		= "text/plain";

	//Routing Document status
	public static final String STAT_NEW 			= "NEW";
	/**
	 * getRoutingStatusList adds each status constant by hand, so a new status must also be added
	 * there or the set will not contain it. getUnique does not match any status, so a status
	 * string passed to it returns DONT_CARE.
	 */
	public static final String STAT_DONE 			= "DONE";
	public static final String STAT_ABORTED 		= "ABORTED";
	public static final String STAT_DONE_ERR 		= "DONE W/ ERRORS";
	public static final String STAT_POLLABLE		 = "POLLABLE";
	public static final String STAT_QUEUED		 	= "QUEUED";
	public static final String STAT_ACCEPTED 		= "ACCEPTED";
	public static final String STAT_ACCEPTED_ERR 	= "ACCEPTED W/ ERRORS";
	public static final String STAT_RESUBMIT 		= "RESUBMITTING";
	public static final String STAT_REPROCESS 		= "REPROCESSING";
	public static final String STAT_RESUBMITTED 	= "RESUBMITTED";
	public static final String STAT_REPROCESSED 	= "REPROCESSED";
	public static final String STAT_RESUBMIT_ABORT 	= "RESUBMITTED AND ABORTED";
	public static final String STAT_REPROCESS_ABORT = "REPROCESSED AND ABORTED";
	public static final String STAT_RESUBMIT_ERR 	= "RESUBMITTED W/ ERROR";
	public static final String STAT_REPROCESS_ERR 	= "REPROCESSED W/ ERROR";
	public static final String STAT_NOT_ROUTED 		= "NOT ROUTED";
		
	/**
	 * Same text as RECEIVERS_QUEUE, while RECVR_QUEUE has a lowercase "queue"; a case-sensitive
	 * equals tells RECVR_QUEUE apart from both.
	 */
	public static final String DEFAULT_RECEIVERQUEUE	= "Receiver's Queue";

	//Reliable resend policy constants
	public static final String MUST 				= "yes";
	/**
	 * getUnique tests these two first, so an input of "YES" or "No" returns the lowercase
	 * constant.
	 */
	public static final String MUST_NOT 			= "no";

	//Duplicate check options constants
	public static final String DONT_CARE			= "don't care";
	/**
	 * getUnique never tests DONT_CARE itself, but returns it as the fallback. An explicit "don't
	 * care" and an unknown value therefore give the same result.
	 */
	public static final String ONLY_IF_UNIQUE 		= "Only if unique";
	/**
	 * Besides the exact text, getUnique maps "Native ID only" here and "Native ID and Sender" to
	 * UNQ_DOCID_SENDER. The other duplicate options accept only their own spelling.
	 */
	public static final String UNQ_DOCID 			= "Document ID only";
	public static final String UNQ_DOCID_SENDER 	= "Document ID and sender";
	public static final String UNQ_DOCID_SNDRCV	 	= "Document ID, sender and receiver";
	public static final String UNQ_DOCID_SNDTYP	 	= "Document ID, sender and document type";
	public static final String UNQ_CUSTOM 			= "Custom";

	//Routing History persistence options constants
	public static final String PERSIST_ALL 		= "content, attributes and activity log";
	/**
	 * getUnique matches all eight persistence options, ignoring case.
	 */
	public static final String PERSIST_NONE 		= "persist none";
	public static final String PERSIST_CONTENT 		= "content only";
	public static final String PERSIST_ATTRIB 		= "attributes only";
	public static final String PERSIST_ACTLOG 		= "activity log only";
	public static final String PERSIST_CONTENT_ATTRIB = "content and attributes";
	public static final String PERSIST_CONTENT_ACTLOG = "content and activity log";
	public static final String PERSIST_ATTRIB_ACTLOG = "attributes and activity log";

	//Routing Service type constants
	public static final String TYPE_SYNC 		= "sync";
	/**
	 * getUnique does not test TYPE_SYNC, TYPE_ASYNC or TYPE_RELIABLE, so they come back as
	 * DONT_CARE.
	 */
	public static final String TYPE_ASYNC 		= "async";
	public static final String TYPE_RELIABLE 	= "reliable";

	//Email return address
	public static final String EMAIL_B2B 		= "B2B";
	/**
	 * getUnique matches all three return-address values, so "sender" becomes "SENDER".
	 */
	public static final String EMAIL_SENDER 	= "SENDER";
	public static final String EMAIL_RECEIVER 	= "RECEIVER";

	//Delivery service type
	public static final String POLL 			= "Queue for polling";
	/**
	 * Of the delivery types, getUnique tests only POLL. QUEUE_DELIV and RECEIVERS_QUEUE come back
	 * as DONT_CARE.
	 */
	public static final String QUEUE_DELIV		= "Queue for delivery";	
	public static final String RECEIVERS_QUEUE	= "Receiver's Queue";
	
	//Protocols
	public static final String PREFERRED = "Preferred protocol";
	/**
	 * getUnique matches PREFERRED and every protocol label below. getBuiltinServices leaves
	 * PREFERRED out.
	 */
	public static final String PRIMARY_HTTP = "Primary HTTP";
	public static final String PRIMARY_HTTPS = "Primary HTTPS";
	public static final String PRIMARY_EMAIL = "Primary E-mail";
	public static final String PRIMARY_FTP = "Primary FTP";
	public static final String PRIMARY_FTPS = "Primary FTPS";		//Built-in service for FTPS
	public static final String PRIMARY_SFTP = "Primary SFTP";
	public static final String SECONDARY_HTTP = "Secondary HTTP";
	public static final String SECONDARY_HTTPS = "Secondary HTTPS";
	public static final String SECONDARY_EMAIL = "Secondary E-mail";
	public static final String SECONDARY_FTP = "Secondary FTP";
	public static final String SECONDARY_FTPS = "Secondary FTPS";
	public static final String SECONDARY_SFTP = "Secondary SFTP";
	public static final String BATCH_FTP = "Batch FTP";
	public static final String ACTIVE_TRANSFER = "ActiveTransfer";
        
	/**
	 * These dotted keys and the labels near them are not tested by getUnique.
	 */
	public static final String DEFAULT_DEL_SVC_IFC = "wm.tn.transport";
	public static final String RECVR_QUEUE = "Receiver's queue";
	public static final String ASYNC_ROUTE = "Async Route";
	public static final String EXECUTE_SERVICE = "execute.a.service";
	public static final String DELVER_DOCUMENT_BY = "deliver.document.by";
	public static final String CHANGE_USER_STATUS = "change.user.status";
	public static final String ALERT_EMAIL = "alert.email";
	public static final String RESPOND_WITH = "respond.with";

	/**
	 * Builds a new array on each call. It lists protocols in primary/secondary pairs in the order
	 * HTTP, HTTPS, FTP, SFTP, FTPS and E-mail, then BATCH_FTP and ACTIVE_TRANSFER, for fourteen
	 * entries.
	 */
	public static final String[] getBuiltinServices(){
		return new String[] {
		PRIMARY_HTTP,
		SECONDARY_HTTP,
		PRIMARY_HTTPS,
		SECONDARY_HTTPS,
		PRIMARY_FTP,
		SECONDARY_FTP,
		PRIMARY_SFTP,
		SECONDARY_SFTP,
		PRIMARY_FTPS,
		SECONDARY_FTPS,
		PRIMARY_EMAIL,
		SECONDARY_EMAIL,
		BATCH_FTP,
		ACTIVE_TRANSFER
		};
		
	}
	

	
	/**
	 * Builds a new HashSet on each call, so its iteration order does not follow the order of the
	 * add calls. Use it for membership tests: contains is case-sensitive, so "done" is not found
	 * although "DONE" is.
	 */
	public static final HashSet<String> getRoutingStatusList(){
		HashSet<String> rStatusList = new HashSet<String>();

		rStatusList.add(STAT_NEW);
		rStatusList.add(STAT_DONE);
		rStatusList.add(STAT_ABORTED);
		rStatusList.add(STAT_DONE_ERR);
		rStatusList.add(STAT_POLLABLE);
		rStatusList.add(STAT_QUEUED);
		rStatusList.add(STAT_ACCEPTED);
		rStatusList.add(STAT_ACCEPTED_ERR);
		rStatusList.add(STAT_RESUBMIT);
		rStatusList.add(STAT_REPROCESS);
		rStatusList.add(STAT_RESUBMITTED);
		rStatusList.add(STAT_REPROCESSED);
		rStatusList.add(STAT_RESUBMIT_ABORT);
		rStatusList.add(STAT_REPROCESS_ABORT);
		rStatusList.add(STAT_RESUBMIT_ERR);
		rStatusList.add(STAT_REPROCESS_ERR);
		rStatusList.add(STAT_NOT_ROUTED);

		return rStatusList;		
	}
	
	/**
	 * Maps an option value, ignoring case, to the matching constant.
	 * The legacy "Native ID" options map to their "Document ID" counterparts.
	 *
	 * @param value the option value to look up
	 * @return the matching constant, or DONT_CARE if none matches
	 */
	public static String getUnique(String value){
		// Each test calls equalsIgnoreCase on the constant, so a null value matches nothing and
		// falls through to DONT_CARE. No two tested strings are equal when case is ignored, so the
		// order of the branches does not change the result. For example, "secondary ftps" fails
		// every earlier test and returns "Secondary FTPS".
		if(MUST.equalsIgnoreCase(value))
			return MUST;
		else if(MUST_NOT.equalsIgnoreCase(value))
			return MUST_NOT;
	
		else if(UNQ_DOCID.equalsIgnoreCase(value))
			return UNQ_DOCID;
		else if("Native ID only".equalsIgnoreCase(value))
			return UNQ_DOCID;
		else if(UNQ_DOCID_SENDER.equalsIgnoreCase(value))
			return UNQ_DOCID_SENDER;
		else if("Native ID and Sender".equalsIgnoreCase(value))
			return UNQ_DOCID_SENDER;
		else if(UNQ_DOCID_SNDRCV.equalsIgnoreCase(value))
			return UNQ_DOCID_SNDRCV;
		else if(UNQ_DOCID_SNDTYP.equalsIgnoreCase(value))
			return UNQ_DOCID_SNDTYP;
		else if(UNQ_CUSTOM.equalsIgnoreCase(value))
			return UNQ_CUSTOM;
		
		else if(ONLY_IF_UNIQUE.equalsIgnoreCase(value))
			return ONLY_IF_UNIQUE;
		
		else if(PERSIST_ALL.equalsIgnoreCase(value))
			return PERSIST_ALL;
		else if(PERSIST_NONE.equalsIgnoreCase(value))
			return PERSIST_NONE;
		else if(PERSIST_CONTENT.equalsIgnoreCase(value))
			return PERSIST_CONTENT;
		else if(PERSIST_ATTRIB.equalsIgnoreCase(value))
			return PERSIST_ATTRIB;
		else if(PERSIST_ACTLOG.equalsIgnoreCase(value))
			return PERSIST_ACTLOG;
		else if(PERSIST_CONTENT_ATTRIB.equalsIgnoreCase(value))
			return PERSIST_CONTENT_ATTRIB;
		else if(PERSIST_CONTENT_ACTLOG.equalsIgnoreCase(value))
			return PERSIST_CONTENT_ACTLOG;
		else if(PERSIST_ATTRIB_ACTLOG.equalsIgnoreCase(value))
			return PERSIST_ATTRIB_ACTLOG;
		
		else if(DEFAULT_RESPONSE_TYPE.equalsIgnoreCase(value))
			return DEFAULT_RESPONSE_TYPE;
		
		else if(EMAIL_B2B.equalsIgnoreCase(value))
			return EMAIL_B2B;
		else if(EMAIL_SENDER.equalsIgnoreCase(value))
			return EMAIL_SENDER;
		else if(EMAIL_RECEIVER.equalsIgnoreCase(value))
			return EMAIL_RECEIVER;
		
		else if(POLL.equalsIgnoreCase(value))
			return POLL;
		
		else if(PREFERRED.equalsIgnoreCase(value))
			return PREFERRED;
		else if(PRIMARY_HTTP.equalsIgnoreCase(value))
			return PRIMARY_HTTP;
		else if(PRIMARY_HTTPS.equalsIgnoreCase(value))
			return PRIMARY_HTTPS;
		else if(PRIMARY_EMAIL.equalsIgnoreCase(value))
			return PRIMARY_EMAIL;
		else if(PRIMARY_FTP.equalsIgnoreCase(value))
			return PRIMARY_FTP;
		else if(PRIMARY_FTPS.equalsIgnoreCase(value))
			return PRIMARY_FTPS;
		else if(PRIMARY_SFTP.equalsIgnoreCase(value))
			return PRIMARY_SFTP;
		else if(SECONDARY_HTTP.equalsIgnoreCase(value))
			return SECONDARY_HTTP;
		else if(SECONDARY_HTTPS.equalsIgnoreCase(value))
			return SECONDARY_HTTPS;
		else if(SECONDARY_EMAIL.equalsIgnoreCase(value))
			return SECONDARY_EMAIL;
		else if(SECONDARY_FTP.equalsIgnoreCase(value))
			return SECONDARY_FTP;
		else if(SECONDARY_FTPS.equalsIgnoreCase(value))
			return SECONDARY_FTPS;
		else if(SECONDARY_SFTP.equalsIgnoreCase(value))
			return SECONDARY_SFTP;
		else if(BATCH_FTP.equalsIgnoreCase(value))
			return BATCH_FTP;
		
		else if(ACTIVE_TRANSFER.equalsIgnoreCase(value))
			return ACTIVE_TRANSFER;

		// Reached when no branch matched, including for null, empty or misspelled input, and for
		// constants the chain does not test, such as statuses or TYPE_ASYNC.
		return DONT_CARE;
	}
}
