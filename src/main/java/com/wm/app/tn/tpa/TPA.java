/*
 * Holds one trading partner agreement as a fixed-slot IData record whose named fields and default
 * values come from TPASchema, with typed getters and setters over those slots. Instances can be
 * turned into text in several forms: a plain field dump, the same dump without the business data,
 * and a log form built from SystemLog2 client messages, with pipelineDataToString for nested
 * IData. clone copies the record and deep-copies tpaData. logTPAUpdate is the audit path: it fills
 * both TPAs' partner names from ProfileStore, compares the top-level fields, then walks the nested
 * tpaData tree through the private helpers, and writes the result as one or more activity log
 * entries sized to the database column.
 */
package com.wm.app.tn.tpa;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.tn.db.SQLLimits;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.Profile;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileStoreException;
import com.wm.app.tn.profile.ProfileSummary;
import com.wm.app.tn.util.TNBuild;
import com.wm.app.tn.util.TNFixedData;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ISMemDataImpl;

import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
This class is used to represent a trading partner Agreement object (IData set)
between a sender and a receiver.
<pre>
It has the following 22 fields: 

   tpaID             A String id of the TPA.
   senderID          A String Partner ID.
   receiverID        A String Partner ID.
   agreementID       A free form agreement ID.
   created           A String in some time format.
   lastModified      A String in some time format.
   controlNumber     A String holding the control number.
   status            A String {"proposed", "agreed", "disabled"}.
   exportService     A String to hold the name of a trading partner agreement export service.   
   initService       A String to hold the name of a trading partner agreement initialization service.   
   dataSchema        A String to hold a reference to a schema.
   dataStatus        A String to hold the status of tpaData field {mutable,immutable}
   tpaData           An IData of business data.
   version           A String. Used internally.
   description       A String. A description of the Trading Partner Agreement.
   senderDisplayName   A String - the name of the sender partner.
   receiverDisplayName A String - the name of the receiver partner.
   senderCorpName    A String - the corporation name of the sender partner.
   receiverCorpName  A String - the corporation name of the receiver partner.
   senderOrgUnitName A String - the org unit name of the sender partner.
   receiverOrgUnitName A String - the org unit name of the receiver partner.
   validationService   A String to hold the name of a trading partner agreement validation service.   
</pre>
<p> This class contains the logic for:
<ul>
<li> A fixed data representation of an IData object.
<li> Cloning the object
<li> Utility APIS for:
<ul>
<li> the control number {@link #getControlNumberInt }
<li> sender and receiver display name {@link #setSenderDisplayNameFromID } and {@link #setReceiverDisplayNameFromID }
<li> Audit trail of updates {@link #logTPAUpdate }
</ul> 
</li>
</ul>
*/

public class TPA extends TNFixedData {

    /** field name constants */
    public static final String TPAID =          "tpaID";
    public static final String SENDERID =       "senderID";
    public static final String RECEIVERID =     "receiverID";
    public static final String AGREEMENTID=     "agreementID";
    public static final String CREATED    =     "created";
    public static final String LASTMODIFIED =   "lastModified";
    public static final String CONTROLNUMBER =  "controlNumber";
    public static final String STATUS    =      "status";
    public static final String EXPORTSERVICE =  "exportService";
    public static final String INITSERVICE =    "initService";
    public static final String DATASCHEMA =     "dataSchema";
    public static final String DATASTATUS =     "dataStatus";
    public static final String TPADATA =        "tpaData";
    public static final String VERSION     =    "version";
    public static final String DESCRIPTION =    "description";
    public static final String SENDERNAME  =    "senderDisplayName";
    public static final String RECEIVERNAME=    "receiverDisplayName";
    public static final String SENDERCORPNAME   = "senderCorpName";
    public static final String RECEIVERCORPNAME = "receiverCorpName";
    public static final String SENDERORGUNITNAME = "senderOrgUnitName";
    public static final String RECEIVERORGUNITNAME = "receiverOrgUnitName";
    public static final String VALIDATIONSERVICE = "validationService";

    /**
     * Values this class defines for the status field; TPASchema makes proposed the value of a new
     * TPA.
     */
    public static final String STATUS_PROPOSED = "proposed";
    public static final String STATUS_AGREED = "agreed";
    public static final String STATUS_DISABLED = "disabled";

    /**
     * Values for dataStatus; a new TPA starts as immutable.
     */
    public static final String DATASTATUS_MUTABLE = "mutable";
    public static final String DATASTATUS_IMMUTABLE = "immutable";

    public static final String PARTNER_UNKNOWN = "Unknown";
    /**
     * Default sender and receiver ID in TPASchema, so a new TPA carries this value until real
     * partner IDs are set.
     */
    public static final String PARTNERID_UNKNOWN = "000000000000000000000000";

    /** field index values */
    private final int TPAID_IDX =         nextID();
    /**
     * Each nextID() call hands out the slot index for one field; instance initializers run top to
     * bottom after the superclass constructor, and these declarations follow the same order as the
     * rows of TPASchema.
     */
    private final int SENDERID_IDX =      nextID();
    private final int RECEIVERID_IDX =    nextID();
    private final int AGREEMENTID_IDX =   nextID();
    private final int CREATED_IDX =       nextID();
    private final int LASTMODIFIED_IDX =  nextID();
    private final int CONTROLNUMBER_IDX = nextID();
    private final int STATUS_IDX =        nextID();
    private final int EXPORTSERVICE_IDX = nextID();
    private final int INITSERVICE_IDX =   nextID();
    private final int DATASCHEMA_IDX =    nextID();
    private final int DATASTATUS_IDX =    nextID();
    private final int TPADATA_IDX  =      nextID();
    private final int VERSION_IDX     =   nextID();
    private final int DESCRIPTION_IDX =   nextID();
    private final int SENDERNAME_IDX =    nextID();
    private final int RECEIVERNAME_IDX =   nextID();
    private final int SENDERCORPNAME_IDX =   nextID();
    private final int RECEIVERCORPNAME_IDX =   nextID();
    private final int SENDERORGUNITNAME_IDX =   nextID();
    private final int RECEIVERORGUNITNAME_IDX =   nextID();
    private final int VALIDATIONSERVICE_IDX =   nextID();
    /**
     * Platform line separator, placed between the entries of the text built by this class.
     */
    private static String newline = java.lang.System.getProperty("line.separator");
    /**
     * Four-space indent unit; getFormatedISMemData repeats it once per nesting level, and the log
     * messages put it before each detail line.
     */
    private static String alignmentString = "    ";

    /**
     * Builds a new array on each call, one {name, default} row per field. Because the array is
     * rebuilt, every TPA gets its own empty tpaData from IDataFactory.create() instead of sharing
     * one default instance, and version defaults to the running TNBuild version.
     */
    public static Object[][] TPASchema() {
        return new Object[][] {
            {TPAID,                null},
            {SENDERID,             PARTNERID_UNKNOWN},
            {RECEIVERID,           PARTNERID_UNKNOWN},
            // null allowed
            {AGREEMENTID,          null},
            {CREATED,              null},
            {LASTMODIFIED,         null},
            {CONTROLNUMBER,        "0"},  // initial value 0
            {STATUS,               STATUS_PROPOSED},
            {EXPORTSERVICE,        null},
            {INITSERVICE,          null},
            {DATASCHEMA,           null},
            {DATASTATUS,           DATASTATUS_IMMUTABLE},
            {TPADATA,              IDataFactory.create() },
            {VERSION,              TNBuild.getVersion() },
            {DESCRIPTION,          null},
            {SENDERNAME,           null},
            {RECEIVERNAME,         null},
            {SENDERCORPNAME,       null},
            {RECEIVERCORPNAME,     null},
            {SENDERORGUNITNAME,    null},
            {RECEIVERORGUNITNAME,  null},
            // null allowed
            {VALIDATIONSERVICE,    null},                        
        };
    }

    /**
     * Creates a TPA whose slots hold the TPASchema defaults: status proposed, control number "0",
     * data status immutable, an empty tpaData and placeholder partner IDs.
     */
    public TPA() {
        super(TPASchema());
    }

    protected TPA(Object[][] subSchema) {
        // merges the subclass schema into the TPA schema
        super(merge(TPASchema(), subSchema));
    }

    /**
     * Factory returning a default TPA typed as IData, for callers that work only with IData.
     */
    public static IData create() {
        return (IData) new TPA();
    }

    // accessors

    public String getTPAID() {
        return (String) get(TPAID_IDX);
    }

    public String getSenderID() {
        return (String) get(SENDERID_IDX);
    }

    public String getReceiverID() {
        return (String) get(RECEIVERID_IDX);
    }

    public String getAgreementID() {
        return (String) get(AGREEMENTID_IDX);
    }

    public String getCreated() {
        return (String) get(CREATED_IDX);
    }

    public String getLastModified() {
        return (String) get(LASTMODIFIED_IDX);
    }

    /**
     * Stored as a String; getControlNumberInt gives the numeric form.
     */
    public String getControlNumber()
      {  return (String)get (CONTROLNUMBER_IDX);
      }

    public String getStatus()
      {  return (String)get (STATUS_IDX);
      }

    public String getExportService()
      {  return (String)get (EXPORTSERVICE_IDX);
      }

    public String getInitService()
      {  return (String)get (INITSERVICE_IDX);
      }
    
    public String getDataSchema() {
        return (String)get (DATASCHEMA_IDX);
    }

    public String getDataStatus() {
        return (String)get (DATASTATUS_IDX);
    }

    public IData getTPAData() {
        return (IData)get (TPADATA_IDX);
    }

    public String getVersion()
      {  return (String)get (VERSION_IDX);
      }

    public String getDescription(){
        return (String)get(DESCRIPTION_IDX);
      }

    public String getSenderDisplayName()
      {
        return (String)get (SENDERNAME_IDX);
      }

    public String getReceiverDisplayName()
      {
        return (String)get (RECEIVERNAME_IDX);
      }
    
    public String getSenderCorpName()
    {
        return (String)get (SENDERCORPNAME_IDX);
    }

    public String getReceiverCorpName()
    {
        return (String)get (RECEIVERCORPNAME_IDX);
    }
    
    public String getSenderOrgUnitName()
    {
        return (String)get (SENDERORGUNITNAME_IDX);
    }

    public String getReceiverOrgUnitName()
    {
        return (String)get (RECEIVERORGUNITNAME_IDX);
    }

    public String getValidationService(){
        return (String)get(VALIDATIONSERVICE);
    }
    
    // returns -1 when the control number is not converted to int
    public int getControlNumberInt() {
        // Integer.parseInt throws for a null, empty, non-numeric or out-of-int-range value, and
        // every such exception maps to -1. So "57" gives 57, while "abc" or null gives -1; a
        // stored "-1" also gives -1 and cannot be told apart from a failure.
        int num = -1;
        try {
            num = Integer.parseInt(getControlNumber());
        } catch (Exception e) {
            num = -1;
        }
        return num;

    }

    // modifiers

    public void setTPAID (String tpaID) {
        set (TPAID_IDX, tpaID);
    }

    public void setSenderID (String senderID) {
        set (SENDERID_IDX, senderID);
    }

    public void setReceiverID (String receiverID) {
        set (RECEIVERID_IDX, receiverID);
    }

    public void setAgreementID (String agreementID) {
        set (AGREEMENTID_IDX, agreementID);
    }

    public void setCreated (String created) {
        set (CREATED_IDX, created);
    }

    public void setLastModified (String lastModified) {
        set (LASTMODIFIED_IDX, lastModified);
    }

    /**
     * No check is made that the value is numeric; getControlNumberInt reports -1 for one that is
     * not.
     */
    public void setControlNumber (String controlNumber)
      {  set (CONTROLNUMBER_IDX, controlNumber);
      }

    /**
     * Any string is accepted here; the STATUS_ constants list the values the class itself defines.
     */
    public void setStatus (String status)
      {  set (STATUS_IDX, status);
      }

    public void setExportService (String exportService)
      {  set (EXPORTSERVICE_IDX, exportService);
      }

    public void setInitService(String initService) 
      {  set (INITSERVICE_IDX, initService);
      }

    public void setDataSchema(String dataSchema) {
        set (DATASCHEMA_IDX, dataSchema);
    }

    public void setDataStatus(String dataStatus) {
        set (DATASTATUS_IDX, dataStatus);
    }

    public void setTPAData(IData tpaData) {
        set (TPADATA_IDX, tpaData);
    }

    public void setVersion(String version)
      {  set (VERSION_IDX, version);
      }

    public void setDescription(String description){
        set(DESCRIPTION_IDX, description);
    }

    public void setSenderDisplayName(String displayName){
        set(SENDERNAME_IDX, displayName);
    }

    public void setReceiverDisplayName(String displayName){
        set(RECEIVERNAME_IDX, displayName);
    }
    
    public void setSenderCorpName(String CorpName){
        set(SENDERCORPNAME_IDX, CorpName);
    }

    public void setReceiverCorpName(String CorpName){
        set(RECEIVERCORPNAME_IDX, CorpName);
    }
    
    public void setSenderOrgUnitName(String orgUnitName){
        set(SENDERORGUNITNAME_IDX, orgUnitName);
    }

    public void setReceiverOrgUnitName(String orgUnitName){
        set(RECEIVERORGUNITNAME_IDX, orgUnitName);
    }

    public void setValidationService(String validationService){
        set(VALIDATIONSERVICE, validationService);
    }

    /**
      * sets the sender display name using corresponding partner ID
     */
    public void setSenderDisplayNameFromID(String senderID) {
      // A null ID leaves the display name untouched. A ProfileStoreException or a null summary
      // also leaves it untouched, so this method never clears a name that was already set.
      if (senderID != null) {
        ProfileSummary profileSummary = null;
        try {
          profileSummary = ProfileStore.getProfileSummary(senderID);
        } catch (ProfileStoreException ex) {
          // do nothing, let profileSummary stay null.
        }

        if (profileSummary != null) {
          setSenderDisplayName(profileSummary.getDisplayName());
        }
      }
    }

    /**
      * sets the receiver display name using corresponding partner ID
     */
    public void setReceiverDisplayNameFromID(String receiverID) {
      // Same rules as setSenderDisplayNameFromID, applied to the receiver display name.
      if (receiverID != null) {
        ProfileSummary profileSummary = null;
        try {
          profileSummary = ProfileStore.getProfileSummary(receiverID);
        } catch (ProfileStoreException ex) {
          // do nothing, let profileSummary stay null.
        }

        if (profileSummary != null) {
          setReceiverDisplayName(profileSummary.getDisplayName());
        }
      }
    }

    public String toString()
      {
        // Dumps the fields one per line, wrapped in <<< and >>>, leaving out the partner display,
        // corporation and org-unit names; tpaData is appended through its own toString.
        StringBuffer sb =  new StringBuffer();
        sb.append (newline + "<<<TPA ID = ").append (getTPAID());
        sb.append (", "+ newline + "Sender ID = ").append (getSenderID());
        sb.append (", "+ newline + "Receiver ID = ").append (getReceiverID());
        sb.append (", "+ newline + "Agreement ID = ").append (getAgreementID());
        sb.append (", "+ newline + "Created Time = ").append (getCreated());
        sb.append (", "+ newline + "Last Modified Time = ").append (getLastModified());
        sb.append (", "+ newline + "Control Number = ").append (getControlNumber());
        sb.append (", "+ newline + "Status = ").append (getStatus());
        sb.append (", "+ newline + "Export Service = ").append (getExportService());
        sb.append (", "+ newline + "Initialization Service = ").append(getInitService());
        sb.append (", "+ newline + "Schema = ").append(getDataSchema());
        sb.append (", "+ newline + "Status = ").append(getDataStatus());
        sb.append (", "+ newline + "TPA Data = ").append(getTPAData());
        sb.append (", "+ newline + "Version = ").append (getVersion());
        sb.append (", "+ newline + "Description = ").append(getDescription());
        sb.append (", "+ newline + "ValidationService = ").append(getValidationService());
        sb.append (">>>");
        return sb.toString();
      }

    public String toLogAsString()
        {
          // Same text as toString minus the TPA Data line, so text built from it carries no
          // business data.
          StringBuffer sb =  new StringBuffer();
          sb.append (newline + "<<<TPA ID = ").append (getTPAID());
          sb.append (", "+ newline + "Sender ID = ").append (getSenderID());
          sb.append (", "+ newline + "Receiver ID = ").append (getReceiverID());
          sb.append (", "+ newline + "Agreement ID = ").append (getAgreementID());
          sb.append (", "+ newline + "Created Time = ").append (getCreated());
          sb.append (", "+ newline + "Last Modified Time = ").append (getLastModified());
          sb.append (", "+ newline + "Control Number = ").append (getControlNumber());
          sb.append (", "+ newline + "Status = ").append (getStatus());
          sb.append (", "+ newline + "Export Service = ").append (getExportService());
          sb.append (", "+ newline + "Initialization Service = ").append(getInitService());
          sb.append (", "+ newline + "Schema = ").append(getDataSchema());
          sb.append (", "+ newline + "Status = ").append(getDataStatus());
          sb.append (", "+ newline + "Version = ").append (getVersion());
          sb.append (", "+ newline + "Description = ").append(getDescription());
          sb.append (", "+ newline + "ValidationService = ").append(getValidationService());
          sb.append (">>>");
          return sb.toString();
        }

    /**
     * Method like toString(), but built from the localized client log messages.
     *
     * @return String that contains the formatted log message
     */
    public String toMwSString() {
  	   	
      // A single Date supplies the header's formatted time. The header reads the current user's
      // name from InvokeState without a null check, so this method expects to run with a current
      // user set.
      Date currentDate = new Date();
    	  
      StringBuffer buff =
        new StringBuffer(SystemLog2.clientFormat(2, 5004, getTimeFormat().format(currentDate),
        		getTimeFormat().format(currentDate), 
        		InvokeState.getCurrentUser().getName())
        		+ newline);

      // Each detail line is indented with two tabs plus alignmentString. The display names the
      // schema leaves null until they are set, for example by setSenderDisplayNameFromID or
      // logTPAUpdate.
      buff.append(newline + "\t\t" + alignmentString + SystemLog2.clientFormat(2, 5005, getSenderDisplayName()));
      buff.append(newline + "\t\t" + alignmentString + SystemLog2.clientFormat(2, 5006, getReceiverDisplayName()));
      buff.append(newline + "\t\t" + alignmentString + SystemLog2.clientFormat(2, 5007, getAgreementID()));
      buff.append(newline + "\t\t" + alignmentString + SystemLog2.clientFormat(2, 5015, getControlNumber()));
      buff.append(newline + "\t\t" + alignmentString + SystemLog2.clientFormat(2, 5016, getDataStatus()));
      buff.append(newline + "\t\t" + alignmentString + SystemLog2.clientFormat(2, 5017, getExportService()));
      buff.append(newline + "\t\t" + alignmentString + SystemLog2.clientFormat(2, 5018,  getInitService()));
      buff.append(newline + "\t\t" + alignmentString + SystemLog2.clientFormat(2, 5019, getDataSchema()));
      buff.append(newline + "\t\t" + alignmentString + SystemLog2.clientFormat(2, 5020, getDescription()));
      buff.append(newline + "\t\t" + alignmentString + SystemLog2.clientFormat(2, 5039, getValidationService()));
      if(this.getTPAData() != null){
          // The tpaData line is added only when tpaData is not null; its nested content is
          // rendered by pipelineDataToString starting at level 0.
          buff.append(newline + "\t\t" + alignmentString +  SystemLog2.clientFormat(2, 5035, pipelineDataToString(this.getTPAData(), 0)));
      }
      return buff.toString();
    }

    /**
     * Method to format an IData structure into a String for display
     * purposes.
     *
     * @param idata  IData object to format.
     * @param i      nesting level used for indentation.
     *
     * @return  String formatted for readibility, or null if idata is null.
     */
    public String pipelineDataToString(IData idata, int i) {

      String newline = System.getProperty("line.separator");

      IData pipelineData = idata;
      String pipelineDataStr = null;
      
      // A null idata skips everything, and the method returns null.
      if(pipelineData != null){
    		  StringBuffer buff = new StringBuffer();
        	  IDataCursor cur = pipelineData.getCursor();
		      // Walks the entries in order. Nested IData recurse one level deeper, Strings are
		      // used as they are, and any other value, arrays included, prints as the text null.
		      while(cur.next()){
		        String key = cur.getKey();
		        Object obj = cur.getValue();
		        String value = null;
		        if(obj instanceof IData){
		          value = pipelineDataToString((IData)obj, i+1);
		        }else if(obj instanceof String){
		            value = (String) cur.getValue();
		        }else {value = "null";}
		        buff.append(newline);
		        // The indent is i+1 tabs plus four more: at i=0 a top-level key gets five tabs,
		        // and its nested entries get six.
		        for(int k =0; k < (i+1); k++ ){
		          buff.append("\t");
		        }
		        buff.append("\t\t\t\t" + key + " : " + value + newline);
		      }
		      pipelineDataStr = buff.toString();
		      // Releases the cursor after the walk.
		      cur.destroy();
      }
     
      return pipelineDataStr;
    }

   public Object clone ()
   {
      // Starts from a TPA holding schema defaults, so any field not copied below keeps its
      // default; the display, corporation and org-unit names are not copied and stay null in the
      // clone.
      TPA clone = new TPA();

      clone.set (TPAID_IDX, (String)get (TPAID_IDX));

      // Java String cloning is unnecessary as Strings are immutable and
      // therefore cannot change.
      clone.set (SENDERID_IDX, (String)get (SENDERID_IDX));
      clone.set (RECEIVERID_IDX, (String)get (RECEIVERID_IDX));
      clone.set (AGREEMENTID_IDX, (String)get (AGREEMENTID_IDX));
      clone.set (CREATED_IDX, (String)get (CREATED_IDX));
      clone.set (LASTMODIFIED_IDX, (String)get (LASTMODIFIED_IDX));
      // From here on a null source value is skipped instead of copied, so the clone keeps the
      // default. A null status becomes proposed, a null control number "0", a null dataStatus
      // immutable, and a null version the build version.
      String s;
      s = (String)get (CONTROLNUMBER_IDX);
      if (s != null)
         clone.set (CONTROLNUMBER_IDX, s);
      s = (String)get (STATUS_IDX);
      if (s != null)
         clone.set (STATUS_IDX, s);
      s = (String)get (EXPORTSERVICE_IDX);
      if (s != null)
         clone.set (EXPORTSERVICE_IDX, s);
      s = (String)get (INITSERVICE_IDX);
      if (s != null)
         clone.set (INITSERVICE_IDX, s);
      s = (String)get (DATASCHEMA_IDX);
      if (s != null)
         clone.set (DATASCHEMA_IDX, s);
      s = (String)get (DATASTATUS_IDX);
      if (s != null)
         clone.set (DATASTATUS_IDX, s);
      try {
        // tpaData is the only mutable value, so it is deep-cloned and the clone's data can change
        // without touching this TPA. The checked IOException is rethrown unchecked because clone
        // declares none.
        clone.set (TPADATA_IDX, IDataUtil.deepClone((IData)get (TPADATA_IDX)));
      } catch (IOException e) {
          throw new UndeclaredThrowableException(e);          
      }
   
      
      s = (String)get (VERSION_IDX);
      if (s != null)
          clone.set (VERSION_IDX, s);
      s = (String)get (DESCRIPTION_IDX);
      if (s != null)
          clone.set (DESCRIPTION_IDX, s);
      s = (String)get (VALIDATIONSERVICE_IDX);
      if (s != null)
          clone.set (VALIDATIONSERVICE_IDX, s);
       return clone;
   }

   /**
    * Package-private; clears the listed slots to null, tpaData included, while the corporation and
    * org-unit name slots keep their values.
    */
   void setNull() {
      Object s = null;

      set (TPAID_IDX, s);
      set (SENDERID_IDX, s);
      set (RECEIVERID_IDX, s);
      set (AGREEMENTID_IDX, s);
      set (CREATED_IDX, s);
      set (LASTMODIFIED_IDX, s);
      set (CONTROLNUMBER_IDX, s);
      set (STATUS_IDX, s);
      set (EXPORTSERVICE_IDX, s);
      set (INITSERVICE_IDX, s);
      set (DATASCHEMA_IDX, s);
      set (DATASTATUS_IDX, s);
      set(TPADATA_IDX, s);
      set (VERSION_IDX, s);
      set (DESCRIPTION_IDX, s);
      set (SENDERNAME_IDX, s);
      set (RECEIVERNAME_IDX, s);
      set (VALIDATIONSERVICE_IDX, s);
   }

   /**
    * method to log the audit trail of TPA updates
    */
   public final static void logTPAUpdate(TPA oldTpa, TPA newTpa, String tpaType) {
       // Any exception in the body, whether from a profile lookup, message formatting or the
       // database write, is caught at the end and passed to SystemLog2.log(8, e), and nothing more
       // is written.
       try {

           // Side effect: both TPAs passed in get their sender and receiver display, corporation
           // and org-unit names overwritten from ProfileStore before the comparison, and callers
           // see these values afterwards.
           Profile profile = ProfileStore.getProfile(oldTpa.getSenderID());
           oldTpa.setSenderDisplayName(profile.getDisplayName());
           oldTpa.setSenderCorpName(profile.getCorporation().getCorporationName());
           oldTpa.setSenderOrgUnitName(profile.getCorporation().getOrgUnitName());

           profile = ProfileStore.getProfile(oldTpa.getReceiverID());
           oldTpa.setReceiverDisplayName(profile.getDisplayName());
           oldTpa.setReceiverCorpName(profile.getCorporation().getCorporationName());
           oldTpa.setReceiverOrgUnitName(profile.getCorporation().getOrgUnitName());

           profile = ProfileStore.getProfile(newTpa.getSenderID());
           newTpa.setSenderDisplayName(profile.getDisplayName());
           newTpa.setSenderCorpName(profile.getCorporation().getCorporationName());
           newTpa.setSenderOrgUnitName(profile.getCorporation().getOrgUnitName());

           profile = ProfileStore.getProfile(newTpa.getReceiverID());
           newTpa.setReceiverDisplayName(profile.getDisplayName());
           newTpa.setReceiverCorpName(profile.getCorporation().getCorporationName());
           newTpa.setReceiverOrgUnitName(profile.getCorporation().getOrgUnitName());
           
           // Passed with tpaType to every ActivityLogEntry written below; the detail text built
           // next goes in beside it.
           String message = SystemLog2.clientFormat(2, 5003);

           Date currentDate = new Date();
           StringBuffer stringBuffer = null;
           // The header depends on whether a current user is set: with one, the user's name joins
           // the date and time; without one, only the date and time appear.
           if (InvokeState.getCurrentUser() != null) {
        	   stringBuffer =
                       new StringBuffer(SystemLog2.clientFormat(2, 5010, 
		    		   													getDateFormat().format(currentDate),
                                           							getTimeFormat().format(currentDate), 
											   	 					InvokeState.getCurrentUser().getName())
											   	 					).append(newline);
           }
           else {
        	   stringBuffer =
                       new StringBuffer(SystemLog2.clientFormat(2, 5043, 
		    		   													getDateFormat().format(currentDate),
                                           							getTimeFormat().format(currentDate))
											   	 					).append(newline);        	   
           }

           
           // Partner and agreement lines are taken from oldTpa.
           stringBuffer.append(newline + alignmentString + SystemLog2.clientFormat(2, 5005, oldTpa.getSenderDisplayName()));
           stringBuffer.append(newline + alignmentString + SystemLog2.clientFormat(2, 5006, oldTpa.getReceiverDisplayName()));
           stringBuffer.append(newline + alignmentString + SystemLog2.clientFormat(2, 5007, oldTpa.getAgreementID()));
           // Blank line separating the partner block from the change sections.
           stringBuffer.append(newline);

           // Each section buffer starts with its own heading, and the added and deleted ones also
           // start with a line break. Later checks compare each buffer with that starting text to
           // tell whether anything was appended.
           StringBuffer valueChangedBuff = new StringBuffer(SystemLog2.clientFormat(2, 5027));
           StringBuffer valueAddedBuff = new StringBuffer(newline + SystemLog2.clientFormat(2, 5028));
           StringBuffer valueDeletedBuff = new StringBuffer(newline + SystemLog2.clientFormat(2, 5029));

           // Both cursors run over the TPA records themselves, so the keys are field names such as
           // status or controlNumber.
           IDataCursor oldTPACursor = oldTpa.getCursor();
           IDataCursor newTPACursor = newTpa.getCursor();
           // first() covers the first field and the while loop below covers the rest; for each new
           // field the old cursor is moved to the same key with first(key).
           if (newTPACursor.first()) {
               String key = newTPACursor.getKey();
               Object newValue = newTPACursor.getValue();
               Object oldValue = null;
               if (oldTPACursor.first(key)) {
                   oldValue = oldTPACursor.getValue();
               }
               //tpaData is audited separately; lastModified and the display names are skipped
               if (!TPA.TPADATA.equals(key) && !TPA.LASTMODIFIED.equals(key)
               	&& !TPA.SENDERNAME.equals(key) && !TPA.RECEIVERNAME.equals(key)) { 	
                   // Corporation and org-unit names are compared here, but both TPAs got them from
                   // ProfileStore above, so they differ only when a partner ID changed. Example:
                   // status proposed in old and agreed in new adds one changed line holding the
                   // key, the old value and the new value.
                   if (isTPAAttributeChanged(oldValue, newValue)) {
                       valueChangedBuff.append(newline + SystemLog2.clientFormat(2, 5011, key, oldValue, newValue));
                   }
               }
           }

           // Same test as above for each remaining field.
           while (newTPACursor.next()) {
               String key = newTPACursor.getKey();
               Object newValue = newTPACursor.getValue();
               Object oldValue = null;
               if (oldTPACursor.first(key)) {
                   oldValue = oldTPACursor.getValue();
               }
               //tpaData is audited separately; lastModified and the display names are skipped
               if (!TPA.TPADATA.equals(key) && !TPA.LASTMODIFIED.equals(key)
               	&& !TPA.SENDERNAME.equals(key) && !TPA.RECEIVERNAME.equals(key)) { 	
	               if (isTPAAttributeChanged(oldValue, newValue)) {
	                   valueChangedBuff.append(newline + SystemLog2.clientFormat(2, 5011, key, oldValue, newValue));
	               }
               }
           }

           IData oldTPAData = oldTpa.getTPAData();
           IData newTPAData = newTpa.getTPAData();
           // Compares the business data into the same three buffers.
           getMessageForTPADataUpdate(oldTPAData, newTPAData, valueChangedBuff, valueAddedBuff, valueDeletedBuff);

           // A section is added only when it grew past its heading, so an update with no changes
           // logs just the header and partner lines.
           if (!SystemLog2.clientFormat(2, 5027).equals(valueChangedBuff.toString())) {
               stringBuffer.append(newline + valueChangedBuff);
           }
           if (!(newline + SystemLog2.clientFormat(2, 5028)).equals(valueAddedBuff.toString())) {
               stringBuffer.append(newline + valueAddedBuff);
           }
           if (!(newline + SystemLog2.clientFormat(2, 5029)).equals(valueDeletedBuff.toString())) {
               stringBuffer.append(newline + valueDeletedBuff);
           }

           // Size limit of the activity log full-message column, used to decide whether the text
           // must be split.
           int activityFullMessageColSize = SQLLimits.getLimit("ActivityLog.FullMessage");
       	
	       	String fullMessageString = stringBuffer.toString();
	       	stringBuffer = null;
	       	
	        // split messages that exceed the column size into several entries
	        if(fullMessageString.length() > activityFullMessageColSize) {
	        	String tempString = "";
	            int count = 0;
	            // Example with a limit of 4000 and a 9000-character message: the first pass takes
	            // up to 3910 characters, trimmed back to the last line break inside them, logs
	            // that part and keeps the rest. The pass repeats while the rest is longer than
	            // 4000, and whatever remains is logged last. The 90 characters held back leave
	            // room for the marker text added to each part.
	            while (fullMessageString.length() > activityFullMessageColSize) {
	            	tempString = fullMessageString.substring(0, activityFullMessageColSize-90);
	            	// A cutIndex of 0 or -1 keeps the full slice, so a part with no line break is
	            	// cut mid-line.
	            	int cutIndex = tempString.lastIndexOf(newline);
	            	if (cutIndex > 0) {
	            		tempString = tempString.substring(0, cutIndex);
	            	}
	            	// Drops exactly the characters just logged; the line break at the cut stays at
	            	// the start of the remainder.
	            	fullMessageString = fullMessageString.substring(tempString.length(), fullMessageString.length());
	            	
	            	// The first part gets only a trailing marker, the middle parts get a leading
	            	// and a trailing marker, and the last part, below, gets only the leading one.
	            	if(count == 0) {
	            		tempString = tempString + newline + SystemLog2.clientFormat(2, 5026);
	            	}
	            	else {
	            		tempString =  SystemLog2.clientFormat(2, 5025) + tempString + newline + SystemLog2.clientFormat(2, 5026);
	            	}

	            	// Each part becomes its own ActivityLogEntry with the same tpaType and
	            	// message, written through SystemLog2.dbLog.
	            	ActivityLogEntry a = new ActivityLogEntry(2,
	            			tpaType, message, tempString);
	            	SystemLog2.dbLog( a );
	            	count++;
	            	// short pause between the split entries
	            	try {
						// Waits 10 ms between writes; an interrupt only prints its stack trace,
						// and the loop carries on.
						Thread.sleep(10);
					} catch (InterruptedException e) {						
						e.printStackTrace();
					}
	            }
	            
	            // The remainder is within the column size here; it gets the leading marker and a
	            // line break.
	            tempString = SystemLog2.clientFormat(2, 5025) + newline + fullMessageString;
	            ActivityLogEntry a = new ActivityLogEntry( 2,
	            		tpaType, message, tempString);
	            SystemLog2.dbLog( a );
	        }
	        else {
	            // A message within the limit goes out as a single entry.
	            ActivityLogEntry a = new ActivityLogEntry( 2,
	            		tpaType, message, fullMessageString);
	            SystemLog2.dbLog( a );
	        }
       } catch (Exception e) {
           SystemLog2.log(8, e);
       }
   }

    /**
     * Returns a new formatter on each call, so no SimpleDateFormat instance is shared between
     * callers or threads.
     */
    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }
    
    /**
     * Same for the time of day with milliseconds; hh is the 12-hour clock field.
     */
    public static SimpleDateFormat getTimeFormat() {
        return new SimpleDateFormat("hh:mm:ss:SSS");
    }

   /**
    * method to log the audit trail of TPA updates, the default log category is "TPA Usage and Settings"
    */
   public final static void logTPAUpdate(TPA oldTpa, TPA newTpa) {
       // Uses the fixed category string as tpaType.
       logTPAUpdate(oldTpa, newTpa, "TPA Usage and Settings");

   }

   /**
    * A private method used in logTPAUpdate( ) method to derive a formated audit trail for  TPA data updates
    */
   private static void getMessageForTPADataUpdate(IData oldTPAData, IData newTPAData, StringBuffer valueChangedBuff, 
                                                     StringBuffer valueAddedBuff, StringBuffer valueDeletedBuff) {
     // Everything runs inside a try whose catch discards any exception, so a null tpaData on
     // either side ends the comparison silently, keeping whatever was appended so far.
     try {
         String newline = java.lang.System.getProperty("line.separator");

         IDataCursor oldCursor = oldTPAData.getCursor();
         IDataCursor newCursor = newTPAData.getCursor();
         // Keys seen in the new data, used after the walk to find keys that exist only in the old
         // data.
         List<String> newCursorKeys = new ArrayList<String>();

         if (newCursor.first()) {
             String key = newCursor.getKey();
             newCursorKeys.add(key);
             Object newValue = newCursor.getValue();
             Object oldValue = null;
             if (oldCursor.first(key)) {
                 oldValue = oldCursor.getValue();
             }
             // Nested ISMemDataImpl maps go to getMessageForISMemDataUpdate with the key as their
             // path; other values go through isTPAAttributeChanged, so a plain key present only in
             // the new data is logged as changed from null, not as added.
             if (newValue instanceof ISMemDataImpl) {
                 getMessageForISMemDataUpdate(key, (ISMemDataImpl)oldValue, (ISMemDataImpl)newValue,
                                              valueChangedBuff, valueAddedBuff, valueDeletedBuff);
             } else if (isTPAAttributeChanged(oldValue, newValue)) {
                 valueChangedBuff.append(newline + SystemLog2.clientFormat(2, 5011, key, oldValue, newValue));
             }
         }

         while (newCursor.next()) {
             String key = newCursor.getKey();
             newCursorKeys.add(key);
             Object newValue = newCursor.getValue();
             Object oldValue = null;
             if (oldCursor.first(key)) {
                 oldValue = oldCursor.getValue();
             }
             if (newValue instanceof ISMemDataImpl) {
                 getMessageForISMemDataUpdate(key, (ISMemDataImpl)oldValue, (ISMemDataImpl)newValue, 
                                              valueChangedBuff, valueAddedBuff, valueDeletedBuff);
             } else if (isTPAAttributeChanged(oldValue, newValue)) {
                 valueChangedBuff.append(newline + SystemLog2.clientFormat(2, 5011, key, oldValue, newValue));
             }
         }

         // A second pass over the old data reports keys that no longer exist. Only nested
         // ISMemDataImpl values are reported there, so a removed plain value leaves no line.
         if (oldCursor.first()) {
             String key = oldCursor.getKey();
             if (!newCursorKeys.contains(key)) {
                 Object oldValue = oldCursor.getValue();
                 if (oldValue instanceof ISMemDataImpl) {
                   valueDeletedBuff.append(newline + SystemLog2.clientFormat(2, 5013, key, 
                                         getFormatedISMemData((ISMemDataImpl)oldValue, 1)));
                 }
             }
         }

         while (oldCursor.next()) {
             String key = oldCursor.getKey();
             if (!newCursorKeys.contains(key)) {
                 Object oldValue = oldCursor.getValue();
                 if (oldValue instanceof ISMemDataImpl) {
                     valueDeletedBuff.append(newline + SystemLog2.clientFormat(2, 5013, key, 
                                           getFormatedISMemData((ISMemDataImpl)oldValue, 1)));
                 }
             }
         }

     } catch (Exception objException) {}
   }

   /**
    * A private method used in getMessageForTPADataUpdate( ) method to derive a formated audit trail for  tpa data's IData updates
    */
   private static void getMessageForISMemDataUpdate(String parentKey, ISMemDataImpl oldMemData, ISMemDataImpl newMemData,
                                                      StringBuffer valueChangedBuff, StringBuffer valueAddedBuff,
                                                      StringBuffer valueDeletedBuff) {
       // Paths are built as parent.child, and array elements as parent.child[i], so a change deep
       // in the tree is logged under its full dotted path.
       try {
           // Both sides missing means there is nothing to report.
           if (oldMemData == null && newMemData == null) {
               return;
           }
           String newline = java.lang.System.getProperty("line.separator");

           // A map that is wholly new is logged once as added, formatted by getFormatedISMemData
           // from level 1, instead of key by key.
           if (oldMemData == null) {
               valueAddedBuff.append(newline + SystemLog2.clientFormat(2, 5012, "'" + parentKey + "'", getFormatedISMemData(newMemData, 1)));
               return;
           }
           // A map that is wholly gone is logged once as deleted.
           if (newMemData == null) {
               valueDeletedBuff.append(newline + SystemLog2.clientFormat(2, 5013, parentKey, getFormatedISMemData(oldMemData, 1)));
               return;
           }
           IDataCursor oldCursor = oldMemData.getCursor();
           IDataCursor newCursor = newMemData.getCursor();
           List<String> newMemDatakeyList = new ArrayList<String>();

           // The first entry is handled here without the IData[] branch that the loop below has.
           if (newCursor.first()) {
               String key = newCursor.getKey();
               newMemDatakeyList.add(key);
               Object newValue = newCursor.getValue();
               Object oldValue = null;
               if (oldCursor.first(key)) {
                   oldValue = oldCursor.getValue();
               }
               if (newValue instanceof ISMemDataImpl) {
                   getMessageForISMemDataUpdate(parentKey + "." + key, (ISMemDataImpl)oldValue, (ISMemDataImpl)newValue, 
                                                valueChangedBuff, valueAddedBuff, valueDeletedBuff);
               } else if (isTPAAttributeChanged(oldValue, newValue)) {
                   valueChangedBuff.append(newline + parentKey + "." + SystemLog2.clientFormat(2, 5011, key, oldValue, newValue));
               }
           }
           while (newCursor.next()) {
               String key = newCursor.getKey();
               Object newValue = newCursor.getValue();
               newMemDatakeyList.add(key);
               Object oldValue = null;
               if (oldCursor.first(key)) {
                   oldValue = oldCursor.getValue();
               }
               // Nested maps recurse; when the old value is absent or is not a map, the recursion
               // gets null and logs the new map as added.
               if (newValue instanceof ISMemDataImpl) {
                   if (oldValue instanceof ISMemDataImpl) {
                       getMessageForISMemDataUpdate(parentKey + "." + key, (ISMemDataImpl)oldValue, (ISMemDataImpl)newValue, 
                                                    valueChangedBuff, valueAddedBuff, valueDeletedBuff);
                   }
                   else {
                     getMessageForISMemDataUpdate(parentKey + "." + key, null, (ISMemDataImpl)newValue, 
                                                  valueChangedBuff, valueAddedBuff, valueDeletedBuff);
                   }
               } 
               //IData[] values: report added/removed entries or compare entry by entry
               else if(newValue instanceof IData[]) {
                   // oldValue must be null or an IData[] here; any other type makes the cast
                   // throw, and the outer catch ends the comparison.
                   IData[] newValueArray = (IData[]) newValue;
                   IData[] oldValueArray = (IData[]) oldValue;
                   
                  // Old array missing: every new entry counts as added. An array of one picks one
                  // message, and any other count picks the other.
                  if(oldValueArray == null) {
                      int noOfNewEnties = newValueArray.length;                      
                 	  if(noOfNewEnties == 1) {
                 		 valueAddedBuff.append(newline + SystemLog2.clientFormat(2, 5023,
                                                                                         noOfNewEnties, "'" + parentKey + "." + key + "[]'"));
                 	  }
                 	  else {
                         	valueAddedBuff.append(newline +  SystemLog2.clientFormat(2, 5024,
                                                                                       	                         noOfNewEnties, "'" + parentKey + "." + key + "[]'"));
                          	        
                 	  }
                 	  continue;
                  }                  
                  else if(newValueArray.length > oldValueArray.length) {
                      int noOfNewEnties = newValueArray.length - oldValueArray.length;  
                 	  if(noOfNewEnties == 1) {
                 		  valueAddedBuff.append(newline + SystemLog2.clientFormat(2, 5023,
                                                                                          noOfNewEnties, "'" + parentKey + "." + key + "[]'"));
                 	  }
                 	  else {
                          valueAddedBuff.append(newline + SystemLog2.clientFormat(2, 5024,
                                                                                          noOfNewEnties, "'" + parentKey + "." + key + "[]'"));
                         	         
                 	  }
                 	  continue;
                  }
                  else if(newValueArray.length < oldValueArray.length) {
                      int noOfNewEnties = oldValueArray.length - newValueArray.length;                           	   
                 	  if(noOfNewEnties == 1) {
                         valueDeletedBuff.append(newline + SystemLog2.clientFormat(2, 5021, 
                         	                                                    noOfNewEnties, "'" + parentKey + "." + key + "[]'"));
                 	  }
                 	  else {
                           valueDeletedBuff.append(newline + SystemLog2.clientFormat(2, 5022, 
                                                                                           noOfNewEnties, "'" + parentKey + "." + key + "[]'"));
                           	               
                 	  }
                 	  continue;
                  }
                 
                  // Equal lengths: entries are paired by index and compared recursively, each
                  // element cast to ISMemDataImpl, with the path ending in [i].
                  for(int i = 0; i < newValueArray.length; i++) {
                	  getMessageForISMemDataUpdate(parentKey + "." + key + "[" + i + "]", (ISMemDataImpl)oldValueArray[i], (ISMemDataImpl)newValueArray[i], 
 	                               						valueChangedBuff, valueAddedBuff, valueDeletedBuff);
                  }               	  
               }
               else if (isTPAAttributeChanged(oldValue, newValue)) {
                   // For plain values, the parent path is put before the formatted change line.
                   valueChangedBuff.append(newline + parentKey + "." + SystemLog2.clientFormat(2, 5011, key, oldValue, newValue));
               }
           }

           // Keys only in the old map: arrays are logged as deleted with their entry count, maps
           // are logged in full as deleted, and plain values leave no line.
           if (oldCursor.first()) {
               String key = oldCursor.getKey();
               if (!newMemDatakeyList.contains(key)) {
                   Object oldValue = oldCursor.getValue();
                 if(oldValue instanceof IData[]) {
               	     IData[] oldValueArray = (IData[]) oldValue;
               	     int noOfOldEnties = oldValueArray.length;                      	   
                	 if(noOfOldEnties == 1) {
                		 valueDeletedBuff.append(newline + SystemLog2.clientFormat(2, 5021,
                                                                                         noOfOldEnties, "'" + parentKey + "." + key + "[]'"));
                	 }
                	 else {
                         valueDeletedBuff.append(newline + SystemLog2.clientFormat(2, 5022,
                                                                                         noOfOldEnties, "'" + parentKey + "." + key + "[]'"));
                         	          
                	 }                  
                 }
                 else if (oldValue instanceof ISMemDataImpl) {
                   valueDeletedBuff.append(newline + parentKey + "." + SystemLog2.clientFormat(2, 5013, key, 
                                         getFormatedISMemData((ISMemDataImpl)oldValue, 1)));
                 }
               }
           }
           // Same handling as the first-entry block, for the rest of the old keys.
           while (oldCursor.next()) {
               String key = oldCursor.getKey();
               if (!newMemDatakeyList.contains(key)) {
                   Object oldValue = oldCursor.getValue();
                 if(oldValue instanceof IData[]) {
                	 IData[] oldValueArray = (IData[]) oldValue;
               	     int noOfOldEnties = oldValueArray.length;                      	   
                	 if(noOfOldEnties == 1) {
                         valueDeletedBuff.append(newline + SystemLog2.clientFormat(2, 5021,
                         		                                                 noOfOldEnties, "'" + parentKey + "." + key + "[]'"));
                	 }
                	 else {
                          valueDeletedBuff.append(newline + SystemLog2.clientFormat(2, 5022, 
                                                                                         noOfOldEnties, "'" + parentKey + "." + key + "[]'"));
                          	           
                	 }
                	 continue;
                 }                  
                 else if (oldValue instanceof ISMemDataImpl) {
                   valueDeletedBuff.append(newline + parentKey + "." + SystemLog2.clientFormat(2, 5013, key, 
                                         getFormatedISMemData((ISMemDataImpl)oldValue, 1)));
                 }
               }
           }
       } catch (Exception objException){}
   }

   /**
    * A private method used in getMessageForISMemDataUpdate( ) method to derive a formated audit trail for  tpa data's IData updates
    */
   private static String getFormatedISMemData(ISMemDataImpl data, int level) {
       // Returns null for a null map. Each level adds one alignmentString: at level 1, an entry a
       // with value x becomes a line break, four spaces and "a = x". A nested map is written right
       // after its key at level 2, with eight spaces.
       String newline = java.lang.System.getProperty("line.separator");
       if (data == null) {
           return null;
       }
       StringBuffer buff = new StringBuffer();
       String tab = "";

       IDataCursor cursor = null;

       try {
           cursor = data.getCursor();

           for (int i = 0; i < level; i++) {
               tab += alignmentString;
           }

           if (cursor.first()) {
               String key = cursor.getKey();
               Object value = cursor.getValue();
               if (value instanceof ISMemDataImpl) {
                   buff.append(newline + tab + key + getFormatedISMemData((ISMemDataImpl)value, level+1));
               }
               else {
                   buff.append(newline + tab + key + " = " + value);
               }
           }
           while (cursor.next()) {
               String key = cursor.getKey();
               Object value = cursor.getValue();
               if (value instanceof ISMemDataImpl) {
                   buff.append(newline + tab + key + getFormatedISMemData((ISMemDataImpl)value, level+1));
               }
               else {
                   buff.append(newline + tab + key + " = " + value);
               }
           }
       } finally {
           // The cursor is released even when formatting throws.
           if (cursor != null) {
               cursor.destroy();
           }
       }

       return buff.toString();
   }
 
   /**
    * A private method used in logTPAUpdate( ) method to derive if a TPA data field is changed 
    */ 
   private static boolean isTPAAttributeChanged(Object oldValue, Object newValue) {

       // Null on both sides is no change, and a null old value with any new value is a change.
       // Otherwise equals decides, so a non-null old value with a null new value also counts as
       // changed, while "a" against "a" does not.
       if (oldValue == null && newValue == null) {
           return false;
       } else if (oldValue == null) {
           return true;
       } else {
           return !(oldValue.equals(newValue));
       }
   }
}
