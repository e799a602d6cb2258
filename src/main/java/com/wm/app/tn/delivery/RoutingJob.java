/*
 * Guaranteed job that runs a routing service asynchronously on a prepared input IData. Any
 * BizDocEnvelope under the input's "bizdoc" key becomes the job's envelope. getDBIData flattens
 * the input into storable values: invoke-as user, TNservice, sender and receiver profile IDs,
 * throwIfAborted, a stripped copy of the rule's custom service input, and the routing stack as
 * indexed entries. setDBIData reverses this by looking profiles up by ID, merging the custom
 * input, rebuilding the stack and pointing the job at wm.tn.route invokeWrapper before handing the
 * assembled input to setInputData.
 */
package com.wm.app.tn.delivery;

import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileSummary;
import com.wm.app.tn.route.PreRoutingFlags;
import com.wm.app.tn.util.IDataCodingUtil;
import com.wm.app.tn.util.TNBuild;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;

import java.io.IOException;
import java.util.Stack;

public class RoutingJob extends GuaranteedJob {
    static private final String VERSION_NO = TNBuild.getVersion();
    static public IData     create() {return new RoutingJob();}
    static public Object[][]  RoutingJobSchema() { return null; }

    // used by create()
    public RoutingJob() {}

    protected RoutingJob(Object[][] subSchema) {
	super(subSchema);
    }

    public RoutingJob(String jobId,
		      String serverId,
		      DeliveryService service,
		      IData inputs,
		      long ttw,
		      int retryLimit,
		      int retryFactor) {
	this();
	setJobId(jobId);
	setServerId(serverId);
	setService(service);
	setInputData(inputs);
	setTTW(ttw);
	setRetryLimit(retryLimit);
	setRetryFactor(retryFactor);
	
	BizDocEnvelope bd = (BizDocEnvelope)ValuesEmulator.get(inputs, "bizdoc");
	if (bd!=null){
	    super.setBizDocEnvelope(bd);
	}
    }

    public String getClassification() {
	return "Service execution";
    }

    /**
     * Unlike delivery entries, the document id is attached only when the envelope is already
     * persisted, while the receiver is attached regardless. Type 0 entries are logged even when
     * the persist option is off.
     */
    public void addActivityEntry(int type, String reason, String description) {
	ActivityLogEntry act = new ActivityLogEntry(type, "Processing",
	                                            reason, description );
	BizDocEnvelope bd = getBizDocEnvelope();        
	if (bd!=null){
	    boolean persistOption = true;                    
		    
	    // See if PersistOption is set at BizdocEnvelope level.
	    if("".equals(bd.getPersistOption())) {
		persistOption = PreRoutingFlags.isPersistActLog(bd.getDocType().getPreRoutingFlags().getPersistOption());
	    } else {
		persistOption = PreRoutingFlags.isPersistActLog(bd.getPersistOption());			
	    }

	    if (persistOption || 0 == type) {
		if (bd.isPersisted()) {
		    act.setRelatedDocId(bd.getInternalId()); 
		}
		act.setRelatedPartnerId(bd.getReceiverId());
		SystemLog2.dbLog(act);
	    } 
	}
	else{
	    SystemLog2.dbLog(act);
	}	    
    }

    //overridden setInputData to extract bizdoc.
    public final void setInputData(IData inputData) {
	// The input is stored first. The envelope is replaced only when a bizdoc is present, so input
	// without one keeps the previous envelope.
	super.setInputData(inputData);		
	BizDocEnvelope bd = (BizDocEnvelope)ValuesEmulator.get(inputData, "bizdoc");    
    
	if (bd!=null){		
	    super.setBizDocEnvelope(bd);
	}	
    }

    public IData getDBIData() {
	IData dbData = IDataFactory.create();

	ValuesEmulator.put(dbData, "javaclass",this.getClass().getName());
	ValuesEmulator.put(dbData, "invokeAsUser", getInvokeAsUser());
	
	IData inputData = getInputData();
	IData serviceInput = (IData)ValuesEmulator.get(inputData, "serviceInput");
	IData rule = (IData)ValuesEmulator.get(serviceInput, "rule");
	IData svcInputClone = null;
	if ( rule != null ) {
	    IData svcInput = (IData)ValuesEmulator.get(rule, "ServiceInput");
	    if (svcInput != null){
		// The binary encode/decode round trip yields a separate copy, so removing keys does not
		// touch the live rule input. On an IOException the error is logged and svcCustomInput is
		// simply not stored.
		try {
		    // store a copy of the custom service input without bizdoc, sender and receiver
		    byte[] b = IDataCodingUtil.binEncode(svcInput);
		    svcInputClone = IDataCodingUtil.binDecode(b);
		    ValuesEmulator.remove(svcInputClone, "bizdoc");
		    ValuesEmulator.remove(svcInputClone, "sender");
		    ValuesEmulator.remove(svcInputClone, "receiver");
		    ValuesEmulator.put(dbData, "svcCustomInput", svcInputClone);
		} catch ( IOException e ) {
		    SystemLog2.logError(e);
		}
	    }
	}		
	
	// Only a ProfileSummary counts, so any other value or absence means no senderId is stored and
	// restore looks up a null ID.
	Object temp = ValuesEmulator.get(serviceInput, "sender");
	ProfileSummary sender = null;
	if ( temp instanceof ProfileSummary ) {
	    sender = (ProfileSummary)temp;
	}
	
	
	temp = ValuesEmulator.get(serviceInput, "receiver");
	ProfileSummary receiver = null;
	if ( temp instanceof ProfileSummary ) {
	    receiver = (ProfileSummary)temp;
	}
	
	ValuesEmulator.put(dbData, "TNservice", ValuesEmulator.getString(inputData, "TNservice"));

	if ( sender != null )
	    ValuesEmulator.put(dbData, "senderId", sender.getProfileID());
	
	if ( receiver != null ) 
	    ValuesEmulator.put(dbData, "receiverId", receiver.getProfileID());
	
	ValuesEmulator.put(dbData, "throwIfAborted", ValuesEmulator.get(inputData, "throwIfAborted"));

	// Stack elements are stored bottom-first under "0", "1", and so on. If A then B was pushed,
	// "0"=A and "1"=B, and setDBIData pushes them back in that order, leaving B on top again. An
	// empty stack is not stored and restores as null.
	Stack routeStack = (Stack)ValuesEmulator.get(inputData, "routingStack");
	IData rules = null;
	if ( routeStack != null && !routeStack.empty() ) {
	    rules = IDataFactory.create(routeStack.size());
	    for ( int i = 0; i < routeStack.size(); i++ ) {
		String[] stackElement = (String[])routeStack.elementAt(i);
		ValuesEmulator.put(rules, Integer.toString(i), stackElement);
	    }
	    ValuesEmulator.put(dbData, "routingStack", rules);
	}	
	return dbData;
    }

    /**
     * Profile lookup or merge failures are logged rather than thrown, so the restored service
     * input may lack sender, receiver or custom entries.
     */
    public void setDBIData(IData data) {
	IData inputData = IDataFactory.create();
	IData serviceInput = IDataFactory.create(3);

	String senderId = ValuesEmulator.getString(data, "senderId");
	String receiverId = ValuesEmulator.getString(data, "receiverId");

	setInvokeAsUser(ValuesEmulator.getString(data, "invokeAsUser"));

	try {
	    ProfileStore.getProfileStore();
	    
	    ValuesEmulator.put(serviceInput, "sender", ProfileStore.getProfileSummary(senderId));
	    ValuesEmulator.put(serviceInput, "receiver", ProfileStore.getProfileSummary(receiverId));	    
	    IData svcCustomInput = (IData)ValuesEmulator.get(data, "svcCustomInput");
	    if ( svcCustomInput != null ) {
		IDataUtil.merge(svcCustomInput, serviceInput);
	    }
	} catch ( Exception e ) {
	    SystemLog2.logError(e);
	}

	String service = ValuesEmulator.getString(data, "TNservice");
	// fall back to the "service" key
	if ( service == null )
	    service = ValuesEmulator.getString(data, "service");
   
	// The stored service name is not used as the job's service. Every restored job runs the
	// routing wrapper, and the name travels inside the input under TNservice.
	DeliveryService ds = new DeliveryService("Async Route","wm.tn.route","invokeWrapper");
	setService(ds);
	ValuesEmulator.put(inputData, "TNservice", service);

	ValuesEmulator.put(inputData, "throwIfAborted", ValuesEmulator.get(data, "throwIfAborted"));
	ValuesEmulator.put(inputData, "serviceInput", serviceInput);
	IData rules = (IData)ValuesEmulator.get(data, "routingStack");
	Stack stack = null;
	if ( rules != null ) {
	    stack = new Stack();
	    // Restoring depends on keys running contiguously from "0" to size-1, as getDBIData writes
	    // them.
	    for ( int i = 0; i < ValuesEmulator.size(rules); i++ ){
		String[] stackElement = ValuesEmulator.getStringArray(rules, Integer.toString(i));
		stack.push(stackElement);
	    }
	}
	ValuesEmulator.put(inputData, "routingStack", stack);

	// This runs last so the fully assembled input is stored. It carries no bizdoc key, so the
	// envelope is left as it was.
	setInputData(inputData);
    }
}
