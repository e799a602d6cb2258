/*
 * Holds the persistent state of one guaranteed, retried invocation of a delivery service for a
 * business document, kept in indexed slots of a fixed-data record built from GuaranteedJobSchema.
 * invoke() runs the service through DeliveryUtils.invokeService and then takes one of three paths:
 * it marks the job DONE and updates the document status, it leaves the job pending and reschedules
 * it, or it marks the job FAILED. Lifecycle methods (start, enqueue, delivering, done, fail, stop,
 * reset) set the status and usually call setTimeUpdated. That call recomputes the transient
 * runTime, which readyToRun and isExpired use to decide when the next attempt may run. Subclasses
 * supply the classification, activity logging and IData conversion, and save() writes the job back
 * through DeliveryStore.
 */
package com.wm.app.tn.delivery;

import com.zallador.app.tn.eda.AbstractEventFactory;
import com.zallador.app.tn.eda.EDAClientInterface;
import com.zallador.app.tn.eda.EdaUtils;
import com.zallador.app.tn.eda.EventTypes;
import com.webmethods.common.mapi.Event;
import com.webmethods.common.mapi.IMonitorDataCollector;
import com.webmethods.optimize.management.intf.IEventCallback;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.tn.db.BizDocStore;
import com.wm.app.tn.db.DatastoreException;
import com.wm.app.tn.db.DeliveryStore;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.doc.TNCallbackImpl;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.manage.DocStatistics;
import com.wm.app.tn.manage.OmiUtils;
import com.wm.app.tn.route.RoutingActions;
import com.wm.app.tn.util.MapiUtil;
import com.wm.app.tn.util.StringUtil;
import com.wm.app.tn.util.TNBuild;
import com.wm.app.tn.util.TNFixedData;
import com.wm.app.tn.util.ValuesEmulatorUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.MInteger;
import com.wm.data.MLong;
import com.wm.data.ValuesEmulator;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/** GuaranteedJob is utilized to hold the information required to guarantee
 *  the execution of a delivery service for a document.  This abstract class
 *  is subclassed for the concrete job types.
 *
    @see DeliveryJob
    @see RoutingJob
 */

public abstract class GuaranteedJob extends TNFixedData {

    public static String NO_JOB_ID = "000000000000000000000000";
      // must be a String of 24 '0' characters

    public static final int NEW        = 0; // = "NEW"        default
    public static final int PENDING    = 1; // = "PENDING"    not done
    public static final int DONE       = 2; // = "DONE"       success
    public static final int FAILED     = 3; // = "FAILED"     retries exceeded
    public static final int STOPPED    = 4; // = "STOPPED"    via UI action
    public static final int QUEUED     = 5; // = "QUEUED"     in queue
    public static final int DELIVERING = 6; // = "DELIVERING" attempted
    public static final int HELD       = 7; // = "HELD"       job held

    /**
     * Indexed by the status codes above, so getStatus turns a code into its name; the order here
     * must match the constants' values.
     */
    public static final String [] STATUS_STRINGS = {
      "NEW",        // 0
      "PENDING",    // 1
      "DONE",       // 2
      "FAILED",     // 3
      "STOPPED",    // 4
      "QUEUED",     // 5
      "DELIVERING", // 6
      "HELD"        // 7
    };

    /**
     * Does a case-insensitive linear search over STATUS_STRINGS, so "failed" gives 3. A null or
     * unknown message matches nothing and falls back to NEW (0).
     */
    public static final int codeForMsg(String msg) {
	int len = STATUS_STRINGS.length;
	for (int i = 0; i < len; i++) {
	    if (STATUS_STRINGS[i].equalsIgnoreCase(msg))
		return i;
	}
	return NEW;  // default
    }

    /**
     * Not part of the schema, so it has no slot in the record; getInputData copies it into the
     * input data under "invokeAsUser" on every call.
     */
    protected String invokeAsUser=null;

    /**
     * Read once when the class loads and used as the default of the schema's VERSION_NO row.
     */
    private static final String VERSION_NO = TNBuild.getVersion();

    /**
     * Declared in the same order as the rows of GuaranteedJobSchema, and every getter and setter
     * reaches its value only through these indices, so the two lists are kept in step.
     */
    private final int JOBID_IDX          = nextID();  // primary key
    private final int SRVID_IDX          = nextID();  // creating server
    private final int ENV_IDX            = nextID();  // BizDocEnvelope
    private final int TTW_IDX            = nextID();  // in msec
    private final int RETRIES_IDX        = nextID();  // times function attempted
    private final int RET_LIMIT_IDX      = nextID();  // limit attempts by this
    private final int STATUS_IDX         = nextID();  // current status of job
    private final int T_CREATED_IDX      = nextID();  // time job created in msec
    private final int T_UPDATED_IDX      = nextID();  // time job updated in msec
    private final int T_STAT_IDX         = nextID();  // String
    private final int T_STATMSG_IDX      = nextID();  // String
    private final int T_TIME_IDX         = nextID();  // in msec
    private final int OUTPUT_IDX         = nextID();  // IData
    private final int SVC_IDX            = nextID();  // DeliveryService
    private final int VERSION_IDX        = nextID();  // build version no
    private final int RET_FACTOR_IDX     = nextID();  // retries factor
    private final int INPUT_IDX          = nextID();  // IData
    private final int QUEUE_IDX          = nextID();  // Queue Name

    // create a GuaranteedJob db schema and then implement get and set methods
    public static Object[][] GuaranteedJobSchema () {
	// Rows of name and default value. Numeric defaults are mutable MInteger/MLong holders that
	// setters change in place through setValue. Because each call builds fresh holders and fresh
	// timestamps, every job gets its own objects.
	Object[][] schema = {
	    {"TaskId",               null},
	    {"ServerId",             null},
	    {"Envelope",             null},
	    {"Ttw",                  new MLong(0L)},         // msec
	    {"Retries",              new MInteger(0) },
	    {"RetryLimit",           new MInteger(0) },     // default is 0
	    {"Status",               new MInteger(NEW)},    // NEW
	    {"TimeCreated",          new MLong(System.currentTimeMillis())},
	    {"TimeUpdated",          new MLong(System.currentTimeMillis())},
	    {"TransportStatus",      null},                 // String
	    {"TransportStatusMsg",   null},                 // String
	    {"TransportTime",        new MLong(0L)},        // msec
	    {"OutputData",           null },               //IData
	    {"Service",              null },               // DeliveryService
	    {"VERSION_NO",           VERSION_NO},
	    {"RetryFactor",          new MInteger(1) },
	    {"InputData",            null },
	    {"QueueName",            null },
	};
	return schema;
    }

    // This attribute does not need to be persisted to disk or memory.
    protected transient boolean processing = false;
    // Job lifecycle support
    protected transient boolean active;
    /**
     * Transient, so a job reloaded from the store starts with false, and readyToRun then treats it
     * as ready regardless of runTime.
     */
    protected transient boolean attempted;	// invoke attempted
    /**
     * Set only through setTimeUpdated. It stays 0 until then, which makes isExpired true at once.
     */
    protected transient long runTime;	// scheduled run time

    // primary constructor
    public GuaranteedJob() {
	// Uses only the base schema; subclasses that add columns go through the protected constructor
	// instead.
	super(GuaranteedJobSchema());
	attempted = false;
	processing = false;
    }

    // utilized by subclasses to extend the basic package
    protected GuaranteedJob(Object[][] subSchema) {
	// The base rows are passed first to merge, followed by the subclass's own rows.
	super(merge(GuaranteedJobSchema(),subSchema));
	processing=false;
    }

    // constructor to set all of the value fields in a single construction
    public GuaranteedJob(String jobId, String serverId, DeliveryService service,
        BizDocEnvelope bizdoc, IData svcInput, long ttw, int retryLimit, int retryFactor) throws
        DeliveryException  {

	// None of these setters calls setTimeUpdated, so runTime is still 0 after construction until a
	// lifecycle method such as start or enqueue schedules the job. setRetryFactor raises any
	// factor below 1 to 1.
	this();

	setJobId(jobId);
	setServerId(serverId);
	setBizDocEnvelope(bizdoc);
	setInputData(svcInput);
	setService(service);
	setTTW(ttw);
	setRetryLimit(retryLimit);
	setRetryFactor(retryFactor);
	processing=false;
    }

    /** Invoke delivery service - main logic for reliable delivery performs:
    **  - addActivityEntry when starting delivery
    **  - performs invokeService 
    **  - on success, changes status of BizDocEnvelope accordingly
    **  - on failure, updates Job status accordingly
    **    logs appropriate activity level entries to TNActivity Log
    **    collects performance and retry information as required
    **
    */

    public void invoke () {

	// invoke the service, then depending on status write "Completed",
	// "Retrying" or "Failed"

        if(JobMgr.getDebug()){
            // Debug-only trace that ties the executor thread to this job id.
            SystemLog2.logCritical("TN Task Manager - Job Executor Thread during Service Invoke using ThreadInfo - "+StringUtil.getCurrentThreadInfo()+"as Job ID "+getJobId());
        }        
        
	String id = getJobId();   
	String briefMsg = null;
	String fullMsg = null;
	String msg = null;
        // Stays "fail" when the service throws or returns no output, so those cases are recorded
        // as a "fail" transport status.
        String status = "fail";
	String statusMsg = null;
	// Becomes true only when the service output reports a status of exactly "success"
	// (case-sensitive).
	boolean success = false;
	IData svcout = null;

	// log the method start up
	msg = SystemLog2.serverFormat(5, 5021, id);
	SystemLog2.log(6, msg);
        if(JobMgr.getDebug()){
            SystemLog2.logCritical("TN Task Manager - "+msg+" using ThreadInfo - "+StringUtil.getCurrentThreadInfo());
        }  
	// Type 2 activity entry marks the start of the attempt before anything else runs.
	addActivityEntry(2, msg, msg);

	// increment if failure
	if (attempted && isPending() && isRetry()){
	    retryFailed();
    }

	// Set before the service call so that readyToRun afterwards waits for runTime instead of
	// running the job again immediately.
	attempted = true;
	try {
	    // getInputData also writes retriesRemaining and invokeAsUser into the job's stored input
	    // before it is passed on.
	    IData inputData = getInputData();

		//Get the bizdoc envelope. If not availaible, get it from the
		//db. This is the bizdoc obtained by the TN to be sent to the
		//service. This should be the bizdoc used by the service.

        BizDocEnvelope bd = (BizDocEnvelope)ValuesEmulator.get(inputData,"bizdoc");
        // When the input carries no bizdoc, the document is loaded by the envelope's internal id
        // and stored back into the job's input, so later attempts and the saved job already have
        // it.
        if (bd == null) {
            String docid = getBizDocEnvelope().getInternalId();
            bd = BizDocStore.getDocument(docid,true,null,null);
            ValuesEmulator.put(inputData,"bizdoc",bd);
        }
        //Now lets check if serviceinput is there update it.
        if(null != ValuesEmulator.get(inputData,"serviceInput")){
        	IData serviceInput = (IData)ValuesEmulator.get(inputData,"serviceInput");
        	if(null == ValuesEmulator.get(serviceInput,"bizdoc")){
        		ValuesEmulator.put(serviceInput,"bizdoc",bd);
        	}
        }
        // Any exception thrown here is caught below and turned into a status message; it does not
        // escape invoke.
        svcout = DeliveryUtils.invokeService(getService(),inputData);


	    if (svcout != null) {
            // Reads the keys status, statusMessage, transportTime and output from the service
            // result.
            status = ValuesEmulatorUtil.getString(svcout, "status");
            statusMsg = ValuesEmulatorUtil.getString(svcout, "statusMessage");
            setTransportTime(ValuesEmulatorUtil.getLong(svcout, "transportTime"));
            setOutputData((IData) ValuesEmulatorUtil.get(svcout, "output"));
            // Check for exceptionMessage in output IData, and put it on activity list if exists.
            String exceptionMessage = ValuesEmulatorUtil.getString(svcout, "exceptionMessage");
            // The exception message is logged as a type 1 entry even when the status is "success".
            if (exceptionMessage != null) {
                addActivityEntry(1,SystemLog2.clientFormat(5, 1119), exceptionMessage);
            }
            // Any other status, including a missing one, keeps success false and builds failure
            // message 5002 from the status and message.
            if (status != null && status.equals("success"))
                success = true;
            else
                statusMsg = SystemLog2.serverFormat(5, 5002, id, status, statusMsg);
            }
            else
                statusMsg = SystemLog2.serverFormat(5, 5081, getService().getName());
            }
            catch (Exception e) {
                // Includes the service name, the exception message and the stack trace; status
                // keeps its "fail" default.
                statusMsg = SystemLog2.serverFormat(5, 5031,
                    getService().getName(), SystemLog2.getMessage(e),
                    SystemLog2.getStackTrace(e));
            }

	    // Both values are recorded on every path, success or failure, before the branch.
	    setTransportStatus(status);
	    setTransportStatusMessage(statusMsg);

	    // success case
	    if (success) {
            // Sets DONE, refreshes the update time and records statistics before the document
            // status is touched.
            done();
            
            BizDocEnvelope env = getBizDocEnvelope();
            try{
                String docInternalID = env.getInternalId();
			    // A null routing type counts as empty. Documents routed as RESUBMITTED or
			    // REPROCESSED keep that status, and all others become DONE.
			    String routingType = env.getRoutingType() != null ? env.getRoutingType():""; 
			    if(routingType.equals("RESUBMITTED")){
	        		BizDocStore.changeStatus(docInternalID,"RESUBMITTED", null);
        	    }
        	    else if(routingType.equals("REPROCESSED")){
					BizDocStore.changeStatus(docInternalID,"REPROCESSED", null);
	            }else {
    	    	    BizDocStore.changeStatus(docInternalID,"DONE", null);
            	}
			}catch(Exception e){
               // A failure to update the document status is only logged; the job itself stays
               // DONE.
               Exception ex = new Exception("Error changing status of doc - " +env.getInternalId());
               ex.setStackTrace(e.getStackTrace());
               SystemLog2.logError(ex);
            }

            String dateString = DateFormat.getDateTimeInstance().format(new Date());
            Long current = System.currentTimeMillis();
            // Milliseconds from job creation to now. For example, created at 1000 and finishing at
            // 6000 gives a total of 5000.
            Long total = current - getTimeCreated();
            Long transport = getTransportTime();

            briefMsg = SystemLog2.serverFormat(5, 5017, id, getStatus());
            fullMsg =  SystemLog2.serverFormat(5, 5014,
                id, dateString, total.toString(), transport.toString());
            // ActiveTransfer will return a virtual pathname and transaction id on success.
            String serviceName = getService().getName();
            // For the ActiveTransfer service, the virtual path and the transaction id from the
            // output are appended to the completion message.
            if ((serviceName != null) && serviceName.equalsIgnoreCase("ActiveTransfer")) {
                IData atWebServiceOutput = (IData) ValuesEmulator.get(svcout,"output");
                fullMsg = fullMsg + SystemLog2.serverFormat(5, 5096, ValuesEmulatorUtil.getString(svcout,"vfsPath"),ValuesEmulatorUtil.getString(atWebServiceOutput,"transactionId"));
            }
            fullMsg = SystemLog2.clientFormat(5, 5097, fullMsg, id, status, statusMsg);
            addActivityEntry(2, briefMsg, fullMsg);
            SystemLog2.log(6, fullMsg);

            if(JobMgr.getDebug()){
                SystemLog2.logCritical("TN Task Manager - Task Completed using ThreadInfo - "+StringUtil.getCurrentThreadInfo()+" Details - "+fullMsg);
            }
            // A completion event is published only when publishing of delivery task events is
            // enabled.
            if (EdaUtils.isDeliveryTasksEventsPublishable()) {
            	AbstractEventFactory instance = AbstractEventFactory.createFactory(EventTypes.ImmediateDeliveryCompleteEventType);
                EDAClientInterface.publish(instance,this);
            }
            
            String setAction = env.getMonitoringAction();
			String jobType = getClassification();
			// BAM monitoring events are sent when no monitoring action is set on the document.
			// They are also sent when the action matches this job's kind: "Service execution" with
			// "Service execution", or "Delivery" with "Deliver".
			if ((setAction == null) ||
				((jobType != null) && jobType.equalsIgnoreCase("Service execution") && (setAction != null) && setAction.equalsIgnoreCase("Service execution")) ||
				((jobType != null) && jobType.equalsIgnoreCase("Delivery") && (setAction != null) && setAction.equalsIgnoreCase("Deliver"))){
                try {
                    // Uses the monitoring data items of the remapped envelope when there is one,
                    // otherwise those of the job's own envelope.
                    BizDocEnvelope envelope = RoutingActions.mapMonitoredAttributes(env.getInternalId());
    			    BizDocType doc = env.getDocType();
	    		    if(env.isMonitored()) {
    	    			IMonitorDataCollector mapiInstance = MapiUtil.getMapiInstance();
	    			    HashMap<String, String> map = null;
	    			     Vector<HashMap<String, String>> mapVec = null;
    
                         if(envelope != null){
                             mapVec = envelope.getMonitoringDataItems();
                         } else{
                             mapVec = env.getMonitoringDataItems();
                         }
	    			    // The document type's monitoring attributes decide which keys are filled
	    			    // in; idr.first(name) reports whether an attribute exists, and a key is
	    			    // written only if it does.
	    			    IData monitAttrIData = doc.getBAMMonitoringAttributes();
	    			    Iterator<HashMap<String,String>> itr = null;
	    			    if(mapVec != null){
	    				    itr = mapVec.iterator();
	    			    }
	    			    while ((itr != null) && itr.hasNext()) {
    					    map = itr.next();
    					    if (map != null) {
	    				        IDataCursor idr = monitAttrIData.getCursor();
	    				        if (idr.first("Processing Status")) {
	    				        	if(env.getSystemStatus() != null) {
	    				        		map.put("Processing Status", env.getSystemStatus());
	    				        	}
				    		    }
				    		    if (idr.first("Successful Transaction Count")){
	    					        // A successful run counts as one successful transaction.
	    					        map.put("Successful Transaction Count", "1");
    					        }
	    				        if (idr.first("User Status")) {
	    				        	// Prefers the user status on the job's envelope and falls back
	    				        	// to the remapped envelope's user status.
	    				        	if(env.getUserStatus() != null) {
	    					    	    map.put("User Status", env.getUserStatus());
	    				        	} else {
	    				        		if(envelope != null) {
	    				        			map.put("User Status", envelope.getUserStatus());
	    				        		}
	    				        	}
							    }
	    				        // Delivery jobs also report one successful delivery.
	    				        if(jobType.equalsIgnoreCase("Delivery")){
	    					        if (idr.first("Successful Delivery Count")){
	    						        map.put("Successful Delivery Count", "1");
	    					        }
	    					    }
	    				        // The cursor is released before the event is built; one event is
	    				        // sent for each non-null item map.
	    				        idr.destroy();
	    				        Event evt = new Event();
	    				        evt.setEventType(doc.getBAMEventMap());
	    				        evt.setTime(System.currentTimeMillis());
	    				        evt.setAttributes(map);
	    				        SystemLog2.log(6, 5, 4159);
	    				        RoutingActions.writeEventDetails(evt);
	    	    				IEventCallback callback = new TNCallbackImpl();
	    	    				// Without a monitoring collector the event is not added, and
	    	    				// message 4157 is logged in place of 4158.
	    	    				if(mapiInstance != null) {
	    	    				    mapiInstance.addEvent(evt, callback);
	    	    				    SystemLog2.log(6, 5, 4158, new String [] {getBizDocEnvelope().getDocType().getBAMEventMap(),
	    	    				    	getBizDocEnvelope().getSenderId()});
	    	    				}
	    	    				else {
	    	    				    SystemLog2.log(6, 5, 4157, new String [] {getBizDocEnvelope().getDocType().getBAMEventMap(),
		    	    				    	getBizDocEnvelope().getSenderId()});
	    	    				}
    					    }
	    			    }
    			    }
                } catch (Exception e) {
                    // Any error while building or sending events only logs 4157; the job stays
                    // DONE.
                    SystemLog2.log(6, 5, 4157, new String [] {getBizDocEnvelope().getDocType().getBAMEventMap(),
    				    	getBizDocEnvelope().getSenderId()});
                }
	    }	
        }

	    // check whether we may still retry
	    else {
            // With retries disabled (limit 0), retriesReached is true, so the first failure fails
            // the job. With limit 2, failures at retries 0 and 1 are retried and the third attempt
            // (retries 2) fails, giving limit + 1 attempts in all.
            if (!retriesReached()) {
                String dateString =
                    DateFormat.getDateTimeInstance().format(new Date());
                String sMsg = getStatusMsg();
                int r = getRetries();
                briefMsg = SystemLog2.serverFormat(5, 5016, id, getStatus());
                // If this is the first retry (r==0), dump off a more
                // helpful looking message
                if (r == 0) {
                    fullMsg = SystemLog2.serverFormat(5, 5094,
                        id, dateString, (sMsg==null?SystemLog2.serverFormat(5, 5071):sMsg), Integer.toString(getRetryLimit()));
                }
                else {
                    fullMsg = SystemLog2.serverFormat(5, 5022,
                        id, dateString, Integer.toString(r), (sMsg==null?SystemLog2.serverFormat(5, 5071):sMsg));
                }
                addActivityEntry(1, briefMsg, fullMsg);
                // Reschedules using the retry count before it is incremented. With ttw 1000 and
                // factor 2, the first failure (retries 0) waits 1000 ms and the second (retries 1)
                // waits 2000 ms. Status is left as it was, so a pending job stays pending.
                setTimeUpdated(System.currentTimeMillis());
                SystemLog2.log(6, briefMsg);
                if(JobMgr.getDebug()){
                        SystemLog2.logCritical("TN Task Manager - Task Retrying using ThreadInfo - "+StringUtil.getCurrentThreadInfo()+" Details "+briefMsg);
                }
            }
            else {
                // Retries are used up or disabled, so the job is reported as FAILED.
                briefMsg = SystemLog2.serverFormat(5, 5025, id, STATUS_STRINGS[FAILED]);
                fullMsg =  SystemLog2.serverFormat(5, 5036, id, statusMsg);
                SystemLog2.logWarning(fullMsg);
                if(JobMgr.getDebug()){
                        SystemLog2.logCritical("TN Task Manager - Task Failed using ThreadInfo - "+StringUtil.getCurrentThreadInfo()+" Details "+fullMsg);
                }
                addActivityEntry(1, briefMsg, fullMsg);
                // fail() records statistics before failure notification is sent.
                fail();
                	DeliveryUtils.notifyTaskFailure(this);

                	BizDocEnvelope env = getBizDocEnvelope();
                	String setAction = env.getMonitoringAction();
					try{
                    	// The document is marked DONE W/ ERRORS; a failure to do so is ignored.
                    	BizDocStore.changeStatus(env.getInternalId(),"DONE W/ ERRORS", null);
                    }	
                    catch(Exception e){
                    }
                    // Same event filter as on success, but the item maps are filled differently:
                    // the transaction count follows the document's system status ("1" for DONE or
                    // RESUBMITTED, "0" otherwise), no delivery count is written, and the user
                    // status has no fallback.
                    String jobType = getClassification();
					if ((setAction == null) ||
					((jobType != null) && jobType.equalsIgnoreCase("Service execution") && (setAction != null) && setAction.equalsIgnoreCase("Service execution")) ||
					((jobType != null) && jobType.equalsIgnoreCase("Delivery") && (setAction != null) &&  setAction.equalsIgnoreCase("Deliver"))){
					   	try {
                            BizDocEnvelope envelope = RoutingActions.mapMonitoredAttributes(env.getInternalId());
    					    BizDocType doc = env.getDocType();
	    				    if(env.isMonitored()){
    	    					IMonitorDataCollector mapiInstance = MapiUtil.getMapiInstance();
	    					    HashMap<String, String> map = null;
                                Vector<HashMap<String, String>> mapVec = null;
                                if(envelope != null){
                                    mapVec = envelope.getMonitoringDataItems();
                                } else{
                                    mapVec = env.getMonitoringDataItems();
                                }

                                IData monitAttrIData = doc.getBAMMonitoringAttributes();
                                Iterator<HashMap<String, String>> itr = null;
                                if(mapVec != null){
                                	itr = mapVec.iterator();
                                }
                                while ((itr != null) && itr.hasNext()) {
	    						    map = itr.next();
	    						    if (map != null) {
    		    				        IDataCursor idr = monitAttrIData.getCursor();
    		    				        if (idr.first("Processing Status")) {
    		    				        	if(env.getSystemStatus() != null) {
    		    				        		map.put("Processing Status", env.getSystemStatus());
    		    				        	}
							    		}
							    		if (idr.first("Successful Transaction Count")) {
								    		if (env.getSystemStatus() != null) {
    								        	if((env.getSystemStatus().equalsIgnoreCase("DONE")) || (env.getSystemStatus().equalsIgnoreCase("RESUBMITTED"))) {
									        		map.put("Successful Transaction Count", "1");
    								        	} else {
									        		map.put("Successful Transaction Count", "0");
									        	}
    								        }
									    }
								        if (idr.first("User Status")) {
								        	if(env.getUserStatus() != null) {
									    	    map.put("User Status", env.getUserStatus());
								        	}
								        }
								        idr.destroy();
								        Event evt = new Event();
								        evt.setEventType(doc.getBAMEventMap());
								        evt.setTime(System.currentTimeMillis());
								        evt.setAttributes(map);
								        SystemLog2.log(6, 5, 4159);
								        RoutingActions.writeEventDetails(evt);
					    				IEventCallback callback = new TNCallbackImpl();
    	    	        				if(mapiInstance != null) {
					    				        mapiInstance.addEvent(evt, callback);
					    	        			SystemLog2.log(6, 5, 4158,
					    	        			    new String [] {getBizDocEnvelope().getDocType().getBAMEventMap(),
								    			    	getBizDocEnvelope().getSenderId()});
    	    	        				}
								    	else {
	    		        			    SystemLog2.log(6, 5, 4157,
	    		        			        new String [] {getBizDocEnvelope().getDocType().getBAMEventMap(),
	    								    	getBizDocEnvelope().getSenderId()});
	    		        				}
	    						    }
	    						}
					    	}
                        } catch (Exception e) {
	    		        	SystemLog2.log(6, 5, 4157,
	    		        	    new String [] {getBizDocEnvelope().getDocType().getBAMEventMap(),
								    getBizDocEnvelope().getSenderId()});
                        }
                    }
	    	 }
	}
	// Persists the job after every outcome; the boolean result of save is not checked here.
	save();
    }


    /**
     * Returns false while processing. A job never attempted is ready at once. An attempted job in
     * FAILED, DONE or STOPPED is never ready, and any other attempted job, HELD included, becomes
     * ready once runTime has passed.
     */
    public boolean readyToRun () {
	// if job is PENDING and TimeUpdated + RetryTime < time-now then ready
	// if job is FAILED then false;
	// global sanity check
	if (isProcessing())
	    return false;

	if (attempted()) {
	    if (isComplete())
		return false;
	    else {
		if (isExpired()) {
		    return true;
		}
		else
		    return false;
	    }
	}
	else
	    return true;
    }


    // abstract methods
    public abstract String getClassification();


    // interface methods
    public BizDocEnvelope getBizDocEnvelope() {
	return (BizDocEnvelope)get(ENV_IDX);
    }

    public DeliveryService getDeliveryService() {
	return (DeliveryService)get(SVC_IDX);
    }

    public IData getOutputData() {
	return (IData)get(OUTPUT_IDX);
    }

    public int getRetries() {
	return ((MInteger)get(RETRIES_IDX)).getValue();
    }

    public int getRetryFactor() {
	return ((MInteger)get(RET_FACTOR_IDX)).getValue();
    }

    public int getRetryLimit() {
	return ((MInteger)get(RET_LIMIT_IDX)).getValue();
    }

    private long getRunTime() {
	return runTime;
    }

    /**
     * Mutates and returns the stored input. retriesRemaining is limit minus retries, with any
     * negative result reported as -1: limit 3 and retries 1 give "2", and limit 0 gives "0".
     */
    public IData getInputData() {
        IData in = (IData)get(INPUT_IDX);
        int retriesRemaining = getRetryLimit() - getRetries();
        if(retriesRemaining < 0)
            retriesRemaining = -1;
        ValuesEmulator.put(in,"retriesRemaining", String.valueOf(retriesRemaining));
		ValuesEmulator.put(in,"invokeAsUser",getInvokeAsUser());
		return in;
    }

    public int getStatusVal() {
	return ((MInteger)get(STATUS_IDX)).getValue();
    }

    /**
     * The stored status must be in 0..7, since it indexes STATUS_STRINGS directly.
     */
    public String getStatus() {
	return STATUS_STRINGS[getStatusVal()];
    }

    public String getStatusMsg() {
	return getTransportStatusMessage();
    }

    public String getTransportStatus () {
	return (String)get(T_STAT_IDX);
    }

    public String getTransportStatusMessage () {
	return (String)get(T_STATMSG_IDX);
    }

    public long getTransportTime () {
	return ((MLong)get(T_TIME_IDX)).getValue();
    }

    public long getTTW () {
	return ((MLong)get(TTW_IDX)).getValue();
    }

    public long getTimeCreated () {
	return ((MLong)get(T_CREATED_IDX)).getValue();
    }

    public long getTimeUpdated () {
	return ((MLong)get(T_UPDATED_IDX)).getValue();
    }

    public String getJobId() {
	return (String)get(JOBID_IDX);
    }

    public String getServerId() {
	return (String)get(SRVID_IDX);
    }

    public DeliveryService getService() {
	return (DeliveryService)get(SVC_IDX);
    }

    public String getQueueName() {
        return (String)get(QUEUE_IDX);
    }

    /**
     * Meaningful only with retries enabled; true once retries has gone past the limit, otherwise
     * false.
     */
    public boolean exceedsRetries () {
	return isRetry() ? getRetries() > getRetryLimit() : false;
    }

    /**
     * Uses equality, not >=, and returns true whenever retries are disabled.
     */
    public boolean retriesReached () {
	return isRetry() ? getRetries() == getRetryLimit() : true;
    }

    public boolean isActive () {
	return active;
    }

    public boolean isProcessing() {
	return processing;
    }

    /**
     * A limit of 0 or below means a single attempt with no retries.
     */
    public boolean isRetry () {
	// if retry limit equals zero, then there is no retry, only one attempt
	return getRetryLimit() > 0 ? true : false;
    }

    public boolean isNew () {
	return isStatus(NEW);
    }

    public boolean isPending () {
	return isStatus(PENDING);
    }

    public boolean isDone () {
	return isStatus(DONE);
    }

    public boolean isFailed () {
	return isStatus(FAILED);
    }

    public boolean isStopped () {
	return isStatus(STOPPED);
    }

    public boolean isQueued () {
        return isStatus(QUEUED);
    }

    public boolean  isDelivering() {
        return isStatus(DELIVERING);
    }
    
    /**
     * These three statuses are terminal; readyToRun never runs an attempted job in one of them.
     */
    public boolean isComplete () {
	int status = getStatusVal();
	return status == FAILED || status == DONE || status == STOPPED;
    }
    
    public boolean isHeld () {
    	return isStatus(HELD);
    }

    private boolean isStatus (int match) {
	return getStatusVal() == match;
    }

    /**
     * True as soon as the current time reaches runTime, and true at once while runTime is still 0.
     */
    public boolean isExpired () {
	return System.currentTimeMillis() >= getRunTime();
    }


    // interface methods with no body; subclass will override
    public abstract void addActivityEntry(int entryType, String briefMessage, String fullMessage);


    // setter methods
    public void setActive(boolean active) {
	this.active = active;
    }

    public void setAttempted(boolean attempted) {
       	this.attempted = attempted;
    }

    public boolean attempted() { return attempted; }

    public void setBizDocEnvelope(BizDocEnvelope bizdoc) {
       	set(ENV_IDX,bizdoc);
    }

    public void setInputData(IData inputData) {
	set(INPUT_IDX,inputData);
    }

    public void setJobId(String jobId) {
	set(JOBID_IDX, jobId);
    }

    public void setOutputData(IData out) {
    set(OUTPUT_IDX, out);
    }

    public void setRetries(int retries) {
	((MInteger)get(RETRIES_IDX)).setValue(retries);
    }

    /**
     * A factor of 0 or below is stored as 1, so the backoff in setTimeUpdated never shrinks the
     * wait below ttw.
     */
    public void setRetryFactor(int ret) {
    int f = ret;
    if(ret < 1)
        f = 1;    // factor is at least 1
	((MInteger)get(RET_FACTOR_IDX)).setValue(f);
    }

    public void setRetryLimit(int limit) {
	((MInteger)get(RET_LIMIT_IDX)).setValue(limit);
    }

    private void setRunTime (long t) {
	runTime = t;
    }

    public void setServerId(String sid) {
       	set(SRVID_IDX, sid);
    }

    /**
     * The system property tn.jm.serverId, when set, overrides the server name.
     */
    public void setDefaultServerId() {
        String id = System.getProperty("tn.jm.serverId",
                ServerAPI.getServerName());
	set(SRVID_IDX, id);
    }

    public void setService(DeliveryService svc) {
       	set(SVC_IDX,svc);
    }

    public void setStatus(int status) {
	((MInteger)get(STATUS_IDX)).setValue(status);
    }

    public void setTimeCreated(long t) {
	((MLong)get(T_CREATED_IDX)).setValue(t);
    }

    // setting the last modified time also triggers the delay expires time;
    //   time expired = time Updated + ttw * (retry factor ^ retry count)

    public void setTimeUpdated(long t) {
	((MLong)get(T_UPDATED_IDX)).setValue(t);
	// runTime = t + ttw * factor^retries, applied only when factor > 1 and retries > 0. Example:
	// ttw 60000, factor 2 and retries 3 give 60000 * 8 = 480000 ms after t. With factor 1 the
	// delay stays ttw.
	int factor = getRetryFactor();
	int retries = getRetries();
	long ttw = getTTW();
	long delta = ttw;
	if (factor > 1 && retries > 0) {
	    if (retries == 1)
		delta = ttw * factor;
	    else {
		delta = ttw * factor;
		for (int i=1;i<retries;i++)
		    delta *= factor;
	    }
	}
	// Only the transient runTime is set here; the persisted record keeps TimeUpdated, so after a
	// reload runTime is 0 until this is called again.
	setRunTime(t+delta);
    }

    public void setTransportStatus(String ts) {
       	set(T_STAT_IDX,ts);
    }

    public void setTransportStatusMessage(String sm) {
       	set(T_STATMSG_IDX,sm);
    }

    public void setTransportTime(long t) {
	((MLong)get(T_TIME_IDX)).setValue(t);
    }

    public void setTTW(long ttw) {
	((MLong)get(TTW_IDX)).setValue(ttw);
    }
    
    public void setProcessing (boolean proc) {
  	processing=proc;
    }

    public void setQueueName(String queue) {
        set(QUEUE_IDX, queue);
    }

    // job lifecycle methods

    public void enqueue(String queueName) {
        set(QUEUE_IDX, queueName);
        // Records the queue and reschedules from now.
        setStatus(QUEUED);
        setTimeUpdated(System.currentTimeMillis());
    }

    public void delivering() {
        setStatus(DELIVERING);
        setTimeUpdated(System.currentTimeMillis());
    }

    public void start() {
        setStatus(PENDING);
        setTimeUpdated(System.currentTimeMillis());
    }

    /**
     * Returns the job to QUEUED when it has a queue name, otherwise to PENDING, and clears retries
     * and attempted. runTime becomes creation time plus ttw, but readyToRun treats the job as
     * ready anyway because attempted is false.
     */
    public void reset() {
    if (getQueueName() != null)
        setStatus(QUEUED);
    else
        setStatus(PENDING);
    setRetries(0);
    setAttempted(false);
    setTimeUpdated(getTimeCreated());
    }

    public void stop () {
        setStatus(STOPPED);
        setTimeUpdated(System.currentTimeMillis());
    }

    public void done () {
	setStatus(DONE);
	setTimeUpdated(System.currentTimeMillis());
    recordStatistics();
    }

    public void fail () {
	setStatus(FAILED);
	setTimeUpdated(System.currentTimeMillis());
    recordStatistics();
    }

    /**
     * Unlike the other lifecycle methods, this leaves the update time and runTime unchanged.
     */
    public void hold (){
	setStatus(HELD);
    }
    
    /**
     * Statistics are recorded only when OMI is enabled. A queue name takes precedence over the
     * job's type, and types other than DeliveryJob or RoutingJob only log message 5080.
     */
    private void recordStatistics() {
        if (OmiUtils.isOmiEnabled()) {
            if (getQueueName() != null) {
                DocStatistics.updateScheduledStats(this);
            }
            else if (this instanceof DeliveryJob) {
                DocStatistics.updateReliableDeliveryStats(this);
            }
            else if (this instanceof RoutingJob) {
                DocStatistics.updateReliableSvcExecStats(this);
            }
            else {
                SystemLog2.logInfo(5, 5080, this.getClass().getName());
            }
        }
    }

    /**
     * Called from invoke at the start of a repeat attempt, never at the moment of failure.
     */
    public void retryFailed () {
	int r = getRetries();
	r++;
	setRetries(r);
    }
    //Setter and getter for invoke as user

    public String getInvokeAsUser() {
    	return invokeAsUser;
    }
    
    public void setInvokeAsUser(String invokeAsUser) {
    		this.invokeAsUser = invokeAsUser;
    }
    
    /** 
     * Must be called to save state of the job to disk. 
     * @return true if the job was saved.
     */
    public boolean save () {
        // Returns false only for a DatastoreException; other runtime exceptions from the store
        // propagate to the caller.
        try {
            DeliveryStore.updateJob(this);
            return true;
        } catch (DatastoreException e) {
            return false;
        }
    }

    /** 
     * Method to return data stored in Job as an IData
     * @return IData wrapping the data within the Job. 
     */
    public abstract IData getDBIData();

    /** 
     * Method to set data in Job from an IData
     * @param dbiData - IData in form of getDBIData
     */
     public abstract void setDBIData(IData dbiData);

    /** Creates a String representation of this Job (useful when logging jobs).
     */
    public String toString() {
      // Builds a one-line summary of the scheduling fields, a newline, then document, queue,
      // service and status details; a missing bizdoc or service leaves its label empty.
      StringBuffer s = new StringBuffer();
      s.append("TaskId: " + getJobId());
      s.append("  ServerId: " + getServerId());
      s.append("  ttw: " + getTTW() + " msec");
      s.append("  retries: " + getRetries());
      s.append("  retryLimit: " + getRetryLimit());
      s.append("  retryFactor: " + getRetryFactor());
      s.append("  timeCreated: " + getTimeCreated());
      s.append("\n");
      s.append("  bizdoc: ");
      BizDocEnvelope bd = getBizDocEnvelope();
      if (bd != null)
        s.append(bd.getInternalId());
      s.append("  queue name: " + getQueueName());
      s.append("  service: ");
      DeliveryService serv = getService();
      if (serv != null)
        s.append(serv.getName());
      s.append("  status: " + getStatus());
      s.append("  transportStatus: " + getTransportStatus());
      s.append("  transportStatusMsg: " + getTransportStatusMessage());

      return s.toString();
    }

}
