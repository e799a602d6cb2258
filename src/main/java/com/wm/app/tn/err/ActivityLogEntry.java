/*
 * Models one activity log record as a fixed-layout TNFixedData holding twelve named fields, most
 * of them strings and all initially null except the first three. activityLogEntrySchema supplies
 * the field names and defaults, and every getter and setter reaches its field by its position in
 * that schema. The entry type and timestamp are stored as text and converted on each access. The
 * constructors and the createError, createWarning and createMessage factories build an entry with
 * defaults and then overwrite its type, class and messages.
 */
package com.wm.app.tn.err;

import com.wm.app.tn.util.TNFixedData;
import com.wm.data.IData;

/**
* An entry in the ActivityLog
******************************************************************************/
public class ActivityLogEntry extends TNFixedData
{
    // ---( entry types )---
    public final static int TYPE_ERROR            =0;
    public final static int TYPE_WARNING          =1;
    public final static int TYPE_MESSAGE          =2;
    /**
     * Each name sits at the index equal to its type code, e.g. TYPE_WARNING = 1 gives
     * TYPE_NAMES[1] = "Warning", so a new type code needs its name at the matching position.
     */
    public final static String[] TYPE_NAMES = {"Error","Warning","Message"}; // must match above!
    
    // ---( entry classes )---
    public final static String CLASS_GENERAL         = "General";
    /**
     * CLASS_CONVADMIN and CLASS_CONVLOGIC hold the same text, so an entry's class cannot tell them
     * apart.
     */
    public final static String CLASS_CONVADMIN       = "Conversation";
    public final static String CLASS_CONVLOGIC       = "Conversation";
    public final static String CLASS_DELIVERY        = "Delivery";
    public final static String CLASS_ENVELOPE        = "Envelope";
    public final static String CLASS_SAVING          = "Saving";
    public final static String CLASS_RECOGNITION     = "Recognition";
    public final static String CLASS_PROCESSING      = "Processing";
    public final static String CLASS_VALIDATION      = "Validation";
    public final static String CLASS_VERIFICATION    = "Verification";
    public final static String CLASS_PROFEXCHANGE    = "Profile Exchange";
    public final static String CLASS_ROLEBASEDACCESS = "Role Based Access";
    public final static String CLASS_PARTNERADMINISTRATION = "Profile Administration";
    public final static String CLASS_COMMENTS        = "Comments";
    public final static String CLASS_POLLING         = "Polling";
    public final static String CLASS_TPASETTINGS     = "TPA Usage and Settings";
    
    public final static String CLASS_DOCTYPEADMINISTRATION  = "Document Type Administration";
    public final static String CLASS_PROCRULEADMINISTRATION = "Processing Rule Administration";
    public final static String CLASS_ONBOARDING             = "Partner Onboarding";
    
    public final static String CLASS_ASSETDEPLOYMENT        = "Asset Deployment";

    /**
    * Create an instance with default field values
    ************************************************************************/
    public ActivityLogEntry()
    {
        // A new schema is built for each instance, so the default timestamp is the moment this
        // entry is constructed.
        super( activityLogEntrySchema() );
    }
    
    /**
     * Subclasses pass extra name/default pairs, which the inherited merge combines with this
     * class's schema before it reaches TNFixedData.
     */
    protected ActivityLogEntry(final Object[][] subschema) 
    {
        super( merge(activityLogEntrySchema(),subschema) );
    }
    protected static Object[][] activityLogEntrySchema() 
    {
        // Row order fixes the index used by get and set, from EntryTimestamp at 0 to
        // RelatedProcRuleID at 11, so reordering rows changes what every accessor reads; the type
        // default is the string "2" (TYPE_MESSAGE).
        Object[][] schema = {
            { "EntryTimestamp",  new java.sql.Timestamp(System.currentTimeMillis()).toString() },
            { "EntryType",       Integer.toString(TYPE_MESSAGE) },
            { "EntryClass",      CLASS_GENERAL },
            { "BriefMessage",    null },
            { "FullMessage",     null },
            { "RelatedDocID",    null },
            { "RelatedPartnerID",null },
            { "RelatedInstanceID",null },
            { "RelatedStepID",   null },
            { "B2BUser",         null },
            
            { "RelatedDocTypeID", null },
            { "RelatedProcRuleID", null }
        };
        return schema;
    }
    
    /**
    * Instantiate an Entry with field values
    ************************************************************************/
    public ActivityLogEntry(final int    entryType,
                             final String entryClass,
                             final String briefMessage,
                             final String fullMessage)
    {
        // Calling this() first creates all twelve fields with defaults; only type, class and both
        // messages are then replaced, leaving the related IDs and user null.
        this();
        
        this.setEntryType(entryType);
        this.setEntryClass(entryClass);
        this.setBriefMessage(briefMessage);
        this.setFullMessage(fullMessage);
    }
    
    
    /**
    * Create an <code>Error</code> type Activity Log Entry
    ************************************************************************/
    public static ActivityLogEntry createError(final String briefMessage,
                                                final String fullMessage)
    {
        // Shortcut that files the error under CLASS_GENERAL.
        return createError(CLASS_GENERAL,briefMessage,fullMessage);
    }
    public static ActivityLogEntry createError(final String entryClass, 
                                                final String briefMessage,
                                                final String fullMessage)
    {
        return new ActivityLogEntry(TYPE_ERROR,
                                     entryClass,
                                     briefMessage,
                                     fullMessage);
    }
    /**
    * Create a <code>Warning</code> type Activity Log Entry
    ************************************************************************/
    public static ActivityLogEntry createWarning(final String entryClass,
                                                 final String briefMessage,
                                                 final String fullMessage)
    {
        return new ActivityLogEntry(TYPE_WARNING,
                                     entryClass,
                                     briefMessage,
                                     fullMessage);
    }
    /**
    * Create a <code>Message</code> type Activity Log Entry
    ************************************************************************/
    public static ActivityLogEntry createMessage(final String entryClass,
                                                  final String briefMessage,
                                                  final String fullMessage)
    {
        return new ActivityLogEntry(TYPE_MESSAGE,
                                     entryClass,
                                     briefMessage,
                                     fullMessage);
    }
    
    /**
    * IDataFactory - create an <code>ActivityLogEntry</code> as an IData object
    ************************************************************************/
    public static IData create()
    {
        // Yields a default entry, a Message of class General stamped with the current time, typed
        // as IData.
        return new ActivityLogEntry();
    }
    
    public java.sql.Timestamp getEntryTimestamp()
    {
        // The stored text comes from Timestamp.toString in the form yyyy-mm-dd hh:mm:ss.fffffffff,
        // which Timestamp.valueOf parses back.
        return java.sql.Timestamp.valueOf( (String)get(0) );
    }
    public int getEntryType()
    {
        // The type is kept as decimal text, so the default "2" parses to TYPE_MESSAGE; text that
        // is not a number makes parseInt throw NumberFormatException.
        return Integer.parseInt( (String)get(1) );
    }
    public String getEntryClass()
    {
        return (String)get(2);
    }
    public String getBriefMessage()
    {
        return (String)get(3);
    }
    public String getFullMessage()
    {
        return (String)get(4);
    }
    public String getRelatedDocId()
    {
        return (String)get(5);
    }
    public String getRelatedPartnerId()
    {
        return (String)get(6);
    }
    public String getRelatedConversationId()
    {
    	// Conversation ID is another name for the instance ID at position 7.
    	return getRelatedInstanceId();
    }
    public String getRelatedInstanceId()
    {
        return (String)get(7);
    }
    public String getRelatedStepId()
    {
        return (String)get(8);
    }
    public String getB2BUser()
    {
        return (String)get(9);
    }
    
    public String getRelatedDocTypeID()
    {
        return (String)get(10);
    }
    /**
     * Reads position 11, the schema's RelatedProcRuleID field.
     */
    public String getRelatedRuleID()
    {
        return (String)get(11);
    }
    
    /**
     * Stores t.toString(), so a null t throws NullPointerException and leaves the old value in
     * place.
     */
    public void setEntryTimestamp(java.sql.Timestamp t)
    {
        set(0,t.toString());
    }
    /**
     * Writes the code as text, e.g. TYPE_WARNING becomes "1", which getEntryType parses back.
     */
    public void setEntryType(final int t)
    {
        set(1,Integer.toString(t));
    }
    
    public void setEntryClass(String ec)
    {
        set(2,ec);
    }
    
    public void setBriefMessage(String bm)
    {
        set(3,bm);
    }
    public void setFullMessage(String fm)
    {
        set(4,fm);
    }
    
    public void setRelatedDocId(String id)
    {
        set(5,id);
    }
    public void setRelatedPartnerId(String id)
    {
        set(6,id);
    }
    
    // ---( conversation Id aliases )---
    public void setRelatedConversationId(String id)
    {
        // Conversation and instance ID share position 7, so setting either one replaces the other.
        setRelatedInstanceId(id);
    }
    public void setRelatedInstanceId(String id)
    {
        set(7,id);
    }
    public void setRelatedStepId(String id)
    {
        set(8,id);
    }
    public void setB2BUser(String id)
    {
        set(9,id);
    }
    
    /**
     * Position 10 is the schema's RelatedDocTypeID field.
     */
    public void setRelatedDocTypeID(String id)
    {
        set(10,id);
    }
    /**
     * Position 11 is the schema's RelatedProcRuleID field, read back by getRelatedRuleID.
     */
    public void setRelatedRuleID(String id)
    {
        set(11,id);
    }
    
}
