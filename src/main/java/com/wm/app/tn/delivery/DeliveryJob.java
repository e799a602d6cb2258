/*
 * Guaranteed job that delivers a BizDocEnvelope through a DeliveryService, carrying a username,
 * password and service name alongside it. Its input data always holds bizdoc, username, password
 * and serviceName, and it is rebuilt from the fields whenever the document is set. getDBIData and
 * setDBIData save and restore the credentials, service name and invoke-as user, but not the
 * document. addActivityEntry writes delivery activity to the database log, subject to the
 * document's persist option.
 */
package com.wm.app.tn.delivery;

import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.route.PreRoutingFlags;
import com.wm.app.tn.util.Config;
import com.wm.app.tn.util.TNBuild;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

public class DeliveryJob extends GuaranteedJob {
    private String username;
    private String password;
    private String serviceName;

    static private final String VERSION_NO = TNBuild.getVersion();
    static public IData     create() {return new DeliveryJob();}
    static public Object[][]  DeliveryJobSchema() { return null; }

    // used by create()
    public DeliveryJob() {}

    protected DeliveryJob(Object[][] subSchema) {
	super(subSchema);
    }

    public DeliveryJob(String jobId,
		       String serverId,
		       DeliveryService service,
		       BizDocEnvelope bizdoc,
		       long ttw,
		       int retryLimit,
		       int retryFactor,
		       String username,
		       String password) {
	// setBizDocEnvelope runs before the credential fields are assigned, so the input it builds
	// holds nulls. The input is built again below once the fields are set.
	this();
	setJobId(jobId);
	setServerId(serverId);
	setService(service);
	setTTW(ttw);
	setRetryLimit(retryLimit);
	setRetryFactor(retryFactor);
	setBizDocEnvelope(bizdoc);
	this.username = username;
	this.password = password;
	this.serviceName = service.getName();

	IData input = IDataFactory.create(3);
	ValuesEmulator.put(input, "bizdoc", bizdoc);
	ValuesEmulator.put(input, "username", username);
	ValuesEmulator.put(input, "password", password);
	ValuesEmulator.put(input, "serviceName", service.getName());
	setInputData(input);
    }

    public String getClassification() {
	return "Delivery";
    }
    

    /**
     * Type 0 entries are logged even when persistence is off. An empty persist option on the
     * envelope defers to the document type's pre-routing flags. Without an envelope, the entry is
     * logged with no related document or partner.
     */
    public void addActivityEntry(int type, String reason, String description) {
	ActivityLogEntry act = new ActivityLogEntry(type, "Delivery",
						    reason, description );		       
	BizDocEnvelope bd = getBizDocEnvelope();
	// the job may carry no BizDocEnvelope
	if (bd!=null){
	    boolean persistOption = true;                    
	    if("".equals(bd.getPersistOption())){
		persistOption = PreRoutingFlags.isPersistActLog(bd.getDocType().getPreRoutingFlags().getPersistOption());
	    }else{
		persistOption = PreRoutingFlags.isPersistActLog(bd.getPersistOption());
	    }
	    
	    if(persistOption || 0 == type) {
		act.setRelatedDocId(bd.getInternalId());
		act.setRelatedPartnerId(bd.getReceiverId());
		SystemLog2.dbLog(act);	
	    }
                   
	    if(!Config.isMWSArchiveQuery()){
		act.setRelatedDocId(bd.getInternalId());
	    }
	    act.setRelatedPartnerId(bd.getReceiverId());
	}
	else{
	    SystemLog2.dbLog(act);	    
	}
    }
    
    /**
     * The credential fields are null until the constructor or setDBIData sets them, so the input
     * reflects whatever they hold at call time.
     */
    public void setBizDocEnvelope(BizDocEnvelope bizdoc) {
	super.setBizDocEnvelope(bizdoc);
	IData input = IDataFactory.create(3);
	ValuesEmulator.put(input, "bizdoc", bizdoc);
	ValuesEmulator.put(input, "username", username);
	ValuesEmulator.put(input, "password", password);
	ValuesEmulator.put(input, "serviceName", serviceName);
	// set the input directly on the superclass
	super.setInputData(input);
    }

    /**
     * The service name is read from the current service rather than the field, and it is omitted
     * when null.
     */
    public IData getDBIData() {
	IData dbData = IDataFactory.create();

	ValuesEmulator.put(dbData, "javaclass",this.getClass().getName());
	ValuesEmulator.put(dbData, "username", username);
	ValuesEmulator.put(dbData, "password", password);
	ValuesEmulator.put(dbData, "invokeAsUser", getInvokeAsUser());
	if (getService().getName() != null)
	    ValuesEmulator.put(dbData, "serviceName", getService().getName());	
	return dbData;
    }

    /**
     * Only the fields are restored here. The input data takes these values on the next
     * setBizDocEnvelope call.
     */
    public void setDBIData(IData data) {
	username = ValuesEmulator.getString(data, "username");
	password = ValuesEmulator.getString(data, "password");
	serviceName = ValuesEmulator.getString(data, "serviceName");
	setInvokeAsUser(ValuesEmulator.getString(data, "invokeAsUser"));
    }
    
    public String toString() {
	return super.toString();
    }
}
