/*
 * Turns the differences between a prior and a new version of a trading-network object into
 * ActivityLogEntry records. Those objects are archival services, document attributes, profile
 * groups, partner profiles, delivery queues, routing rules and extended profile field metadata.
 * Each public log method creates an empty Vector, calls a matching compare overload to fill it,
 * then hands every entry to EventOperations.log in the order it was appended. The compare
 * overloads can also be called directly with a caller-owned Vector, which they only append to.
 * Most entries come from createActivityLog, which stamps the current user and time. Routing-rule
 * changes are first built as one text and then split into chunks that fit the configured column
 * size. All methods are static and share no state.
 */
package com.wm.app.tn.data;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.User;
import com.wm.app.tn.archive.ScheduledArchivalService;
import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.db.EventOperations;
import com.wm.app.tn.db.ProfileOps;
import com.wm.app.tn.db.SQLLimits;
import com.wm.app.tn.delivery.DeliveryQueue;
import com.wm.app.tn.delivery.DeliverySchedule;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.Address;
import com.wm.app.tn.profile.Contact;
import com.wm.app.tn.profile.Corporation;
import com.wm.app.tn.profile.Destination;
import com.wm.app.tn.profile.ExtendedProfileField;
import com.wm.app.tn.profile.ID;
import com.wm.app.tn.profile.LookupStore;
import com.wm.app.tn.profile.Profile;
import com.wm.app.tn.profile.ProfileFieldMetaData;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileStoreException;
import com.wm.app.tn.route.PreRoutingFlags;
import com.wm.app.tn.route.RoutingRule;
import com.wm.app.tn.tpa.TPA;
import com.wm.app.tn.util.I18NUtil;
import com.wm.data.MBoolean;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class logs the activity that is generated when an 
 * instance of one of the TN objects is modified.  
 */
public class ActivityLogLogger_UpdateOps {
	
    /**
     * Builds one entry from an operation name and a field's old and new values. It fills the user,
     * the timestamp and any non-null related IDs, then picks the message texts by matching the
     * operation case-insensitively against update, insert and delete. Any other operation leaves
     * both messages unset. Example: ("UPDATE", "Queue: State", "A", "B") gives the brief message
     * "Queue: State " plus a SystemLog2 text, and the full message "Queue: State: A " plus another
     * SystemLog2 text, then " B".
     */
    private  static ActivityLogEntry createActivityLog( 
         	String operation,String fieldname,String oldValue,String newValue,
         	String activityClassName,String partnerId, String doctypeId, String ruleId)
    { 
    	try{
	    	ActivityLogEntry ale = new ActivityLogEntry();
	    	
			// The current user can be null, for example when no invoke state is bound to the
			// thread. The entry then keeps no user name instead of failing.
			User usrCurr = InvokeState.getCurrentUser();
			if(usrCurr != null){
				ale.setB2BUser(usrCurr.getName());
			}
	        
			Timestamp ts=new Timestamp(System.currentTimeMillis());
			ale.setEntryTimestamp(ts);			
			
			//We know ther entry class
			if( activityClassName != null ){
				ale.setEntryClass(activityClassName);			
			}
	        
			if(partnerId != null){
				ale.setRelatedPartnerId(partnerId);	
			}
			if(doctypeId != null){
				ale.setRelatedDocTypeID(doctypeId);
			}
			
			// A related rule ID is attached to update and insert entries but never to delete
			// entries. logRuleUpdate always passes UPDATE, so its entries always carry the rule
			// ID.
			if(ruleId != null && !operation.equalsIgnoreCase("DELETE")){
				ale.setRelatedRuleID(ruleId);
			}
			
			if( operation.equalsIgnoreCase("update")){
				ale.setBriefMessage(fieldname + " " + SystemLog2.serverFormat(3, 4353));
				// The full message keeps both values so the change can be read back. The values
				// are joined by a SystemLog2 server message text, and a null value prints as the
				// word null.
				ale.setFullMessage(fieldname + ": " + oldValue + " " +  SystemLog2.serverFormat(3, 8062) + " " + newValue );
			}					
			if( operation.equalsIgnoreCase("insert")){
				// Insert and delete entries show only the side that exists: the new value for
				// insert and the old value for delete. Both messages end with the same SystemLog2
				// text.
				ale.setBriefMessage(fieldname + " " + SystemLog2.serverFormat(3, 4351));
				ale.setFullMessage(fieldname + ": " + newValue + " "+ SystemLog2.serverFormat(3, 4351));
			}
			if( operation.equalsIgnoreCase("delete")){	
				ale.setBriefMessage(fieldname + " " + SystemLog2.serverFormat(3, 4352));
				ale.setFullMessage(fieldname + ": "+ oldValue + " "+ SystemLog2.serverFormat(3, 4352));
			}
			return ale;
    	}catch( Exception e){
    		return null;
    	}
    }

   
    /**
     * Walks the archival-service fields in a fixed order and appends one UPDATE per changed field.
     * Schedules use DELETE and INSERT as well. Each label starts with the prior service name so
     * entries can be told apart when the name itself changes. The whole walk sits in one try
     * block. If a getter or profile lookup throws partway through, the entries added so far stay
     * in the Vector and the error goes to SystemLog2.logError.
     */
    public static void compare(ScheduledArchivalService priorArchSvc, ScheduledArchivalService newArchSvc, Vector<ActivityLogEntry> logs, String activityClass) {
    	try {
   			// Nothing can be compared without both versions, so a missing side produces no entries
   			// at all rather than an insert or delete.
   			if (priorArchSvc == null || newArchSvc == null) {
   				return;
   			}
   			// Name, action type and state are compared with equals on the prior value with no null
   			// check, so the code expects them to be set. A null there throws and ends the walk in
   			// the catch below.
   			if (!priorArchSvc.getName().equals(newArchSvc.getName())) {
                logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Svc Name", priorArchSvc.getName(), newArchSvc.getName(), activityClass, null, null, null));
   			}

   			if (!priorArchSvc.getActionType().equals(newArchSvc.getActionType())) {
                logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Action Type", priorArchSvc.getActionType(), newArchSvc.getActionType(), activityClass, null, null, null));
   			}

   			//Compare the deletion types
   			if (priorArchSvc.getDeletionType() != null && newArchSvc.getDeletionType() == null) {
                // Optional strings follow a three-branch rule: set to null, null to set, or both
                // set and unequal. When both are null nothing is logged. The missing side is
                // written as the literal text "null".
                logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Delete Action Type", priorArchSvc.getDeletionType(), "null", activityClass, null, null, null));
   			} else if (priorArchSvc.getDeletionType() == null && newArchSvc.getDeletionType() != null) {
                logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Delete Action Type", "null", newArchSvc.getDeletionType(), activityClass, null, null, null));
   			} else if (priorArchSvc.getDeletionType() != null && newArchSvc.getDeletionType() != null) {
          if (!priorArchSvc.getDeletionType().equals(newArchSvc.getDeletionType())) {
            logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Delete Action Type", priorArchSvc.getDeletionType(), newArchSvc.getDeletionType(), activityClass, null, null, null));
          }
        }

   			//Compare the states
   			if (!priorArchSvc.getState().equals(newArchSvc.getState())) {
                logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': State", priorArchSvc.getState(), newArchSvc.getState(), activityClass, null, null, null));
   			}

   			//Compare the descriptions
   			if( priorArchSvc.getDescription() != null && newArchSvc.getDescription() == null){
                logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Description", priorArchSvc.getDescription(), "null", activityClass, null,null,null));
   			}else if( priorArchSvc.getDescription() == null && newArchSvc.getDescription() != null){
                logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Description", "null", newArchSvc.getDescription(), activityClass, null, null, null));
          } else if (priorArchSvc.getDescription() != null && newArchSvc.getDescription() != null) {
        if (!priorArchSvc.getDescription().equals(newArchSvc.getDescription())) {
          logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Description", priorArchSvc.getDescription(), newArchSvc.getDescription(), activityClass, null, null, null));
        }
      }

   			//Compare the senderids
   			if( priorArchSvc.getSenderID() != null && newArchSvc.getSenderID() == null){
                // Sender and receiver are compared by partner ID but logged by display name,
                // looked up through ProfileStore.getProfileSummary. A partner renamed under the
                // same ID therefore logs nothing, and a failed lookup throws into the catch below.
                logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Sender", ProfileStore.getProfileSummary(priorArchSvc.getSenderID()).getDisplayName(), "null", activityClass, null,null,null));
   			}else if( priorArchSvc.getSenderID() == null && newArchSvc.getSenderID() != null){
                logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Sender", "null", ProfileStore.getProfileSummary(newArchSvc.getSenderID()).getDisplayName(), activityClass, null, null, null));
          } else if (priorArchSvc.getSenderID() != null && newArchSvc.getSenderID() != null) {
        if (!priorArchSvc.getSenderID().equals(newArchSvc.getSenderID())) {
          logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Sender", ProfileStore.getProfileSummary(priorArchSvc.getSenderID()).getDisplayName(),
                                         ProfileStore.getProfileSummary(newArchSvc.getSenderID()).getDisplayName(), activityClass, null, null, null));
        }
      }

   			//Compare the receiverids
   			if( priorArchSvc.getReceiverID() != null && newArchSvc.getReceiverID() == null){
                logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Receiver", ProfileStore.getProfileSummary(priorArchSvc.getReceiverID()).getDisplayName(), "null",activityClass, null,null,null));
   			}else if( priorArchSvc.getReceiverID() == null && newArchSvc.getReceiverID() != null){
                logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Receiver", "null", ProfileStore.getProfileSummary(newArchSvc.getReceiverID()).getDisplayName(), activityClass, null,null,null));
          } else if (priorArchSvc.getReceiverID() != null && newArchSvc.getReceiverID() != null) {
        if (!priorArchSvc.getReceiverID().equals(newArchSvc.getReceiverID())) {
          logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Receiver", ProfileStore.getProfileSummary(priorArchSvc.getReceiverID()).getDisplayName(),
                                         ProfileStore.getProfileSummary(newArchSvc.getReceiverID()).getDisplayName(),activityClass, null,null,null));
        }
      }

   			//Compare the doc types
        if (priorArchSvc.getDocTypeID() != null && newArchSvc.getDocTypeID() == null) {
          // The document type is compared by ID but logged with the display name held on each
          // service object, so no store lookup is needed here.
          logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Document Type",
                                       priorArchSvc.getDocTypeDisplayName(), "null", activityClass, null, null, null));
        } else if (priorArchSvc.getDocTypeID() == null && newArchSvc.getDocTypeID() != null) {
          logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Document Type", null, newArchSvc.getDocTypeDisplayName(), activityClass, null, null, null));
        } else if (priorArchSvc.getDocTypeID() != null && newArchSvc.getDocTypeID() != null) {
          if (!priorArchSvc.getDocTypeID().equals(newArchSvc.getDocTypeID())) {
            logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Document Type", priorArchSvc.getDocTypeDisplayName(), newArchSvc.getDocTypeDisplayName(), activityClass, null, null, null));
          }
        }

        //Compare the processing statuses
        if (priorArchSvc.getProcessingStatus() != null && newArchSvc.getProcessingStatus() == null) {
          logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Processing Status", priorArchSvc.getProcessingStatus(), "null", activityClass, null, null, null));
        } else if (priorArchSvc.getProcessingStatus() == null && newArchSvc.getProcessingStatus() != null) {
          logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Processing Status", null, newArchSvc.getProcessingStatus(), activityClass, null, null, null));
        } else if (priorArchSvc.getProcessingStatus() != null && newArchSvc.getProcessingStatus() != null) {
          if (!priorArchSvc.getProcessingStatus().equals(newArchSvc.getProcessingStatus())) {
            logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Processing Status", priorArchSvc.getProcessingStatus(),
                                         newArchSvc.getProcessingStatus(), activityClass, null, null, null));
          }
        }

        //Compare the user statuses
        if (priorArchSvc.getUserStatus() != null && newArchSvc.getUserStatus() == null) {
          logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': User Status", priorArchSvc.getUserStatus(), "null", activityClass, null, null, null));
        } else if (priorArchSvc.getUserStatus() == null && newArchSvc.getUserStatus() != null) {
          logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': User Status", null, newArchSvc.getUserStatus(), activityClass, null, null, null));
        } else if (priorArchSvc.getUserStatus() != null && newArchSvc.getUserStatus() != null) {
          if (!priorArchSvc.getUserStatus().equals(newArchSvc.getUserStatus())) {
            logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': User Status", priorArchSvc.getUserStatus(), newArchSvc.getUserStatus(), activityClass, null, null, null));
          }
        }

        //Compare the after days
        if (priorArchSvc.getAfterDays() != newArchSvc.getAfterDays()) {
          // Numeric fields are compared by value and shown through the boxed type's toString.
          // After Days goes through Float, so a value of 30 is logged as 30.0, while batch size,
          // back-off time and max rows print as plain integers.
          logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': After Days",
                                       (new Float(priorArchSvc.getAfterDays())).toString(), (new Float(newArchSvc.getAfterDays())).toString(), activityClass, null, null, null));
        }

        //Compare the batch size
        if (priorArchSvc.getBatchSize() != newArchSvc.getBatchSize()) {
          logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Batch Size",
                                       (new Integer(priorArchSvc.getBatchSize())).toString(), (new Integer(newArchSvc.getBatchSize())).toString(), activityClass, null, null, null));
        }

        //Compare the back off time
        if (priorArchSvc.getBackOffTime() != newArchSvc.getBackOffTime()) {
          logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Back Off Time",
                                       (new Integer(priorArchSvc.getBackOffTime())).toString(), (new Integer(newArchSvc.getBackOffTime())).toString(), activityClass, null, null, null));
        }

        //Compare the max rows
        if (priorArchSvc.getMaxRows() != newArchSvc.getMaxRows()) {
          logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Max Rows",
                                       (new Integer(priorArchSvc.getMaxRows())).toString(), (new Integer(newArchSvc.getMaxRows())).toString(), activityClass, null, null, null));
        }

        //Compare the schedules
        DeliverySchedule priorSch = priorArchSvc.getSchedule();
        // Each schedule presence case is tested separately. Prior only logs DELETE, new only logs
        // INSERT, and both present always logs an UPDATE with each toString, because no equality
        // test is made on the schedules.
        DeliverySchedule newSch = newArchSvc.getSchedule();
        if (priorSch != null && newSch == null) { //prior has delivery schedule but new does not
          logs.add(createActivityLog("DELETE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Schedule",
                                       priorSch.toString(), "null", activityClass, null, null, null));
        }
        if (priorSch == null && newSch != null) {
          logs.add(createActivityLog("INSERT", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Schedule",
                                       "null", newSch.toString(), activityClass, null, null, null));
        }
        if (priorSch != null && newSch != null) {
          logs.add(createActivityLog("UPDATE", "Scheduled Archival Service '" + priorArchSvc.getName() + "': Schedule", priorSch.toString(), newSch.toString(), activityClass, null, null, null));
        }

    	}catch(Exception e){
            // Errors are written to the system log rather than rethrown, so the logging wrapper
            // still writes whatever entries were collected before the failure.
            SystemLog2.logError(e);
    	}
    }
  
    
    /**
     * Compares name, description and the deleted and persist flags of a document attribute. Each
     * entry label starts with the prior attribute name. Either side null produces no entries, and
     * any exception is logged and ends the comparison.
     */
    public static void compare(BizDocAttribute priorDocAttribute, BizDocAttribute newDocAttribute,
			Vector<ActivityLogEntry> logs, String activityClass) {
		try {
			if (priorDocAttribute == null || newDocAttribute == null) {
				return;
			}
			if (!priorDocAttribute.getName().equals(newDocAttribute.getName())) {
				logs.add(createActivityLog("UPDATE", "Document Attribute '" + priorDocAttribute.getName() + "': Name",
						priorDocAttribute.getName(), newDocAttribute.getName(), activityClass, null, null, null));
			}
			
			// Descriptions are normalised before comparing: null and blank both become "null".
			// Going from null to "   " therefore logs nothing. A real change still logs the raw
			// descriptions, not the normalised ones.
			String pDescription = (priorDocAttribute.getDescription() != null && priorDocAttribute
					.getDescription().trim().length() != 0) ? priorDocAttribute
					.getDescription() : "null";
			String nDescription = (newDocAttribute.getDescription() != null && newDocAttribute
					.getDescription().trim().length() != 0) ? newDocAttribute
					.getDescription() : "null";
			if (!pDescription.equals(nDescription)) {
				logs.add(createActivityLog("UPDATE", "Document Attribute '" + priorDocAttribute.getName() + "': Description",
						priorDocAttribute.getDescription(), newDocAttribute.getDescription(), activityClass, null, null,
						null));
			}
			
			// Boolean flags are compared through their String form, which gives the same result as
			// comparing the booleans. The deleted flag is recorded under the label Disabled.
			if (!String.valueOf(priorDocAttribute.isDeleted()).equals(
					String.valueOf(newDocAttribute.isDeleted()))) {
				logs.add(createActivityLog("UPDATE", "Document Attribute '" + priorDocAttribute.getName() + "': Disabled",
						String.valueOf(priorDocAttribute.isDeleted()), String.valueOf(newDocAttribute.isDeleted()),
						activityClass, null, null, null));
			}
			
			if (!String.valueOf(priorDocAttribute.isPersist()).equals(
					String.valueOf(newDocAttribute.isPersist()))) {
				logs.add(createActivityLog("UPDATE", "Document Attribute '" + priorDocAttribute.getName() + "': Persist",
						String.valueOf(priorDocAttribute.isPersist()), String.valueOf(newDocAttribute.isPersist()),
						activityClass, null, null, null));
			}
			
		} catch (Exception e) {
			SystemLog2.logError(e);
		}
	}

    /**
     * Compares a stored profile group, held as a map with groupName and description keys, against
     * the submitted values. It then logs one entry per ID listed as added or removed. A null map
     * skips everything, even the add and remove lists. The IDs are logged as given, without a name
     * lookup, and a repeated ID yields repeated entries.
     */
    public static void compare(HashMap oldProfileGrp, String name, String description, String[] profilesToAdd, String[] profilesToRemove,
    		Vector<ActivityLogEntry> logs, String activityClass) {
    	try{
	    	if( oldProfileGrp != null){
	   			String grpname = (String)oldProfileGrp.get("groupName");
	   			String grpDescription = (String)oldProfileGrp.get("description");
		    		// equals is called on the stored name and description, so a stored null
		    		// throws. The catch then logs the error, and no membership entries are
		    		// produced for this call.
		    		if (!grpname.equals(name)) {
	   						logs.add(createActivityLog("UPDATE", "ProfileGroup:Name", grpname, name, activityClass, null, null, null));
	   				}
	   				if (!grpDescription.equals(description)) {
	   						logs.add(createActivityLog("UPDATE", "ProfileGroup:Description", grpDescription, description, activityClass, null, null, null));
	   				}
	   				if (profilesToAdd != null && (profilesToAdd.length > 0)){
						for (int i = 0; i < profilesToAdd.length; i++){
							logs.add(createActivityLog("INSERT", "ProfileGroup:ProfileAddition", null, profilesToAdd[i], activityClass, null, null, null));
						}
	   				}
	   				
	   				if (profilesToRemove != null && (profilesToRemove.length > 0)){
						for (int i = 0; i < profilesToRemove.length; i++){
							logs.add(createActivityLog("DELETE", "ProfileGroup:ProfileAddition", profilesToRemove[i], null, activityClass, null, null, null));
						}
					}
	    	}
		}catch( Exception e){
            SystemLog2.logError(e);
    	}
    }
    
    /**
     * Appends profile differences in a fixed order: corporation fields, delivery fields, contacts
     * with their addresses, corporate addresses, external IDs, destinations, and group
     * memberships. Every section depends on getCorporation returning a value for both profiles. A
     * failure in any section is caught once at the end, so later sections are skipped but earlier
     * entries are kept.
     */
    public static void compare(Profile oldProf,Profile newProf, Vector<ActivityLogEntry> logs, String activityClassName) {
    	try{
	   			compare(oldProf.getCorporation().getPartnerID(),
		   					oldProf.getCorporation().getCorporationName(),
		   					oldProf.getCorporation().getOrgUnitName(),
		   					oldProf.getCorporation().getPreferredLocaleString(),
		   					oldProf.getCorporation().getStatus(),
		   					newProf.getCorporation(), logs, activityClassName);
	   			
	   			compareDeliveryFieldsOfPartner(oldProf.getCorporation(), newProf.getCorporation(), logs, activityClassName);

	   			Vector oldContacts= oldProf.getContactVector();
				Vector newContacts= newProf.getContactVector();
	   			// Contacts are paired by contact ID with a nested linear scan. The first pass
	   			// sends each new contact with its match, or null, so that changes and inserts are
	   			// logged. The second pass logs only old contacts that have no match as deletions.
	   			// This costs old times new comparisons.
	   			if(oldContacts != null && newContacts != null){
	   				Enumeration elems = newContacts.elements();  
					while (elems.hasMoreElements()){
						 // The old enumeration is fetched again for every new contact because an
						 // Enumeration can be walked only once.
						 Enumeration oldelems = oldContacts.elements();
						 Address oldAddr = null;
						 Contact ctc = (Contact) elems.nextElement();
						 Contact oldCtc = null;
						 while (oldelems.hasMoreElements()){	
	                        Contact contact = (Contact) oldelems.nextElement();
	                        if (((ctc.getContactID()).equals(contact.getContactID()))){
	                        	oldCtc = contact;
	                        	break;
	                        }
	                    }
					if(oldCtc != null){
						oldAddr = oldCtc.getAddress();
					}
		           	// The contact's own address is passed together with the matched old contact's
		           	// address, so address edits under a contact are logged in the same call as the
		           	// contact edits.
		           	compare(ctc.getPartnerID(),ctc, ctc.getAddress(), oldCtc, oldAddr, logs, activityClassName);	
					}			
					Enumeration oldelements = oldContacts.elements();  
					while (oldelements.hasMoreElements()){
						Address oldAddr = null;
						Contact ctc = null;
						Contact oldCtc = (Contact)oldelements.nextElement();
						Enumeration elements = newContacts.elements(); 
						while (elements.hasMoreElements()){	
							Contact contact = (Contact)elements.nextElement();
		                    if (((oldCtc.getContactID()).equals(contact.getContactID()))){
		                    	ctc = contact;
		                    	break;
		                    }
		                }
						if(ctc == null){
							oldAddr = oldCtc.getAddress();
		                   	compare(oldCtc.getPartnerID(),null, null, oldCtc, oldAddr, logs, activityClassName);	
						}
					}
	   			}else if( oldContacts == null && newContacts != null){
	   				Enumeration elems = newContacts.elements();  
					while (elems.hasMoreElements()){
						 Contact ctc = (Contact) elems.nextElement();
						compare(ctc.getPartnerID(),ctc, ctc.getAddress(), null, null, logs, activityClassName);	
					}
	   			}else if( oldContacts != null && newContacts == null){
	   			Enumeration oldelems = oldContacts.elements(); 
	   			while (oldelems.hasMoreElements()){	   			
	   				Contact oldCtc = (Contact) oldelems.nextElement();
	   				compare(oldCtc.getPartnerID(),null, null, oldCtc, oldCtc.getAddress(), logs, activityClassName);	 	
		   		}
	   		}
				
				//Handle Addresses
	   			Address[] addresses = newProf.getCorporation().getAddresses();
				Address[] oldaddresses = oldProf.getCorporation().getAddresses();
				if(addresses != null && oldaddresses != null){
					for (Address addr: addresses){
						if(addr.getContactID() == null){
							Address oldAddress = null;
							for (Address oldAdd:oldaddresses){
								if(addr.getAddressID().equals(oldAdd.getAddressID())){
									oldAddress = oldAdd;
									break;
								}
							}
							compare(addr.getPartnerID(),null, addr, null, oldAddress, logs, activityClassName);
						}
					}
					for (Address oldaddr: oldaddresses){
						if(oldaddr.getContactID() == null){
							Address newAddress = null;
							for (Address newAdd:addresses){
								if(newAdd.getAddressID().equals(oldaddr.getAddressID())){
									newAddress = newAdd;
									break;
								}
							}
							if(newAddress == null){
								compare(oldaddr.getPartnerID(),null, null, null, oldaddr, logs, activityClassName);
							}
						}
					}
				}else if( addresses == null && oldaddresses != null){
					for (Address oldaddr: oldaddresses){
						if(oldaddr.getContactID() == null){
							Address oldAddress = null;
							compare(oldaddr.getPartnerID(),null, null, null, oldAddress, logs, activityClassName);
						}
					}
				}else if( addresses != null && oldaddresses == null){
					for (Address addr: addresses){
						if(addr.getContactID() == null){
							compare(addr.getPartnerID(),null, addr, null, null, logs, activityClassName);
						}
					}
				}
				
				
				//Handle External Ids
				Enumeration newIDs = newProf.getExternalIDs();
				Enumeration oldIDs = oldProf.getExternalIDs();
				if(oldIDs != null && newIDs != null){
					 while(newIDs.hasMoreElements()){	
	                    ID newid = (ID) newIDs.nextElement();	   
	                   Enumeration oldiDs = oldProf.getExternalIDs();
	                   ID oldID = null;
                    while(oldiDs.hasMoreElements()){
                        ID oldid = (ID) oldiDs.nextElement();
                        if (newid.getIDKey().equalsIgnoreCase(oldid.getIDKey())){
                        	oldID = oldid;
                        	break;
                           }
                       }  
                    compare(newid, oldID,logs, activityClassName);
                   } 
 									Enumeration oldiDs = oldProf.getExternalIDs();
									while(oldiDs.hasMoreElements()){
									ID oldid = (ID) oldiDs.nextElement();		   
									Enumeration newiDs = newProf.getExternalIDs();
									ID newID = null;
									while(newiDs.hasMoreElements()){
									ID newid = (ID) newiDs.nextElement();
									if (newid.getIDKey().equalsIgnoreCase(oldid.getIDKey())){
									newID = newid;
									break;
                           }
                       }  
									if(newID == null){
									compare(null, oldid, logs, activityClassName);
									}
                   } 
	   			}else if( oldIDs == null && newIDs != null){
	   				 while(newIDs.hasMoreElements()){	
		                    ID newid = (ID) newIDs.nextElement();	   
		                    compare(newid, null,logs, activityClassName);
	   				 }
	   			}else if( oldIDs != null && newIDs == null){
	   				while(oldIDs.hasMoreElements()){	
	                    ID oldid = (ID) oldIDs.nextElement();	   
	                    compare(null, oldid,logs, activityClassName);
	   				 }
	   			}
				
				//Handle Destinations
				Enumeration dests = newProf.getDestinations();
				Enumeration olddests = oldProf.getDestinations();
				if(dests != null && olddests != null){
					 while(dests.hasMoreElements()){	
	                    Destination dest = (Destination) dests.nextElement();	   
	                   Enumeration olddestinations = oldProf.getDestinations();
	                   Destination oldDestination = null;
                    while(olddestinations.hasMoreElements()){
                    	Destination olddest = (Destination) olddestinations.nextElement();
                        if (dest.getDestinationID().equalsIgnoreCase(olddest.getDestinationID())){
                        	oldDestination = olddest;
                        	break;
                           }
                       }  
                    compare(newProf.getCorporation().getPartnerID(),dest,oldDestination,logs, activityClassName);
                   } 
					   		Enumeration oldDests = oldProf.getDestinations();
					   		while(oldDests.hasMoreElements()){	
	                    		Destination olddest = (Destination) oldDests.nextElement();	   
	                   			Enumeration newdestinations = newProf.getDestinations();
	                   			Destination newDestination = null;
	                   			while(newdestinations.hasMoreElements()){
	                   				Destination newdest = (Destination) newdestinations.nextElement();
                        			if (newdest.getDestinationID().equalsIgnoreCase(olddest.getDestinationID())){
                        				newDestination = newdest;
                        				break;
                           			}
	                   			}  
	                    	if(newDestination == null){
	                    		compare(newProf.getCorporation().getPartnerID(),null,olddest,logs, activityClassName);
	                    	}
	                   } 
	   			}else if( dests == null && olddests != null){
	   				 while(olddests.hasMoreElements()){	
		                    Destination olddest = (Destination) olddests.nextElement();
		                    compare(newProf.getCorporation().getPartnerID(),null,olddest,logs, activityClassName);
	   				}
	   			}else if( dests != null && olddests == null){
	   				 while(dests.hasMoreElements()){	
	   					Destination dest = (Destination) dests.nextElement();
		                compare(newProf.getCorporation().getPartnerID(),dest,null,logs, activityClassName);
	   				}
	   			}
				
				//Handle Profile Group Memberships
	   			Enumeration<String> profGrpIds = newProf.getProfileGroups();
	   			List<String> grpIds = new ArrayList<String>();      
	   			while(profGrpIds.hasMoreElements()){    				
	   				grpIds.add(profGrpIds.nextElement());
	   			}
	   			Enumeration<String> oldprofGrpIds = oldProf.getProfileGroups();
	   			List<String> oldgrpIds = new ArrayList<String>();      
	   			while(oldprofGrpIds.hasMoreElements()){    				
	   				oldgrpIds.add(oldprofGrpIds.nextElement());
	   			}
 					compare(newProf.getCorporation().getPartnerID(), grpIds.toArray(new String[grpIds.size()]), oldgrpIds.toArray(new String[oldgrpIds.size()]), logs, activityClassName);
  		}catch(Exception e){
            SystemLog2.logError(e);
    	}
    }
	
   /**
    * Compares the corporation's current fields against old values passed in one by one. It handles
    * corporation name, org unit, preferred locale and status, and each entry carries the partner
    * ID. A null corporation logs nothing. The corporation name comparison calls equals on the old
    * name, so a null old name throws into the catch.
    */
   public static void compare(String partnerID,String corporationName, String orgUnit,
   		String preferredLanguage, String enabled, Corporation corp, 
   		Vector<ActivityLogEntry> logs, String activityClassName) {
   	  try{
   			if( corp != null){
   				if(!corporationName.equals(corp.getCorporationName())){
   						logs.add(createActivityLog("UPDATE", "Corporation Name", corporationName, corp.getCorporationName(), activityClassName, partnerID,null,null));
   				}
   				//Compare the organization unit names
   				if(orgUnit != null && corp.getOrgUnitName()!= null){
   					if(!orgUnit.equals(corp.getOrgUnitName())){
   						if( !corp.getOrgUnitName().trim().equalsIgnoreCase("")){
   							logs.add(createActivityLog("UPDATE", "Organization Unit Name ", orgUnit, corp.getOrgUnitName(), activityClassName, partnerID,null,null)); 
   						}else{
   							logs.add(createActivityLog("UPDATE", "Organization Unit Name ", orgUnit, "null", activityClassName, partnerID,null,null));
   						}							
   					}
   				}else if(orgUnit == null && corp.getOrgUnitName()!= null){
   					if(!corp.getOrgUnitName().trim().equalsIgnoreCase("")){
   							logs.add(createActivityLog("UPDATE", "Original Unit Name ", "null",corp.getOrgUnitName(), activityClassName, partnerID,null,null));
   					}
   				}else if(orgUnit != null && corp.getOrgUnitName()== null){
   					if (!orgUnit.trim().equalsIgnoreCase("")){
   						logs.add(createActivityLog("UPDATE", "Original Unit Name ", orgUnit, "null", activityClassName, partnerID,null,null));
   					}
   				}	
   				if(preferredLanguage != null && corp.getPreferredLocaleString() != null){
   					if(!preferredLanguage.equals(corp.getPreferredLocaleString())){
   							logs.add(createActivityLog("UPDATE", "Preferred Locale ", preferredLanguage, corp.getPreferredLocaleString(), activityClassName, partnerID,null,null));
   					}
   				}else if( preferredLanguage == null && corp.getPreferredLocaleString() != null){
   					logs.add(createActivityLog("UPDATE", "Preferred Locale ", "null", corp.getPreferredLocaleString(), activityClassName, partnerID,null,null));
   				}else if( preferredLanguage != null && corp.getPreferredLocaleString() == null){
   					logs.add(createActivityLog("UPDATE", "Preferred Locale ", preferredLanguage, "null", activityClassName, partnerID,null,null));
   				}
   				//Compare the profile status
            if(enabled != null && !enabled.equals(corp.getStatus())){
   						logs.add(createActivityLog("UPDATE", "Profile Status", enabled, corp.getStatus(), activityClassName, partnerID,null,null));
            }
        }
   	  	}catch(Exception e){
            SystemLog2.logError(e);
    	}
   }
   	
   /**
    * Compares retry, wait, retry factor, polling and routing settings of two corporations, with
    * the partner ID taken from the old one. There is no try block here, so a null corporation or
    * getter failure propagates. When called from the profile compare, it lands in that method's
    * catch.
    */
   public static void compareDeliveryFieldsOfPartner(Corporation oldCorp, Corporation newCorp, 
   		Vector<ActivityLogEntry> logs, String activityClassName){
   	
   		String partnerID = oldCorp.getPartnerID();
   		
   		//Comapre profile retries
   		if (newCorp.getDeliveryRetries() != oldCorp.getDeliveryRetries()){
   			// Retries are shorts, so they are boxed through Short to print; the wait time and
   			// retry factor go through Integer.
   			logs.add(createActivityLog("UPDATE", "Profile Delivery Retires", (new Short(oldCorp.getDeliveryRetries())).toString(), (new Short(newCorp.getDeliveryRetries())).toString(), activityClassName, partnerID,null,null));
   		}
   		
   		//Comapre profile time to wait
   		if (newCorp.getDeliveryWait() != oldCorp.getDeliveryWait()){
   			logs.add(createActivityLog("UPDATE", "Profile Time to wait", (new Integer(oldCorp.getDeliveryWait())).toString(), (new Integer(newCorp.getDeliveryWait())).toString(), activityClassName, partnerID,null,null));
   		}
   		
   		//Comapre profile retry factor
   		if (newCorp.getRetryFactor() != oldCorp.getRetryFactor()){
   			logs.add(createActivityLog("UPDATE", "Profile Retry factor", (new Integer(oldCorp.getRetryFactor())).toString(), (new Integer(newCorp.getRetryFactor())).toString(), activityClassName, partnerID,null,null));
   		}
   		
   		//Compare profile polling protocol
    		if( oldCorp.getPollingProtocol() != null && newCorp.getPollingProtocol() != null){
    			if( !newCorp.getPollingProtocol().equals(oldCorp.getPollingProtocol())){
    				logs.add(createActivityLog("UPDATE", "Profile Polling Protocol", oldCorp.getPollingProtocol(), newCorp.getPollingProtocol(), activityClassName, partnerID,null,null));
    			}
    		}else if(oldCorp.getPollingProtocol() == null && newCorp.getPollingProtocol() != null){
    				logs.add(createActivityLog("UPDATE", "Profile Polling Protocol", "null", newCorp.getPollingProtocol(), activityClassName, partnerID,null,null));
    		}else if(oldCorp.getPollingProtocol() != null && newCorp.getPollingProtocol() == null){
    				logs.add(createActivityLog("UPDATE", "Profile Polling Protocol", oldCorp.getPollingProtocol(), "null", activityClassName, partnerID,null,null));
    		}
    		
   		//Comapre profile polling frequency
   		if (newCorp.getPollingFrequency() != oldCorp.getPollingFrequency()){
   			// Polling frequency is printed through Float, so whole numbers appear with a trailing
   			// .0, for example 5 becomes 5.0.
   			logs.add(createActivityLog("UPDATE", "Profile Polling Frequency", (new Float(oldCorp.getPollingFrequency())).toString(), (new Float(newCorp.getPollingFrequency())).toString(), activityClassName, partnerID,null,null));
   		}
   		
   		//if there is change in routing status, capture it in activity log
   		if(newCorp.isRoutingOff() != oldCorp.isRoutingOff()){
   			String msg = null;
   			if(newCorp.isRoutingOff()){
   				msg = SystemLog2.clientFormat(3, 4471);
   			}else{
   				msg = SystemLog2.clientFormat(3, 4472);
   			}
   			
   			logs.add(createActivityLogForRoutingForProfile(partnerID, msg, msg, activityClassName));
   		}
   }
   
   /**
    * Loads the stored state to compare against a submitted contact or a standalone address. With a
    * contact, the old contact comes from ProfileOps.getContact by contact ID and partner, and both
    * addresses come from the two contacts. Without a contact, the old corporate address is loaded
    * by the new address's ID. With neither, every argument passed on is null and nothing is
    * logged. Store errors are thrown to the caller.
    */
   public  static void compare( String partnerID, Contact newContact,
		   Address newAddress, Vector<ActivityLogEntry> logs,String activityClassName) throws ProfileStoreException, SQLException{
	   Address oldAdr = null;
	   Address newAdr = null;
	   Contact oldContact = null;
       if (newContact != null) {        
		   oldContact = ProfileOps.getContact(newContact.getContactID(),partnerID);		   
		   if(oldContact != null){
			   oldAdr = oldContact.getAddress();
		   }			 
		   newAdr = newContact.getAddress();
	   }else if(newAddress != null){
		   oldAdr = ProfileOps.getCorpAddress(newAddress.getAddressID());
		   newAdr = newAddress;
	   }
	   compare(partnerID, newContact, newAdr, oldContact, oldAdr, logs, activityClassName);
   }
   
   
   
   /**
    * Logs field changes when both contacts exist, and INSERT or DELETE of the contact's toString
    * when only one side exists. It then does the same for the addresses, independently of the
    * contact result. String fields count as equal when both are null or blank. Otherwise they are
    * compared case-sensitively: "Ann" to "ann" logs a change, while "  " to null does not.
    */
   public  static void compare( String partnerID, Contact newContact,
		   Address newAdress, Contact oldContact,Address oldAdress,Vector<ActivityLogEntry> logs, String activityClassName) throws ProfileStoreException, SQLException{
	   if(oldContact != null && newContact != null){
           if( oldContact.getType() != newContact.getType()){
        	   short oldType = oldContact.getType();
        	   short newType = newContact.getType();
        	   // Contact types are numeric codes. The name table from LookupStore is reversed so a
        	   // code can be looked up by its string form. A code missing from the table is logged
        	   // as a null name.
        	   Hashtable revlookup = reverseHash(LookupStore.getContactTypes());
        	   String oldTypeName =  (String)revlookup.get((new Integer(oldType)).toString());
        	   String newTypeName = (String)revlookup.get((new Integer(newType)).toString());
        	   logs.add(createActivityLog("UPDATE", "Contact.Type", oldTypeName, newTypeName, activityClassName, partnerID,null,null));
            }
           
           if( (!isNullorEmpty(oldContact.getGivenName()) && isNullorEmpty(newContact.getGivenName())) ||
        		( isNullorEmpty(oldContact.getGivenName()) && !isNullorEmpty(newContact.getGivenName())) ||
        		(!isNullorEmpty(oldContact.getGivenName()) && !isNullorEmpty(newContact.getGivenName())
        				&& !oldContact.getGivenName().equals(newContact.getGivenName()))){
        	   logs.add(createActivityLog("UPDATE", "Contact.Name", oldContact.getGivenName(), newContact.getGivenName(), activityClassName, partnerID,null,null));	
           }
           
			if ((!isNullorEmpty(oldContact.getSurname()) && isNullorEmpty(newContact.getSurname()))
					|| (isNullorEmpty(oldContact.getSurname()) && !isNullorEmpty(newContact.getSurname())
					|| (!isNullorEmpty(oldContact.getSurname()) && !isNullorEmpty(newContact.getSurname())
							&& !oldContact.getSurname().equals(newContact.getSurname())))) {
				logs.add(createActivityLog("UPDATE", "Contact.Surname", oldContact.getSurname(), newContact.getSurname(),
						activityClassName, partnerID, null, null));
			}
			
           if( (!isNullorEmpty(oldContact.getRole()) && isNullorEmpty(newContact.getRole())) ||
        		   (isNullorEmpty(oldContact.getRole()) && !isNullorEmpty(newContact.getRole())) ||   		   
        		   (!isNullorEmpty(oldContact.getRole()) && !isNullorEmpty(newContact.getRole())
        				   && !oldContact.getRole().equals(newContact.getRole()))){
        	    logs.add(createActivityLog("UPDATE", "Contact.Role", oldContact.getRole(), newContact.getRole(), activityClassName, partnerID,null,null));	
           }
           
           if( (!isNullorEmpty(oldContact.getEmail()) && isNullorEmpty(newContact.getEmail())) ||
        		   (isNullorEmpty(oldContact.getEmail()) && !isNullorEmpty(newContact.getEmail()))||
        		   (!isNullorEmpty(oldContact.getEmail()) && !isNullorEmpty(newContact.getEmail())
        				   && !oldContact.getEmail().equals(newContact.getEmail()))){
        	    logs.add(createActivityLog("UPDATE", "Contact.Email", oldContact.getEmail(), newContact.getEmail(), activityClassName, partnerID,null,null));	
           }
           
           if( (!isNullorEmpty(oldContact.getTelExt()) && isNullorEmpty(newContact.getTelExt())) ||
        		   (isNullorEmpty(oldContact.getTelExt()) && !isNullorEmpty(newContact.getTelExt()))||
        		   (oldContact.getTelExt()!=null && !isNullorEmpty(newContact.getTelExt())
        				   && !oldContact.getTelExt().equals(newContact.getTelExt()))){
        	    logs.add(createActivityLog("UPDATE", "Contact.Telephoen Ext", oldContact.getTelExt(), newContact.getTelExt(), activityClassName, partnerID,null,null));	
           }
           
           if(( !isNullorEmpty(oldContact.getTelNo()) && isNullorEmpty(newContact.getTelNo())) ||
        		   (isNullorEmpty(oldContact.getTelNo()) && !isNullorEmpty(newContact.getTelNo())) ||  
        		   (!isNullorEmpty(oldContact.getTelNo()) && !isNullorEmpty(newContact.getTelNo())
        				   && !oldContact.getTelNo().equals(newContact.getTelNo()))){
        	    logs.add(createActivityLog("UPDATE", "Contact.TelePhone No.", oldContact.getTelNo(), newContact.getTelNo(), activityClassName, partnerID,null,null));	
           }
           
           if( (!isNullorEmpty(oldContact.getFaxNo()) && isNullorEmpty(newContact.getFaxNo())) ||
        		    (isNullorEmpty(oldContact.getFaxNo()) && !isNullorEmpty(newContact.getFaxNo())) ||
        		    	(!isNullorEmpty(oldContact.getFaxNo()) && !isNullorEmpty(newContact.getFaxNo())
        		    			&& !oldContact.getFaxNo().equals(newContact.getFaxNo()))){
        	    logs.add(createActivityLog("UPDATE", "Contact.FaxNo", oldContact.getFaxNo(), newContact.getFaxNo(), activityClassName, partnerID,null,null));	
           }
           
           if( (!isNullorEmpty(oldContact.getPagerNo()) && isNullorEmpty(newContact.getPagerNo())) ||
        		   ( isNullorEmpty(oldContact.getPagerNo()) && !isNullorEmpty(newContact.getPagerNo())) ||
        		   	(!isNullorEmpty(oldContact.getPagerNo()) && !isNullorEmpty(newContact.getPagerNo())
        		   		&& !oldContact.getPagerNo().equals(newContact.getPagerNo()))){
        	    logs.add(createActivityLog("UPDATE", "Contact.PagerNo", oldContact.getPagerNo(), newContact.getPagerNo(), activityClassName, partnerID,null,null));	
           }
	   }else if(newContact != null && oldContact == null){
		   logs.add(createActivityLog("INSERT", "Contact", null, newContact.toString(), activityClassName, partnerID, null, null));
	   }else if(newContact == null && oldContact != null){
		   logs.add(createActivityLog("DELETE", "Contact",  oldContact.toString(), null, activityClassName, partnerID, null, null));
	   }
		
		// The address fields follow the same blank-equals-null, case-sensitive rule as the contact
		// fields. The prefix Adr. keeps address entries apart from contact entries in the log.
		if(oldAdress != null && newAdress != null){
	           if(( !isNullorEmpty(oldAdress.getLine1()) && isNullorEmpty(newAdress.getLine1())) ||
	        		 (isNullorEmpty(oldAdress.getLine1()) && !isNullorEmpty(newAdress.getLine1())) ||
	        		 	(!isNullorEmpty(oldAdress.getLine1()) && !isNullorEmpty(newAdress.getLine1())
	        		 		&& !oldAdress.getLine1().equals(newAdress.getLine1()))){
	        	    logs.add(createActivityLog("UPDATE", "Adr.Line1", oldAdress.getLine1(), newAdress.getLine1(), activityClassName, partnerID,null,null));	
	           }
	           
	           if( (!isNullorEmpty(oldAdress.getLine2()) && isNullorEmpty(newAdress.getLine2())) ||
	        		   (isNullorEmpty(oldAdress.getLine2()) && !isNullorEmpty(newAdress.getLine2())) ||
	        		   	(!isNullorEmpty(oldAdress.getLine2()) && !isNullorEmpty(newAdress.getLine2())
	        		   		&& !oldAdress.getLine2().equals(newAdress.getLine2()))){
	        	    logs.add(createActivityLog("UPDATE", "Adr.Line2", oldAdress.getLine2(), newAdress.getLine2(), activityClassName, partnerID,null,null));	
	           }
	           
	           if( (!isNullorEmpty(oldAdress.getLine3()) && isNullorEmpty(newAdress.getLine3())) ||
	        		   (isNullorEmpty(oldAdress.getLine3()) && !isNullorEmpty(newAdress.getLine3())) ||
	        		   	(!isNullorEmpty(oldAdress.getLine3()) && !isNullorEmpty(newAdress.getLine3())
	        		   		&& !oldAdress.getLine3().equals(newAdress.getLine3()))){
	        	    logs.add(createActivityLog("UPDATE", "Adr.Line3", oldAdress.getLine3(), newAdress.getLine3(), activityClassName, partnerID,null,null));	
	           }
	           
	           if( (!isNullorEmpty(oldAdress.getCity()) && isNullorEmpty(newAdress.getCity())) ||
	        		   ( isNullorEmpty(oldAdress.getCity()) && !isNullorEmpty(newAdress.getCity())) ||
	        		   	(!isNullorEmpty(oldAdress.getCity()) && !isNullorEmpty(newAdress.getCity())
	        		   		&& !oldAdress.getCity().equals(newAdress.getCity()))){
	        	    logs.add(createActivityLog("UPDATE", "Adr.City", oldAdress.getCity(), newAdress.getCity(), activityClassName, partnerID,null,null));	
	           }
	           
	           if( (!isNullorEmpty(oldAdress.getStateProvince()) && isNullorEmpty(newAdress.getStateProvince())) ||
	        		   (isNullorEmpty(oldAdress.getStateProvince()) && !isNullorEmpty(newAdress.getStateProvince()))|| 
	        		   	(!isNullorEmpty(oldAdress.getStateProvince()) && !isNullorEmpty(newAdress.getStateProvince())
	        		   		&& !oldAdress.getStateProvince().equals(newAdress.getStateProvince()))){
	        	    logs.add(createActivityLog("UPDATE", "Adr.State", oldAdress.getStateProvince(), newAdress.getStateProvince(), activityClassName, partnerID,null,null));	
	           }
	           
	           if( (!isNullorEmpty(oldAdress.getZipPostalCode()) && isNullorEmpty(newAdress.getZipPostalCode())) ||
	        		   (isNullorEmpty(oldAdress.getZipPostalCode()) && !isNullorEmpty(newAdress.getZipPostalCode())) ||  
	        		   	(!isNullorEmpty(oldAdress.getZipPostalCode()) && !isNullorEmpty(newAdress.getZipPostalCode())
	        		   		&& !oldAdress.getZipPostalCode().equals(newAdress.getZipPostalCode()))){
	        	    logs.add(createActivityLog("UPDATE", "Adr.ZipCode", oldAdress.getZipPostalCode(), newAdress.getZipPostalCode(), activityClassName, partnerID,null,null));	
	           }
	           
	           if( (!isNullorEmpty(oldAdress.getCountry()) && isNullorEmpty(newAdress.getCountry())) ||
	        		   (isNullorEmpty(oldAdress.getCountry()) && !isNullorEmpty(newAdress.getCountry())) ||
	        		   	(!isNullorEmpty(oldAdress.getCountry()) && !isNullorEmpty(newAdress.getCountry())
	        		   		&& !oldAdress.getCountry().equals(newAdress.getCountry()))){
	        	    logs.add(createActivityLog("UPDATE", "Adr.Country", oldAdress.getCountry(), newAdress.getCountry(), activityClassName, partnerID,null,null));	
	           }
		}else if(oldAdress == null && newAdress != null){
				logs.add(createActivityLog("INSERT", "Address", null, newAdress.toString(), activityClassName, partnerID,null,null));
		}else if(oldAdress != null && newAdress == null){
				logs.add(createActivityLog("DELETE", "Address", oldAdress.toString(), null, activityClassName, partnerID, null, null));
		}
   }
   
   
   
   
   /**
    * Finds the stored destination with the same ID in the partner's current profile, then
    * delegates to the three-argument compare. The ID match here is exact and case-sensitive. A
    * null new destination never matches, so both sides become null and nothing is logged. A
    * partner missing from ProfileStore throws and is caught below.
    */
   public  static void compare( String partnerID,
		   Destination newDest, Vector<ActivityLogEntry> logs, String activityClassName) {
			
		try{
			String destinationID = (newDest != null) ? newDest.getDestinationID() : null;
			Vector dests = ProfileStore.getProfile(partnerID).getDestinationVector();
			Destination oldDest = null;
			boolean isExists = false;
			String enumDestID = null;

			Enumeration elems = dests.elements();
			while (elems.hasMoreElements()) {
				oldDest = (Destination) elems.nextElement();
				enumDestID = oldDest.getDestinationID();
				if (destinationID != null && destinationID.equals(enumDestID)) {
					isExists = true;
					break;
				}
			}

			// The scan leaves oldDest pointing at the last element it visited even when none
			// matched. It must be cleared, or an unrelated destination would be compared as the
			// old version.
			if (!isExists) {
				oldDest = null;
			}
			compare(partnerID, newDest, oldDest, logs, activityClassName);
		}catch (Exception e) {
            SystemLog2.logError(e);
        }
	   
	   
   }
   
   /**
    * Both sides present leads to a field-by-field comparison. Only one side present logs the whole
    * destination's toString as an insert or a delete, and neither side logs nothing.
    */
   public  static void compare( String partnerID,
		   Destination newDest, Destination oldDest, Vector<ActivityLogEntry> logs, String activityClassName) {
	   
   try{ 		   
		   if(oldDest != null && newDest != null){
			    createLogForDeliverySettings(partnerID,oldDest,newDest,logs,activityClassName);
		   }else if(oldDest == null && newDest != null){
			    logs.add(createActivityLog("INSERT", "Delivery Settings", null, newDest.toString(), activityClassName, partnerID, null, null));
		   }else if(oldDest != null && newDest == null){
			    logs.add(createActivityLog("DELETE", "Delivery Settings", oldDest.toString(), null, activityClassName, partnerID, null, null));
		   }
   }catch (Exception e) { 
       SystemLog2.logError(e);
   }
   }
   
   /**
    * Extended field values follow a presence rule. With no old field, an insert is logged only if
    * the new field has a value. With an old value and any new value, an UPDATE is logged without
    * comparing the two. With an old value and no new value, a delete is logged. With an old field
    * but a null old value, nothing is logged.
    */
   public  static void compare( String partnerID,
		   ExtendedProfileField newPF, ExtendedProfileField oldPF, Vector<ActivityLogEntry> logs, String activityClassName)
   {	   
	   if(oldPF == null){
			if(newPF != null && newPF.getValue() != null){
				logs.add(createActivityLog("INSERT", "Extended Profile Field value", null,newPF.getValue().toString(), activityClassName, partnerID,null,null));
			}
		    return;
		}	   
	   if(oldPF.getValue() != null){
            if (newPF != null && newPF.getValue() != null) {				
				logs.add(createActivityLog("UPDATE", "Extended Profile Field value", oldPF.getValue().toString(),newPF.getValue().toString(), activityClassName, partnerID,null,null));
			}else{
				logs.add(createActivityLog("DELETE", "Extended Profile Field value", oldPF.getValue().toString(),null, activityClassName, partnerID,null,null));
			}
		}   
   }	   
   
   /**
    * Compares a submitted external ID against the partner's stored IDs from ProfileOps.getIDs. It
    * uses the first stored ID with the same key, ignoring case. The external ID text is compared
    * case-insensitively and only when both are present. The type change is logged with names from
    * the reversed type table, falling back to the numeric code. If the type table cannot be read,
    * the codes are printed.
    */
   public static void compare(ID newID, Vector<ActivityLogEntry> logs,String activityClassName){
	   if(newID != null){
		   String partnerID = newID.getInternalID();
		   Hashtable ht = null;
		   Hashtable ht2 = null;
		   try{
			   ht = LookupStore.getExternalIDTypes();
			   ht2= reverseHash(ht);
		   }catch(Exception e){}		   
		   // The partner ID comes from the ID's internal ID; without one there is nothing to look
		   // up, so no entry is produced.
		   if( partnerID  != null && partnerID.length()!=0 ){
			   try{
				   Vector vc =null;
				   vc=ProfileOps.getIDs(partnerID);
				   if(vc != null){
						Object[] obj = vc.toArray();
		    	    for (int i=0;i<obj.length;i++){
		        		ID oldID = (ID) obj[i];
		        		if(oldID != null && oldID.getIDKey().equalsIgnoreCase(newID.getIDKey())){
		        			String oldExternalID = oldID.getExternalID();
	        	    		String newExternalID = newID.getExternalID();
	        	    		String oldIDT1=null;
	        	    		String newIDT1=null;
	        	    		int oldIDType = oldID.getIDType();
	        	    		int newIDType = newID.getIDType();
	        	    		if(oldExternalID != null && newExternalID != null){
	        	    			if(!oldExternalID.equalsIgnoreCase(newExternalID)){
	        	    				logs.add(createActivityLog("UPDATE", "ExternalID",oldExternalID, 
	        	    						newExternalID, activityClassName, partnerID,null,null));
	        	    			}
	        	    		}
	        	    		if(oldIDType != newIDType){
	        	    			oldIDT1 = ((new Integer(oldIDType)).toString());
    		                newIDT1 = ((new Integer(newIDType)).toString());
    		                if (ht2 != null){
    		                	if (ht2.get((new Integer(oldIDType)).toString()) != null){
    		                		oldIDT1 = (String)ht2.get((new Integer(oldIDType)).toString());
    		                	}
    		                	if (ht2.get((new Integer(newIDType)).toString()) != null){
    		                		newIDT1 = (String)ht2.get((new Integer(newIDType)).toString());
    		                	}
    		                }
    		                logs.add(createActivityLog("UPDATE", "External IDType", oldIDT1, 
        	    						newIDT1, activityClassName, partnerID,null,null));
	        	    		}
		        			// Setting the index to the array length stops the loop after the first
		        			// matching key, in the same way as a break.
		        			i=obj.length;
		        		}
		        	}
		           }				   
			   }catch(Exception e){
                SystemLog2.logError(e);
			   }
		   }
	   }
   }
   
   
   /**
    * Compares two external IDs and logs changes only when their keys match ignoring case.
    * Otherwise it logs an insert or delete of the single side given. Labels name the type through
    * the reversed type table. When that table is unavailable or lacks the code, concat throws and
    * the catch records the error instead of an entry.
    */
   public  static void compare( ID newID, ID oldID, Vector<ActivityLogEntry> logs,String activityClassName) {
	   Hashtable ht = null;
	   Hashtable ht2 = null;
	   try{
		   ht = LookupStore.getExternalIDTypes();
		   ht2= reverseHash(ht);
	   }catch(Exception e){}
   try{
		   if(oldID != null && newID != null){
			   if(oldID.getIDKey().equalsIgnoreCase(newID.getIDKey())){
				   String partnerID = newID.getInternalID();
				   String oldExternalID = oldID.getExternalID();
	    		   String newExternalID = newID.getExternalID();
	    		   String oldIDT1=null;
	    		   String newIDT1=null;
	    		   int oldIDType = oldID.getIDType();
	    		   int newIDType = newID.getIDType();
	    		   if(oldExternalID != null && newExternalID != null){
	    			   if(!oldExternalID.equalsIgnoreCase(newExternalID)){
	    				   logs.add(createActivityLog("UPDATE", "External ID of Type ".concat((String)ht2.get((new Integer(newID.getIDType())).toString())),oldExternalID, 
	    						   newExternalID, activityClassName, partnerID,null,null));
	    			   }
	    		   }
	    		   // A type change prints both codes. Each code is replaced by its name when the
	    		   // reversed table has one, so an unmapped code still appears as its number.
	    		   if(oldIDType != newIDType){
	    			   oldIDT1 = ((new Integer(oldIDType)).toString());
		               newIDT1 = ((new Integer(newIDType)).toString());
		               if (ht2 != null){
		            	   if (ht2.get((new Integer(oldIDType)).toString()) != null){
		            		   oldIDT1 = (String)ht2.get((new Integer(oldIDType)).toString());
		            	   }
		            	   if (ht2.get((new Integer(newIDType)).toString()) != null){
		            		   newIDT1 = (String)ht2.get((new Integer(newIDType)).toString());
		            	   }
		               }
		               
		               logs.add(createActivityLog("UPDATE", "External IDType", oldIDT1, 
		       						newIDT1, activityClassName, partnerID,null,null)); 
	    		   }
			   }
		   }else if(oldID == null && newID != null){
			   logs.add(createActivityLog("INSERT", "External ID of Type " 
						.concat((String) ht2.get((new Integer(newID.getIDType())).toString())), null,newID.getExternalID(), activityClassName, newID.getInternalID(),null,null));
	   }else if(oldID != null && newID == null){
 			 logs.add(createActivityLog("DELETE", "External ID of Type " 
              .concat((String) ht2.get((new Integer(oldID.getIDType())).toString())), oldID.getExternalID(),null, activityClassName, oldID.getInternalID(),null,null));

	   }
   }catch (Exception e) { 
       SystemLog2.logError(e);
   }
   }
   
   
   /**
    * Treats the two ID arrays as sets. If one side is empty, everything on the other side is added
    * or deleted. Otherwise membership is tested with contains in both directions. Deletions are
    * logged before additions, each with the group's name from LookupStore. Example: old [A,B] and
    * new [B,C] gives a delete for A, then an insert for C. A repeated old ID is deleted once per
    * copy.
    */
   public static void compare( String partnerId, String[] profileGroupsIds, String[] oldProfGrpIds, Vector<ActivityLogEntry>
			logs,String activityClassName) {
		try{
			ArrayList<String> oldProfGrps = null;
			ArrayList<String> newProfGrps = null;
			Vector<String> deleteProfGrps = new Vector<String>();
			Vector<String> addProfGrps = new Vector<String>();
			
			if(oldProfGrpIds != null && oldProfGrpIds.length > 0){
				oldProfGrps = new ArrayList<String>(oldProfGrpIds.length);
				for(int i =0;i<oldProfGrpIds.length;i++){
					oldProfGrps.add(oldProfGrpIds[i]);
				}
			}
			
			if(profileGroupsIds != null && profileGroupsIds.length > 0){
				newProfGrps = new ArrayList<String>(profileGroupsIds.length);
				for(int i =0;i<profileGroupsIds.length;i++){
					newProfGrps.add(profileGroupsIds[i]);
				}
			}
			
			// If the old PGs are null and the new ones have values, move the 
			// new profile groups into the addProfGrps structure.
			if((oldProfGrps == null || oldProfGrps.size() == 0) && (newProfGrps != null && newProfGrps.size() > 0)){
				addProfGrps.addAll(newProfGrps);
			}
			
			// If the new PGs are null and the old ones have values, move the
			// old profile groups into the deleteProfGrps structure.
			if((newProfGrps == null || newProfGrps.size() == 0) && (oldProfGrps != null && oldProfGrps.size() > 0)){
				deleteProfGrps.addAll(oldProfGrps);
			}
   		
			//if the new PGs exists and the old ones have values (we get a PG that is no longer there)
			// add that to the delete PG structure.
			if((oldProfGrps != null && oldProfGrps.size() > 0) && (newProfGrps != null && newProfGrps.size() > 0)){
				Iterator itr = oldProfGrps.iterator();
				while(itr.hasNext()){
					String profGrp = (String)itr.next();
					if(!newProfGrps.contains(profGrp)){
						deleteProfGrps.add(profGrp);
					}
				}
			}
   		
			//if the new PGs exists and the old ones have values (we get a PG that was not there before)
			// add that to the add PG structure.
			if((newProfGrps != null && newProfGrps.size() > 0) && (oldProfGrps != null && oldProfGrps.size() > 0)){
				Iterator itr = newProfGrps.iterator();
				while(itr.hasNext()){
					String profGrp = (String)itr.next();
					if(!oldProfGrps.contains(profGrp)){
						addProfGrps.add(profGrp);
					}
				}
			}
			
			if(deleteProfGrps.size() > 0){
				Iterator itr = deleteProfGrps.iterator();
				while(itr.hasNext()){					
					String profileGrpID= (String)itr.next();
					String groupname = LookupStore.getProfileGroupName(profileGrpID);
					logs.add(createActivityLog("DELETE", "ProfileGroup Membership", groupname, null, activityClassName, partnerId,null,null));
				}
			}
			
			if(addProfGrps.size() > 0){
				Iterator itr = addProfGrps.iterator();
				while(itr.hasNext()){
					String profileGrpID= (String)itr.next();
					String groupname = LookupStore.getProfileGroupName(profileGrpID);
					logs.add(createActivityLog("INSERT", "ProfileGroup Membership", null, groupname, activityClassName, partnerId,null,null));
				}
			}
		}catch(Exception e){
            SystemLog2.logError(e);
    	}
	}
    
   /**
    * Routing TPA change logging goes entirely to TPA's own logTPAUpdate; this class adds nothing.
    */
   public final static void logTPAUpdate(TPA oldTPA, TPA newTPA, String activityClassName){ 
	   TPA.logTPAUpdate(oldTPA, newTPA, activityClassName);
    }
    
   /**
    * Compares a delivery queue's name, type, state and schedule, the first three through equals on
    * the prior value. Either queue null logs nothing. The schedule uses the same three independent
    * presence checks as archival services, so two present schedules always log an UPDATE.
    */
   public static void compare(DeliveryQueue priorQ, DeliveryQueue newQ, Vector<ActivityLogEntry> logs, String activityClass) {
   	try {
			if (priorQ == null || newQ == null) {
				return;
			}
			if (!priorQ.getQueueName().equals(newQ.getQueueName())) {
               logs.add(createActivityLog("UPDATE", "Queue: Queue Name", priorQ.getQueueName(), newQ.getQueueName(), activityClass, null, null, null));
			}

			if (!priorQ.getQueueType().equals(newQ.getQueueType())) {
               logs.add(createActivityLog("UPDATE", "Queue: Queue Type", priorQ.getQueueType(), newQ.getQueueType(), activityClass, null, null, null));
			}

			//Compare the states
			if (!priorQ.getState().equals(newQ.getState())) {
               logs.add(createActivityLog("UPDATE", "Queue: State", priorQ.getState(), newQ.getState(), activityClass, null, null, null));
			}

       //Compare the schedules
       DeliverySchedule priorSch = priorQ.getSchedule();
       DeliverySchedule newSch = newQ.getSchedule();
       if (priorSch != null && newSch == null) { //prior has delivery schedule but new does not
         logs.add(createActivityLog("DELETE", "Queue: Delivery Schedule", priorSch.toString(), "null", activityClass, null, null, null));
       }
       if (priorSch == null && newSch != null) {
         logs.add(createActivityLog("INSERT", "Queue: Delivery Schedule", "null", newSch.toString(), activityClass, null, null, null));
       }
       if (priorSch != null && newSch != null) {
         logs.add(createActivityLog("UPDATE", "Queue: Delivery Schedule", priorSch.toString(), newSch.toString(), activityClass, null, null, null));
       }

     } catch (Exception e) {
         SystemLog2.logError(e);
    	}
    }
   
   /**
    * Builds the whole rule difference as one text and writes it as one or more UPDATE entries
    * carrying the prior rule name and the new rule's ID. When the text exceeds the FullMessage
    * column limit from SQLLimits, it is split into chunks. Nothing is logged when the compare
    * returns null, because a rule was missing or an error occurred, or empty, because nothing
    * changed.
    */
   public static final void logRuleUpdate(RoutingRule priorRule,RoutingRule rule, String activityClassName){   	
   		String newline = System.getProperty("line.separator");
   		Vector<ActivityLogEntry> logs = new Vector<ActivityLogEntry>();
   		
   		int activityFullMessageColSize= SQLLimits.getLimit("ActivityLog.FullMessage");
   		String fullMessageString =  compare(priorRule, rule);
		if(fullMessageString != null && !"".equals(fullMessageString)){
			if( fullMessageString.length() > activityFullMessageColSize){
				String tempString = "";
				int count = 0;
				// Each chunk takes limit minus 90 characters, leaving room for the continuation
				// texts and line separators. It then cuts back to the last newline so a line stays
				// whole. Example: limit 1000, text 2500 with a newline at 900 gives a chunk of 900
				// and a remainder of 1600, then another chunk, then a final entry for the rest.
				while(fullMessageString.length() > activityFullMessageColSize){													
					tempString = fullMessageString.substring(0, activityFullMessageColSize - 90);							
					// A newline at position 0 or none at all means no useful cut point, so the
					// chunk keeps its full length and may split a line.
					int cutIndex = tempString.lastIndexOf("\n");
					if (cutIndex > 0) {
						tempString = tempString.substring(0, cutIndex);
					}
					fullMessageString = fullMessageString.substring(tempString.length(), fullMessageString.length());		
					// The first chunk only gets a trailing continuation text, and middle chunks
					// get texts at both ends. The final remainder, written after the loop, only
					// gets the leading one, so a reader can follow the pieces in order.
					if(count == 0){
						tempString =  tempString + newline + SystemLog2.clientFormat(2, 5026);
					}else{
						tempString = SystemLog2.clientFormat(2, 5025) + tempString + newline + SystemLog2.clientFormat(2, 5026);
					}
					logs.add(createActivityLog("UPDATE", SystemLog2.clientFormat(2, 1155),priorRule.getName(), tempString, activityClassName, null,null,rule.getID()));
					count++;
				}
				tempString = SystemLog2.clientFormat(2, 5025) + newline + fullMessageString;
				logs.add(createActivityLog("UPDATE", SystemLog2.clientFormat(2, 1155),priorRule.getName(), tempString, activityClassName, null,null,rule.getID()));
			}else{
				logs.add(createActivityLog("UPDATE", SystemLog2.clientFormat(2, 1155),priorRule.getName(), fullMessageString, activityClassName, null,null,rule.getID()));
			}			
			if(logs.size() > 0){
				for(Iterator<ActivityLogEntry> itr = logs.iterator(); itr.hasNext();){
					EventOperations.log( itr.next());
				}
			}
		}
	}   
   
    /**
     * Compares the 2 services and logs the differences
     * @param priorArchSvc
     * @param newArchSvc
     * @param activityclassName
     */
   public static final void logArchiveSvcUpdate(ScheduledArchivalService priorArchSvc, ScheduledArchivalService newArchSvc, String activityclassName){   	
	   // Entries reach EventOperations.log in the order compare appended them. Equal services, or
	   // a missing service, produce no log calls.
	   Vector<ActivityLogEntry> logs = new Vector<ActivityLogEntry>();
	   compare(priorArchSvc, newArchSvc, logs, activityclassName);
		if(logs.size() > 0){
			for(Iterator itr=logs.iterator();itr.hasNext();)
			{		
				EventOperations.log( (ActivityLogEntry)itr.next());
			}			
		}
   }
    
   /**
    * Compares the 2 document attribute and logs the differences
    * @param priorDocAttribute
    * @param newDocAttribute
    * @param activityclassName
    */
   public static final void logBizDocAttribUpdate(BizDocAttribute priorDocAttribute, BizDocAttribute newDocAttribute, String activityclassName){   	
	   Vector<ActivityLogEntry> logs = new Vector<ActivityLogEntry>();
	   compare(priorDocAttribute, newDocAttribute, logs, activityclassName);
		if(logs.size() > 0){
			for(Iterator itr=logs.iterator();itr.hasNext();)
			{		
				EventOperations.log( (ActivityLogEntry)itr.next());
			}			
		}
   }  

   /**
    * Compares the 2 document types and logs the differences
    * @param priorDocType
    * @param newDocType
    * @param activityclassName
    */
   public static final void logBizDocTypeUpdate(BizDocType priorDocType, BizDocType newDocType, String activityclassName){   	
	   Vector<ActivityLogEntry> logs = new Vector<ActivityLogEntry>();
	   // Document types have their own comparison on BizDocType. It is reached here through the
	   // prior type, and this method only writes out what it collects.
	   priorDocType.compare(priorDocType, newDocType, logs, activityclassName);
		if(logs.size() > 0){
			for(Iterator itr=logs.iterator();itr.hasNext();)
			{		
				EventOperations.log( (ActivityLogEntry)itr.next());
			}			
		}
   } 
   
   public static final void logPartnerUpdate(Profile oldProf, Profile newProfile, String activityclassName){   	
	   // The profile compare catches its own errors, so a failing profile still writes the entries
	   // collected before the failure.
	   Vector<ActivityLogEntry> logs = new Vector<ActivityLogEntry>();
	   compare(oldProf, newProfile, logs, activityclassName);
		if(logs.size() > 0){
			for(Iterator itr=logs.iterator();itr.hasNext();)
			{		
				EventOperations.log( (ActivityLogEntry)itr.next());
			}			
		}
   }
   
   public static final void logQueueUpdate(DeliveryQueue priorQ, DeliveryQueue newQ, String activityClassName){   	
	   // Queue differences are collected first and logged afterwards, so a comparison failure
	   // never leaves a partly logged entry being built.
	   Vector<ActivityLogEntry> logs = new Vector<ActivityLogEntry>();
	   compare(priorQ,  newQ, logs, activityClassName);
		if(logs.size() > 0){
			for(Iterator itr=logs.iterator();itr.hasNext();)
			{		
				EventOperations.log( (ActivityLogEntry)itr.next());
			}			
		}
   }	
   
   public static final void logpfmdUpdate(ProfileFieldMetaData oldPfmd, ProfileFieldMetaData pfmd, String activityClassName){   	
	   // The argument order, with the class name before the Vector, selects the private metadata
	   // compare. That compare has no try block, so its exceptions reach this caller before
	   // anything is logged.
	   Vector<ActivityLogEntry> logs = new Vector<ActivityLogEntry>();
	   compare(oldPfmd, pfmd, activityClassName,logs);
		if(logs.size() > 0){
			for(Iterator itr=logs.iterator();itr.hasNext();)
			{		
				EventOperations.log( (ActivityLogEntry)itr.next());
			}			
		}
   }
   
   /**
    * Compares two destinations of one partner. Every label starts with the new protocol so entries
    * from different delivery methods stay apart. Text fields treat null and blank as equal and
    * otherwise compare ignoring case, so changing only letter case logs nothing. A protocol change
    * is logged only when both protocols are non-blank.
    */
   private static void createLogForDeliverySettings(String partnerID,Destination oldDest, Destination newDest,Vector<ActivityLogEntry> logs, String activityClassName){
	   if( !isNullorEmpty(oldDest.getProtocol()) && !isNullorEmpty(newDest.getProtocol())){
           if(!oldDest.getProtocol().equalsIgnoreCase(newDest.getProtocol())){
        	   logs.add(createActivityLog("UPDATE", newDest.getProtocol()+"- Delivery.Protocol", oldDest.getProtocol(), newDest.getProtocol(), activityClassName, partnerID,null,null));
           }
       }
       
       if(oldDest.isPrimary() != newDest.isPrimary()){
    	   logs.add(createActivityLog("UPDATE", newDest.getProtocol()+"- Delivery.isPrimary", (new MBoolean(oldDest.isPrimary())).toString(), (new Boolean(newDest.isPrimary())).toString(), activityClassName, partnerID,null,null));
       }
       
       if(!isNullorEmpty(oldDest.getHost()) && 
        		   !isNullorEmpty(newDest.getHost())){
        	   if(!oldDest.getHost().equalsIgnoreCase(newDest.getHost())){
        		   logs.add(createActivityLog("UPDATE", newDest.getProtocol()+"- Delivery.Host", oldDest.getHost(), newDest.getHost(), activityClassName, partnerID,null,null));
        	   }    	   
       }else if( isNullorEmpty(oldDest.getHost()) &&
        		   !isNullorEmpty(newDest.getHost())){
        	   logs.add(createActivityLog("UPDATE", newDest.getProtocol()+"- Delivery.Host","null", newDest.getHost(), activityClassName, partnerID,null,null));
       }else if( isNullorEmpty(newDest.getHost()) && 
        		   !isNullorEmpty(oldDest.getHost())){
    	   logs.add(createActivityLog("UPDATE", newDest.getProtocol()+"- Delivery.Host", oldDest.getHost(), "null", activityClassName, partnerID,null,null));
       }
   
      if( !isNullorEmpty(oldDest.getPort()) && 
        		   !isNullorEmpty(newDest.getPort())){
        	   if(!oldDest.getPort().equalsIgnoreCase(newDest.getPort())){
        		   logs.add(createActivityLog("UPDATE", newDest.getProtocol()+"- Delivery.Port", oldDest.getPort(), newDest.getPort(), activityClassName, partnerID,null,null));
        	   }
      }else if( isNullorEmpty(oldDest.getPort()) &&
        		!isNullorEmpty(newDest.getPort())){
    	   logs.add(createActivityLog("UPDATE", newDest.getProtocol()+"- Delivery.Port","null", newDest.getPort(), activityClassName, partnerID,null,null));
      }else if( isNullorEmpty(newDest.getPort()) && 
        		!isNullorEmpty(oldDest.getPort())){
    	   logs.add(createActivityLog("UPDATE", newDest.getProtocol()+"- Delivery.Port", oldDest.getPort(), "null", activityClassName, partnerID,null,null));
      }
   
      if( !isNullorEmpty(oldDest.getLocation()) && 
        		   !isNullorEmpty(newDest.getLocation())){
        	   if(!oldDest.getLocation().equalsIgnoreCase(newDest.getLocation())){
        		   logs.add(createActivityLog("UPDATE", newDest.getProtocol()+"- Delivery.Location", oldDest.getLocation(), newDest.getLocation(), activityClassName, partnerID,null,null));
        	   }
      }else if( isNullorEmpty(oldDest.getLocation()) && 
        		!isNullorEmpty(newDest.getLocation())){
    	   logs.add(createActivityLog("UPDATE", newDest.getProtocol()+"- Delivery.Location","null", newDest.getLocation(), activityClassName, partnerID,null,null));
      }else if( isNullorEmpty(newDest.getLocation()) && 
        		!isNullorEmpty(oldDest.getLocation())){
    	   logs.add(createActivityLog("UPDATE", newDest.getProtocol()+"- Delivery.Location", oldDest.getLocation(), "null", activityClassName, partnerID,null,null));
      }
   
      if( !isNullorEmpty(oldDest.getUser()) && 
        		   !isNullorEmpty(newDest.getUser())){
        	   if(!oldDest.getUser().equalsIgnoreCase(newDest.getUser())){
        		   logs.add(createActivityLog("UPDATE", newDest.getProtocol()+"- Delivery.User", oldDest.getUser(), newDest.getUser(), activityClassName, partnerID,null,null));
        	   }
      }else if( isNullorEmpty(oldDest.getUser()) && 
        		!isNullorEmpty(newDest.getUser())){
    	   logs.add(createActivityLog("UPDATE", newDest.getProtocol()+"- Delivery.User","null", newDest.getUser(), activityClassName, partnerID,null,null));
      }else if( isNullorEmpty(newDest.getUser()) && 
        		!isNullorEmpty(oldDest.getUser())){
    	   logs.add(createActivityLog("UPDATE", newDest.getProtocol()+"- Delivery.User", oldDest.getUser(), "null", activityClassName, partnerID,null,null));
      }
   
      if( !isNullorEmpty(oldDest.getPassword()) && 
        		   !isNullorEmpty(newDest.getPassword())){
        	   if(!oldDest.getPassword().equalsIgnoreCase(newDest.getPassword())){
        		   // Passwords are never written as text: each value becomes asterisks of its
        		   // trimmed length, so "secret" is logged as six asterisks. A change from "abc"
        		   // to "ABC" is not logged, because the comparison ignores case.
        		   logs.add(createActivityLog("UPDATE", newDest.getProtocol()+"- Delivery.Password", asterisks(oldDest.getPassword()), asterisks(newDest.getPassword()), activityClassName, partnerID,null,null));
        	   }
      }else if( isNullorEmpty(oldDest.getPassword()) && 
        		!isNullorEmpty(newDest.getPassword())){
    	   logs.add(createActivityLog("UPDATE", newDest.getProtocol()+"- Delivery.Password","null", asterisks(newDest.getPassword()), activityClassName, partnerID,null,null));
      }else if( isNullorEmpty(newDest.getPassword()) && 
        		!isNullorEmpty(oldDest.getPassword())){
    	   logs.add(createActivityLog("UPDATE", newDest.getProtocol()+"- Delivery.Password", asterisks(oldDest.getPassword()), "null", activityClassName, partnerID,null,null));
      }
      
      if( oldDest.getCustomData() != null &&
    		  newDest.getCustomData() != null){
    	  // Custom data is a byte array, compared by content with Arrays.equals. For the log it is
    	  // turned into text with new String, which decodes with the platform default charset.
    	  if(!Arrays.equals(oldDest.getCustomData(),newDest.getCustomData())){
    		  logs.add(createActivityLog("UPDATE", newDest.getProtocol()+"- Delivery.CustomData", (new String(oldDest.getCustomData())), (new String(newDest.getCustomData())), activityClassName, partnerID,null,null));
    	  }
      }else if( oldDest.getCustomData() == null &&
    		  newDest.getCustomData() != null){
    	  logs.add(createActivityLog("UPDATE", newDest.getProtocol()+"- Delivery.CustomData", "null", (new String(newDest.getCustomData())), activityClassName, partnerID,null,null));
      }else if( newDest.getCustomData() == null &&
    		  oldDest.getCustomData() != null){
    	  logs.add(createActivityLog("UPDATE", newDest.getProtocol()+"- Delivery.CustomData", (new String(oldDest.getCustomData())), "null", activityClassName, partnerID,null,null));
      }

   }
    
   /**
    * Compares extended profile field metadata. Field name, group name and data type are compared
    * through equals on the old value, so they are expected to be set. Description, default value
    * and valid values use the three-branch null rule. Max length and the required and deleted
    * flags are compared directly, and the flags are printed through MBoolean. No entry carries a
    * partner ID.
    */
   private static void compare(ProfileFieldMetaData oldPfmd, ProfileFieldMetaData pfmd, String activityClassName, Vector<ActivityLogEntry> logs){
	   if(!oldPfmd.getFieldName().equals(pfmd.getFieldName())){
           logs.add(createActivityLog("UPDATE", "ExtendedField:FieldName", oldPfmd.getFieldName(), pfmd.getFieldName(), activityClassName, null,null,null));
       }
       
       if(!oldPfmd.getGroupName().equals(pfmd.getGroupName())){
    	    logs.add(createActivityLog("UPDATE", "ExtendedField:GroupName", oldPfmd.getGroupName(), pfmd.getGroupName(), activityClassName, null,null,null));
       }
       
       if( oldPfmd.getDescription() != null && 
    		   pfmd.getDescription() != null){
           if(!oldPfmd.getDescription().equals(pfmd.getDescription())){
         	    logs.add(createActivityLog("UPDATE", "ExtendedField:Description", oldPfmd.getDescription(), pfmd.getDescription(), activityClassName, null,null,null));
           }
       }else if( oldPfmd.getDescription() == null && 
    		   	pfmd.getDescription() != null){
     	    logs.add(createActivityLog("UPDATE", "ExtendedField:Description", "null", pfmd.getDescription(), activityClassName, null,null,null));
       }else if( oldPfmd.getDescription() != null && 
    		   	pfmd.getDescription() == null){
 	 	    logs.add(createActivityLog("UPDATE", "ExtendedField:Description",oldPfmd.getDescription(), "null", activityClassName, null,null,null));
       }
       
       if(!oldPfmd.getDatatype().equals(pfmd.getDatatype())){
     	    logs.add(createActivityLog("UPDATE", "ExtendedField:DataType", oldPfmd.getDatatype(), pfmd.getDatatype(), activityClassName, null,null,null));
       }
       
       
       if( oldPfmd.getDefaultValue() != null && 
    		   pfmd.getDefaultValue() != null){
           if(!oldPfmd.getDefaultValue().equals(pfmd.getDefaultValue())){
         	    logs.add(createActivityLog("UPDATE", "ExtendedField:DefaultValues", oldPfmd.getDefaultValue(), pfmd.getDefaultValue(), activityClassName, null,null,null));
           }
       }else if( oldPfmd.getDefaultValue() == null && 
    		   	pfmd.getDefaultValue() != null){
    	    	logs.add(createActivityLog("UPDATE", "ExtendedField:DefaultValues", "null", pfmd.getDefaultValue(), activityClassName, null,null,null));
       }else if( oldPfmd.getDefaultValue() != null && 
    		   	pfmd.getDefaultValue() == null){
    	    	logs.add(createActivityLog("UPDATE", "ExtendedField:DefaultValues", oldPfmd.getDefaultValue(), null, activityClassName, null,null,null));
       }
       
       if(oldPfmd.getMaxLength() != pfmd.getMaxLength()){
     	   logs.add(createActivityLog("UPDATE", "ExtendedField:MaxLength", (new Integer(oldPfmd.getMaxLength())).toString(), (new Integer(pfmd.getMaxLength())).toString(), activityClassName, null,null,null));
       }
       
       if( oldPfmd.getValidValueString() != null && 
    		   pfmd.getValidValueString() != null){
           if(!oldPfmd.getValidValueString().equals(pfmd.getValidValueString())){
         	    logs.add(createActivityLog("UPDATE", "ExtendedField:ValidValues", oldPfmd.getValidValueString(), pfmd.getValidValueString(), activityClassName, null,null,null));
           }
       }else if( oldPfmd.getValidValueString() == null && 
    		   	pfmd.getValidValueString() != null){
 	    	logs.add(createActivityLog("UPDATE", "ExtendedField:ValidValues", "null", pfmd.getValidValueString(), activityClassName, null,null,null));
       }else if( oldPfmd.getValidValueString() != null && 
    		   	pfmd.getValidValueString() == null && 
    		   	!oldPfmd.getValidValueString().equals(pfmd.getValidValueString())){
 	    	logs.add(createActivityLog("UPDATE", "ExtendedField:ValidValues", oldPfmd.getValidValueString() , "null", activityClassName, null,null,null));
       }
       
       if(oldPfmd.isRequired() != pfmd.isRequired()){
     	   logs.add(createActivityLog("UPDATE", "ExtendedField:isRequired", (new MBoolean(oldPfmd.isRequired())).toString(), (new MBoolean(pfmd.isRequired())).toString(), activityClassName, null,null,null));
       }
       
       if(oldPfmd.isDeleted() != pfmd.isDeleted()){
         	   logs.add(createActivityLog("UPDATE", "ExtendedField:isDeleted", (new MBoolean(oldPfmd.isDeleted())).toString(), (new MBoolean(pfmd.isDeleted())).toString(), activityClassName, null,null,null));
       }       
   }
   
   /**
    * Blank means empty after trim, so a string of spaces or tabs counts as missing the same as
    * null.
    */
   private static boolean isNullorEmpty(String key){
	   return (key == null || key.trim().length()==0)?true:false;
   }

   /**
    * Builds a multi-line description of how a routing rule changed, one line per difference, each
    * starting with two tabs and ending with a newline. All label texts come from SystemLog2
    * messages. It returns null when either rule is missing or any step throws. It returns an empty
    * string when nothing differs, which logRuleUpdate treats as nothing to log.
    */
   private static String compare(RoutingRule priorPR, RoutingRule newPR){
	   try{		   
		   if(priorPR == null || newPR == null){
			   return null;
		   }
		   
		   StringBuffer buff = new StringBuffer();
		   
		   //Rule name
		   if(I18NUtil.equals(priorPR.getName(),newPR.getName()) != 0){
			   buff.append("\t\t" + SystemLog2.serverFormat(5, 4260) + " \"" + priorPR.getName() + "\" " + SystemLog2.serverFormat(5, 4259) + " \"" + newPR.getName() + "\"\n");
		   }
		   
		   //Description
		   if(null == priorPR.getDescription()){
			   priorPR.setDescription("");
		   }
		   if(null == newPR.getDescription()){
			   newPR.setDescription("");
		   }
		   if(I18NUtil.equals(priorPR.getDescription(),newPR.getDescription()) != 0){
			   buff.append("\t\t" + SystemLog2.serverFormat(5, 4261) + " \"" + priorPR.getDescription() + "\" " + SystemLog2.serverFormat(5, 4259) + " \"" + newPR.getDescription() + "\"\n");
		   }
		   
		   //Disabled
		   if(!(new Boolean(priorPR.isDisabled())).equals(new Boolean(newPR.isDisabled()))){
			   // The disabled flags are printed negated, so the line shows the enabled state
			   // before and after.
			   buff.append("\t\t" + SystemLog2.serverFormat(5, 4264) + " \"" + !priorPR.isDisabled() + "\" " + SystemLog2.serverFormat(5, 4259) + " \"" + !newPR.isDisabled() + "\"\n ");
		   }
		   
		   //Senders
		   compareStringArray(buff, priorPR.getSender(), newPR.getSender(), 0);		   
		   
		   //Receivers
		   compareStringArray(buff, priorPR.getReceiver(), newPR.getReceiver(), 1);		   
		   
		   //Sender Profile Groups
		   compareStringArray(buff, priorPR.getSenderGroups(), newPR.getSenderGroups(), 2);		   
		   
		   //Receiver Profile Groups
		   compareStringArray(buff, priorPR.getReceiverGroups(), newPR.getReceiverGroups(), 3);		   
		   
		   //Message type
		   compareStringArray(buff, priorPR.getMessageType(), newPR.getMessageType(), 4);		   
		   
		   //User Status
		   compareStringArray(buff, priorPR.getUserStatus(), newPR.getUserStatus(), 5);		   
		   
		   //Contains error
		   if(priorPR.containsErrors() != null && priorPR.containsErrors()!= null){
			   if(!priorPR.containsErrors().equals(newPR.containsErrors())){
				   buff.append("\t\t" + SystemLog2.serverFormat(5, 4264) + " \"" + priorPR.containsErrors() + "\" " + SystemLog2.serverFormat(5, 4259) + " \"" + newPR.containsErrors() + "\"\n ");
			   }
		   }
		   
		   //Attribute Conditions
		   if( priorPR.getAttribConditions() != null && newPR.getAttribConditions() != null){
			   String[][] priorAttrConds = priorPR.getAttribConditions();
			   String[][] newAttrConds = newPR.getAttribConditions();
			   int length = priorAttrConds.length;
			   int length1 = newAttrConds.length;
			   for(int i=0;i<length; i++){
				   for(int k=0; k<length1; k++){
					   if(priorAttrConds[i][0].equalsIgnoreCase(newAttrConds[k][0])){
						   if(!priorAttrConds[i][1].equalsIgnoreCase(newAttrConds[k][1]) ||
								!priorAttrConds[i][2].equalsIgnoreCase(newAttrConds[k][2])){
							   //prior=>attr,cond & value
							   buff.append("\t\t" + SystemLog2.clientFormat(5, 4283) + ":");
							   buff.append(" \"" + getAttributeName(priorAttrConds[i][0]) + ", " + " " + getOperator(priorAttrConds[i][1]) + ",  " + getAttributeValue(priorAttrConds[i][0], priorAttrConds[i][2]) + "\"");
							   //new=>attr,cond & value
							   buff.append(" " + SystemLog2.clientFormat(5, 4284) + ":");
							   buff.append(" \"" + getAttributeName(newAttrConds[k][0]) + ", " + " " + getOperator(newAttrConds[k][1]) + ",  " + getAttributeValue(newAttrConds[k][0], newAttrConds[k][2]) +"\"\n");
						   }
					   }
				   }
			   }
			   
			   //If the same attribute does not appear in the new list, then display corresponding text.
			   for(int i=0;i<length; i++){
				   boolean present = false;
				   for(int k=0; k<length1; k++){
					   if(priorAttrConds[i][0].equalsIgnoreCase(newAttrConds[k][0])){
						   present = true;
						   break;
					   }
				   }
				   if(!present){
					   //attr,cond & value
					   buff.append("\t\t" + SystemLog2.clientFormat(5, 4285) + ":");
					   buff.append(" \"" + getAttributeName(priorAttrConds[i][0]) + ", " + " " + getOperator(priorAttrConds[i][1]) + ",  " + getAttributeValue(priorAttrConds[i][0], priorAttrConds[i][2]) +"\"\n");				   
				   }
			   }
			   
			   //If the same attribute does not appear in the prior list, then display corresponding text.
			   for(int k=0; k<length1; k++){
				   boolean present = false;
				   for(int i=0;i< length; i++){
					   if(priorAttrConds[i][0].equalsIgnoreCase(newAttrConds[k][0])){
						   present = true;
						   break;
					   }
				   }
				   if(!present){
					   //attr,cond & value
					   buff.append("\t\t" + SystemLog2.clientFormat(5, 4286) + ":");
					   buff.append(" \"" + getAttributeName(newAttrConds[k][0]) + ", " + " " + getOperator(newAttrConds[k][1]) + ",  " + getAttributeValue(newAttrConds[k][0],newAttrConds[k][2]) +"\"\n");				   
				   }
			   }
		   }
		   
		   //If new attribute conditions are null and the prior one aren't
		   if(priorPR.getAttribConditions() != null && newPR.getAttribConditions() == null){
			   // When the new rule has no conditions, every prior condition is printed after a
			   // single heading instead of once per condition.
			   String[][] priorAttrConds = priorPR.getAttribConditions();
			   int length = priorAttrConds.length;
			   //attr,cond & value
			   buff.append("\t\t" + SystemLog2.clientFormat(5, 4285) + ":");
			   for(int i=0;i<length; i++){
				   buff.append(" \"" + getAttributeName(priorAttrConds[i][0]) + ", " + " " + getOperator(priorAttrConds[i][1]) + ",  " + getAttributeValue(priorAttrConds[i][0],priorAttrConds[i][2]) +"\"\n");			   
			   }
		   }
		   
		   ////If new attribute conditions are not null and the prior one is null
		   if(priorPR.getAttribConditions() == null && newPR.getAttribConditions() != null){
			   String[][] newPRAttrConds = newPR.getAttribConditions();
			   int length = newPRAttrConds.length;
			   //attr,cond & value
			   buff.append("\t\t" + SystemLog2.clientFormat(5, 4286) + ":\n");
			   for(int i=0;i<length; i++){
				   buff.append(" \"" + getAttributeName(newPRAttrConds[i][0]) + ", " + " " + getOperator(newPRAttrConds[i][1]) + ",  " + getAttributeValue(newPRAttrConds[i][0],newPRAttrConds[i][2]) +"\"\n");			   
			   }				   
		   }
		   
		   //Check pre routing flags for modifications
		   if(priorPR.getPreRoutingFlags() != null && newPR.getPreRoutingFlags() != null){
			   
			   PreRoutingFlags priorflags = priorPR.getPreRoutingFlags();
			   PreRoutingFlags newflags = newPR.getPreRoutingFlags();
			   
			   //Verfiy
			   if(I18NUtil.equals(priorflags.getVerify(), newflags.getVerify())!= 0){
				   buff.append("\t\t" + SystemLog2.serverFormat(5, 4266) + " \"" + priorflags.getVerify() + "\" " + SystemLog2.serverFormat(5, 4259) + " \"" + newflags.getVerify() + "\"\n ");
			   }
			   
			   //Validate
			   if(I18NUtil.equals(priorflags.getValidate(), newflags.getValidate())!= 0){
				   buff.append("\t\t" + SystemLog2.serverFormat(5, 4267) + " \"" + priorflags.getValidate() + "\" " + SystemLog2.serverFormat(5, 4259) + " \"" + newflags.getValidate() + "\"\n ");
			   }
			   
			   //Persist
			   if(I18NUtil.equals(priorflags.getPersist(), newflags.getPersist())!= 0){
				   buff.append("\t\t" + SystemLog2.serverFormat(5, 4268) + " \"" + priorflags.getPersist() + "\" " + SystemLog2.serverFormat(5, 4259) + " \"" + newflags.getPersist() + "\"\n ");
			   }
			   
			   //Unique Option
			   if(I18NUtil.equals(priorflags.getUniqueOption(), newflags.getUniqueOption())!= 0){
				   buff.append("\t\t" + SystemLog2.serverFormat(5, 4269) + " \"" + priorflags.getUniqueOption() + "\" " + SystemLog2.serverFormat(5, 4259) + " \"" + newflags.getUniqueOption() + "\"\n ");
			   }
			   
			   //Persist Option
			   if(I18NUtil.equals(priorflags.getPersistOption(), newflags.getPersistOption())!= 0){
				   buff.append("\t\t" + SystemLog2.serverFormat(5, 4270) + " \"" + priorflags.getPersistOption() + "\" " + SystemLog2.serverFormat(5, 4259) + " \"" + newflags.getPersistOption() + "\"\n ");
			   }
			   
			   //Uniuqe Doc Check Service
			   if(I18NUtil.equals(priorflags.getDupCheckSvc(), newflags.getDupCheckSvc())!= 0){
				   buff.append("\t\t" + SystemLog2.serverFormat(5, 4271) + " \"" + priorflags.getDupCheckSvc() + "\" " + SystemLog2.serverFormat(5, 4259) + " \"" + newflags.getDupCheckSvc() + "\"\n ");
			   }
		   }
		   
		   //Alert Partner
		   if(priorPR.getAlertPartner() != null && newPR.getAlertPartner() != null){
			   if(I18NUtil.equals(priorPR.getAlertPartner(),newPR.getAlertPartner()) != 0){
				   buff.append("\t\t" + SystemLog2.serverFormat(5, 4186) + " | " +SystemLog2.serverFormat(5, 4187) + ": \""+ priorPR.getAlertPartner() +"\" " + SystemLog2.serverFormat(5, 4259) + " \"" + newPR.getAlertPartner() + "\"\n ");
			   }
			   
			   //Contact Type
			   if(I18NUtil.equals(priorPR.getAlertContactType(),newPR.getAlertContactType()) != 0){
				   String priorCntType = priorPR.getAlertContactType();
				   String newCntType = newPR.getAlertContactType();
				   if(priorCntType != null && priorCntType.trim().equalsIgnoreCase("1")){
					   priorCntType = SystemLog2.clientFormat(5, 4275);
				   }
				   if(priorCntType != null && priorCntType.trim().equalsIgnoreCase("2")){
					   priorCntType = SystemLog2.clientFormat(5, 4276);
				   }   
				   if(newCntType != null && newCntType.trim().equalsIgnoreCase("1")){
					   newCntType = SystemLog2.clientFormat(5, 4275);
				   }
				   if(newCntType != null && newCntType.trim().equalsIgnoreCase("2")){
					   newCntType = SystemLog2.clientFormat(5, 4276);
				   }  
				   buff.append("\t\t" + SystemLog2.serverFormat(5, 4186) + " | " +SystemLog2.serverFormat(5, 4188) + ": \""+ priorCntType +"\" " + SystemLog2.serverFormat(5, 4259) + " \"" + newCntType + "\"\n ");
			   }
			   
			   //Subject
			   if(I18NUtil.equals(priorPR.getAlertSubject(),newPR.getAlertSubject()) != 0){
				   buff.append("\t\t" + SystemLog2.serverFormat(5, 4186) + " | " +SystemLog2.serverFormat(5, 4189) + ": \""+ priorPR.getAlertSubject() +"\" " + SystemLog2.serverFormat(5, 4259) + " \"" + newPR.getAlertSubject() + "\"\n ");
			   }
			   
			   //Message
			   if(I18NUtil.equals(priorPR.getAlertMessage(),newPR.getAlertMessage()) != 0){
				   buff.append("\t\t" + SystemLog2.serverFormat(5, 4186) + " | " +SystemLog2.serverFormat(5, 4190) + ": \""+ priorPR.getAlertMessage() +"\" " + SystemLog2.serverFormat(5, 4259) + " \"" + newPR.getAlertMessage() + "\"\n ");
			   }
		   }	
		   
		   //Add alert messages if previous rule do not contain them but the new one does
		   if(priorPR.getAlertPartner() == null && newPR.getAlertPartner() != null){
			   // When the alert partner appears or disappears, every alert field present on that
			   // side is printed as its own line, marked with a SystemLog2 server text.
			   buff.append("\t\t" + SystemLog2.serverFormat(5, 4186) + " | " +SystemLog2.serverFormat(5, 4190) + ": \""+ newPR.getAlertPartner() +"\" " + SystemLog2.serverFormat(5, 4263)+ "\"\n ");
			   
			   if(newPR.getAlertContactType() != null){
				   buff.append("\t\t" + SystemLog2.serverFormat(5, 4186) + " | " +SystemLog2.serverFormat(5, 4190) + ": \""+ newPR.getAlertContactType() +"\" " + SystemLog2.serverFormat(5, 4263)+ "\"\n ");
			   }
			   
			   if(newPR.getAlertSubject() != null){
				   buff.append("\t\t" + SystemLog2.serverFormat(5, 4186) + " | " +SystemLog2.serverFormat(5, 4190) + ": \""+ newPR.getAlertSubject() +"\" " + SystemLog2.serverFormat(5, 4263)+ "\"\n ");
			   }	
			   
			   if(newPR.getAlertMessage() != null){
				   buff.append("\t\t" + SystemLog2.serverFormat(5, 4186) + " | " +SystemLog2.serverFormat(5, 4190) + ": \""+ newPR.getAlertMessage() +"\" " + SystemLog2.serverFormat(5, 4263)+ "\"\n ");
			   }
		   }
		   
		   //Add alert message if the new rule do not contain them but the prior one does
		   if(priorPR.getAlertPartner() != null && newPR.getAlertPartner() == null){
			   buff.append("\t\t" + SystemLog2.serverFormat(5, 4186) + " | " +SystemLog2.serverFormat(5, 4190) + ": \""+ priorPR.getAlertPartner() +"\" " + SystemLog2.serverFormat(5, 4262) + "\"\n ");
			   
			   if(priorPR.getAlertContactType() != null){
				   buff.append("\t\t" + SystemLog2.serverFormat(5, 4186) + " | " +SystemLog2.serverFormat(5, 4190) + ": \""+ priorPR.getAlertContactType() +"\" " + SystemLog2.serverFormat(5, 4262)+ "\"\n ");
			   }
			   
			   if(priorPR.getAlertSubject() != null){
				   buff.append("\t\t" + SystemLog2.serverFormat(5, 4186) + " | " +SystemLog2.serverFormat(5, 4190) + ": \""+ priorPR.getAlertSubject() +"\" " + SystemLog2.serverFormat(5, 4262)+ "\"\n ");
			   }	
			   
			   if(priorPR.getAlertMessage() != null){
				   buff.append("\t\t" + SystemLog2.serverFormat(5, 4186) + " | " +SystemLog2.serverFormat(5, 4190) + ": \""+ priorPR.getAlertMessage() +"\" " + SystemLog2.serverFormat(5, 4262)+ "\"\n ");
			   }
		   }		   
		   // Response messages are compared as a set only when both rules have them. When only one
		   // side has them, they are joined with commas into a single line below.
		   if(priorPR.getResponseMessage() != null && newPR.getResponseMessage() != null){
			   compareStringArray(buff, priorPR.getResponseMessage(), newPR.getResponseMessage(), 6);		   
		   }
		   
		   //Add resp message if it do not exist in the prior one but exists in the new one
		   if(priorPR.getResponseMessage() == null && newPR.getResponseMessage() != null){
			   buff.append("\t\t" + SystemLog2.serverFormat(5, 4190)+ " | "  +SystemLog2.serverFormat(5, 4191) + ": \"" + getString(newPR.getResponseMessage())+ "\" " + SystemLog2.serverFormat(5, 4263)+ "\n ");
		   } 
		   
		   //Remove resp messages
		   if(priorPR.getResponseMessage() != null && newPR.getResponseMessage() == null){
			   buff.append("\t\t" + SystemLog2.serverFormat(5, 4190)+ " | "  +SystemLog2.serverFormat(5, 4191) + ": \"" + getString(priorPR.getResponseMessage())+ "\" " + SystemLog2.serverFormat(5, 4262)+ "\n ");
		   }
		   
		   //Intended user status
		   if(priorPR.getIntendedUserStatus() != null && newPR.getIntendedUserStatus() != null){
			   if(I18NUtil.equals(priorPR.getIntendedUserStatus(),newPR.getIntendedUserStatus()) != 0){
				   buff.append("\t\t" + SystemLog2.serverFormat(5, 4192) + " | " +SystemLog2.serverFormat(5, 4193) + ": \""+ priorPR.getIntendedUserStatus() +"\" " + SystemLog2.serverFormat(5, 4259) + " \"" + newPR.getIntendedUserStatus() + "\"\n ");
			   }
		   }
		   
		   //Add user status
		   if(priorPR.getIntendedUserStatus() == null && newPR.getIntendedUserStatus() != null){
			   buff.append("\t\t" + SystemLog2.serverFormat(5, 4192) + " | " +SystemLog2.serverFormat(5, 4193) + ": \""+ newPR.getIntendedUserStatus() +"\" " + SystemLog2.serverFormat(5, 4263)+ "\n ");
		   }
		   
		   //Remove user status
		   if(priorPR.getIntendedUserStatus() != null && newPR.getIntendedUserStatus() == null){
			   buff.append("\t\t" + SystemLog2.serverFormat(5, 4192) + " | " +SystemLog2.serverFormat(5, 4193) + ": \""+ priorPR.getIntendedUserStatus() +"\" " + SystemLog2.serverFormat(5, 4262)+ "\n ");
		   }
		   
		   //User service name and invocation type
		   if(priorPR.getServiceName() != null && newPR.getServiceName() != null){
			   if(I18NUtil.equals(priorPR.getServiceName(),newPR.getServiceName()) != 0){
				   buff.append("\t\t" + SystemLog2.serverFormat(5, 4194) + " | " +SystemLog2.serverFormat(5, 4195) + ": \""+ priorPR.getServiceName() + "\" "+ SystemLog2.serverFormat(5, 4259) + " \"" + newPR.getServiceName() + "\"\n ");
			   }
			   if(I18NUtil.equals(priorPR.getServiceInvokeType(),newPR.getServiceInvokeType()) != 0){
				   buff.append("\t\t" + SystemLog2.serverFormat(5, 4194) + " | " +SystemLog2.serverFormat(5, 4197) + ": \""+ priorPR.getServiceInvokeType() + "\" " + SystemLog2.serverFormat(5, 4259)+ " \"" + newPR.getServiceInvokeType()  + "\"\n ");
			   }			   
		   }
		   
		   //Add service name and invocation type
		   if(priorPR.getServiceName() == null && newPR.getServiceName() != null){
			   buff.append("\t\t" + SystemLog2.serverFormat(5, 4194) + " | " +SystemLog2.serverFormat(5, 4195) + ": \""+ newPR.getServiceName() +"\" " + SystemLog2.serverFormat(5, 4263)+ "\n ");
			   // Adding or removing a service prints two lines, one for the service name and one
			   // for the invoke type.
			   buff.append("\t\t" + SystemLog2.serverFormat(5, 4194) + " | " +SystemLog2.serverFormat(5, 4197) + ": \""+ priorPR.getServiceInvokeType() + "\" "  + SystemLog2.serverFormat(5, 4259) + " \"" + newPR.getServiceName() + "\"\n ");
		   }
		   
		   //Remove service name and invocation type
		   if(priorPR.getServiceName() != null && newPR.getServiceName() == null){
			   buff.append("\t\t" + SystemLog2.serverFormat(5, 4194) + " | " +SystemLog2.serverFormat(5, 4195) + ": \""+ priorPR.getServiceName() +"\" " + SystemLog2.serverFormat(5, 4262)+ "\n ");
			   buff.append("\t\t" + SystemLog2.serverFormat(5, 4194) + " | " +SystemLog2.serverFormat(5, 4197) + ": \""+ priorPR.getServiceInvokeType() + "\" "  + SystemLog2.serverFormat(5, 4259) + " \"" + newPR.getServiceName() + "\"\n ");
		   }
		   
		   //Send 
		   if(priorPR.getSendTo() != null && newPR.getSendTo() != null){
			   if(I18NUtil.equals(priorPR.getSendTo(),newPR.getSendTo()) != 0){
				   buff.append("\t\t" + SystemLog2.serverFormat(5, 4198) + " | " +SystemLog2.serverFormat(5, 4199) + ": \""+ priorPR.getSendTo() + "\" " + SystemLog2.serverFormat(5, 4259) + " \"" + newPR.getSendTo() + "\"\n ");
			   }
		   }
		   
		   //Add send to
		   if(priorPR.getSendTo() == null && newPR.getSendTo() != null){
			   buff.append("\t\t" + SystemLog2.serverFormat(5, 4198) + " | " + SystemLog2.serverFormat(5, 4199) + ": \""+ newPR.getSendTo() +"\" " + SystemLog2.serverFormat(5, 4263)+ "\n ");
		   }
		   
		   //Remove send to
		   if(priorPR.getSendTo() != null && newPR.getSendTo() == null){
			   buff.append("\t\t" + SystemLog2.serverFormat(5, 4198) + " | " +SystemLog2.serverFormat(5, 4199) + ": \""+ priorPR.getSendTo() +"\" " + SystemLog2.serverFormat(5, 4262)+ "\n ");
		   }
		   
		   //Delivery Q
		   if(priorPR.getDeliveryQueue() != null && newPR.getDeliveryQueue() != null){
			   if(I18NUtil.equals(priorPR.getDeliveryQueue(),newPR.getDeliveryQueue()) != 0){
				   buff.append("\t\t" + SystemLog2.serverFormat(5, 4198) + " | " + SystemLog2.serverFormat(5, 4204) + ": \""+ priorPR.getDeliveryQueue() + "\" " + SystemLog2.serverFormat(5, 4259) + " \"" + newPR.getDeliveryQueue() + "\"\n ");
			   }
		   }
		   
		   //Add nd Q
		   if(priorPR.getDeliveryQueue() == null && newPR.getDeliveryQueue() != null){
			   buff.append("\t\t" + SystemLog2.serverFormat(5, 4198) + " | " + SystemLog2.serverFormat(5, 4204) + ": \""+ newPR.getDeliveryQueue() +"\" " + SystemLog2.serverFormat(5, 4263)+ "\n ");
		   }
		   
		   //Remove nd Q
		   if(priorPR.getDeliveryQueue() != null && newPR.getDeliveryQueue() == null){
			   buff.append("\t\t" + SystemLog2.serverFormat(5, 4198) + " | " + SystemLog2.serverFormat(5, 4204) + ": \""+ priorPR.getDeliveryQueue() +"\" " + SystemLog2.serverFormat(5, 4262)+ "\n ");
		   }
		   
		   // The buffer may be empty here, which tells the caller that nothing changed.
		   return buff.toString();
	   }catch(Exception e){
		   return null;
	   }
   }
   
   /**
    * Creates an activity log entry for a change of a profile's routing status.
    * 
    * @param partnerID
    * @param briefMsg
    * @param fullMsg
    * @param activityClassName
    * @return the entry, or null if it could not be created
    */
   public static ActivityLogEntry createActivityLogForRoutingForProfile(
			String partnerID, String briefMsg, String fullMsg, String activityClassName) {
		try {
			ActivityLogEntry ale = null;
			ale = new ActivityLogEntry();
			User usrCurr = InvokeState.getCurrentUser();
			ale.setB2BUser(usrCurr.getName());
			Timestamp ts = new Timestamp(System.currentTimeMillis());
			ale.setEntryTimestamp(ts);
			ale.setRelatedPartnerId(partnerID);
			ale.setEntryClass(activityClassName);
			ale.setBriefMessage(briefMsg);
			ale.setFullMessage(fullMsg);
			return ale;
		} catch (Exception e) {
			return null;
		}
	}
   
   /**
    * Joins the elements with a comma and a space, so {"a","b","c"} becomes "a, b, c". A null or
    * empty array gives an empty string.
    */
   private static String getString(String[] input){
	   StringBuffer buff = new StringBuffer();
	   if(input != null){
		   for(int i=0; i<input.length; i++){
			   buff.append(input[i]);
			   if((i+1) != input.length){
				   buff.append(", ");
			   }
		   }
	   }
	   return buff.toString();
   }
   
   /**
    * @param attrId
    * @return String
    */
   private static String getAttributeName(String attrId){
	   // The ID itself is the fallback label, used both when the store has no such attribute and
	   // when the lookup throws.
	   BizDocAttribute attr = null;
	   String attrName = attrId;
	   try{
		   attr = BizDocAttributeStore.get(attrId);
		   if(attr != null){
			   attrName = attr.getName();
		   }
	   }catch(Exception e){
		   attrName = attrId;
	   }	   
	   return attrName;
   }

	/**
	 * 
	 * @param attrId
	 * @param value
	 * @return String
	 */
	private static String getAttributeValue(String attrId, String value) {
		// Date and date-list attributes store epoch milliseconds as text. Those values are printed
		// with Date.toString in the JVM's default time zone, so "0" becomes the 1970 epoch
		// instant. An unknown attribute or a value that does not parse as a long leaves the text
		// unchanged.
		BizDocAttribute attr = null;
		String attrValue = value;
		try {
			attr = BizDocAttributeStore.get(attrId);
			if(attr.isDate() || attr.isDateList()){
				attrValue = new Date(new Long(value)).toString();
			}
		} catch (Exception e) {
			attrValue = value;
		}
		return attrValue;
	}

	/**
	 * This compares 2 routing rule array of elements
	 * 
	 * @param buff
	 * @param oldArray
	 * @param newArray
	 * @param elementType
	 */
	private static void compareStringArray(StringBuffer buff, String[] oldArray, String[] newArray, int elementType) {
		try {
			ArrayList<String> oldArrayList = null;
			ArrayList<String> newArrayList = null;
			Vector<String> deleteList = new Vector<String>();
			Vector<String> addList = new Vector<String>();

			if (oldArray != null && oldArray.length > 0) {
				oldArrayList = new ArrayList<String>(oldArray.length);
				for (int i = 0; i < oldArray.length; i++) {
					oldArrayList.add(oldArray[i]);
				}
			}

			if (newArray != null && newArray.length > 0) {
				newArrayList = new ArrayList<String>(newArray.length);
				for (int i = 0; i < newArray.length; i++) {
					newArrayList.add(newArray[i]);
				}
			}

			// An empty or missing old list makes every new element an addition, and the reverse
			// case below makes every old element a removal. Only when both lists have elements is
			// membership tested with contains.
			if ((oldArrayList == null || oldArrayList.size() == 0)
					&& (newArrayList != null && newArrayList.size() > 0)) {
				addList.addAll(newArrayList);
			}

			if ((newArrayList == null || newArrayList.size() == 0)
					&& (oldArrayList != null && oldArrayList.size() > 0)) {
				deleteList.addAll(oldArrayList);
			}

			if ((oldArrayList != null && oldArrayList.size() > 0)
					&& (newArrayList != null && newArrayList.size() > 0)) {
				Iterator<String> itr = oldArrayList.iterator();
				while (itr.hasNext()) {
					String element = itr.next();
					if (!newArrayList.contains(element)) {
						deleteList.add(element);
					}
				}
			}

			if ((newArrayList != null && newArrayList.size() > 0)
					&& (oldArrayList != null && oldArrayList.size() > 0)) {
				Iterator<String> itr = newArrayList.iterator();
				while (itr.hasNext()) {
					String element = itr.next();
					if (!oldArrayList.contains(element)) {
						addList.add(element);
					}
				}
			}

			if (deleteList != null && (deleteList.size() > 0)) {
				Iterator<String> itr = deleteList.iterator();
				while (itr.hasNext()) {
					String elementID = itr.next();
					String elementname = null;
					String elementValue = null;

					try {
						if (elementType == 0) {
							elementname = SystemLog2.serverFormat(5, 4232);
							// This one fixed ID, matched ignoring case, is printed as a SystemLog2
							// text instead of a profile lookup. The check comes first because the
							// profile lookup is reached only through the else branch.
							if(elementID.equalsIgnoreCase("000000000000000000000127")){
								elementValue = SystemLog2.serverFormat(5, 4273);
							}else{
								elementValue = ProfileStore.getProfileSummary(elementID, true).getDisplayName();
							}
						} else if (elementType == 1) {
							elementname = SystemLog2.serverFormat(5, 4233);
							if(elementID.equalsIgnoreCase("000000000000000000000127")){
								elementValue = SystemLog2.serverFormat(5, 4273);
							}else{
								elementValue = ProfileStore.getProfileSummary(elementID, true).getDisplayName();
							}
						} else if (elementType == 2) {
							elementname = SystemLog2.serverFormat(5, 4234);
							elementValue = LookupStore.getProfileGroupName(elementID);
						} else if (elementType == 3) {
							elementname = SystemLog2.serverFormat(5, 4235);
							elementValue = LookupStore.getProfileGroupName(elementID);
						} else if (elementType == 4) {
							elementname = SystemLog2.serverFormat(5, 4282);
							// An unknown document type ID prints the raw ID rather than being
							// dropped.
							BizDocType docType = BizDocTypeStore.get(elementID);
							if (docType != null) {
								elementValue = docType.getName();
							} else {
								elementValue = elementID;
							}
						} else if (elementType == 5) {
							//In case of user status there is no collision
							elementname = SystemLog2.serverFormat(5, 4236);
							elementValue = elementID;
						} else if (elementType == 6) {
							//For response messages there is no collision
							elementname = SystemLog2.serverFormat(5, 4190) + " | " + SystemLog2.serverFormat(5, 4191) + ":";
							elementValue = elementID;
						}
					} catch (Exception e) {
					}

					// Both a label and a value are needed. A profile summary that cannot be
					// fetched throws into the empty catch above, so that element does not appear
					// in the text.
					if (elementname != null && elementValue != null) {
						buff.append("\t\t" + elementname + " -  \"" + elementValue + "\" " + SystemLog2.serverFormat(5, 4262) + "\n ");
					}
				}
			}

			if (addList != null && (addList.size() > 0)) {
				Iterator<String> itr = addList.iterator();
				while (itr.hasNext()) {
					String elementID = itr.next();
					String elementname = null;
					String elementValue = null;

					try {
						if (elementType == 0) {
							elementname = SystemLog2.serverFormat(5, 4232);
							if(elementID.equalsIgnoreCase("000000000000000000000127")){
								elementValue = SystemLog2.serverFormat(5, 4273);
							}else{
								elementValue = ProfileStore.getProfileSummary(elementID, true).getDisplayName();
							}
						} else if (elementType == 1) {
							elementname = SystemLog2.serverFormat(5, 4233);
							if(elementID.equalsIgnoreCase("000000000000000000000127")){
								elementValue = SystemLog2.serverFormat(5, 4273);
							}else{
								elementValue = ProfileStore.getProfileSummary(elementID, true).getDisplayName();
							}
						} else if (elementType == 2) {
							elementname = SystemLog2.serverFormat(5, 4234);
							elementValue = LookupStore.getProfileGroupName(elementID);
						} else if (elementType == 3) {
							elementname = SystemLog2.serverFormat(5, 4235);
							elementValue = LookupStore.getProfileGroupName(elementID);
						} else if (elementType == 4) {
							elementname =  SystemLog2.serverFormat(5, 4282);
							BizDocType docType = BizDocTypeStore.get(elementID);
							if (docType != null) {
								elementValue = docType.getName();
							} else {
								elementValue = elementID;
							}
						} else if (elementType == 5) {
							elementname = SystemLog2.serverFormat(5, 4236);
							elementValue = elementID;
						} else if (elementType == 6) {
							elementname = SystemLog2.serverFormat(5, 4190) + " | " + SystemLog2.serverFormat(5, 4191) + ":";
							elementValue = elementID;
						}
					} catch (Exception e) {
					}

					if (elementname != null && elementValue != null) {
						buff.append("\t\t" + elementname + " -  \"" + elementValue + " \" " + SystemLog2.serverFormat(5, 4263) + "\n ");
					}
				}
			}
		} catch (Exception e) {
			SystemLog2.log(8, e);
		}
	}
	
	/**
	 * @param op
	 * @return String of the operator
	 */
	private static String getOperator(String op){
		if(op == null){
			return null;
		}else{
			op = op.toUpperCase().trim();
		}
		if(op.equals("IS NULL")){
			return "Null";
		}
		if(op.equals("IS NOT NULL")){
			return "Not null";
		}
		if(op.equals("=")){
			return "Equals";
		}
		if(op.equals("<>")){
			return "Not equals";
		}
		if(op.equals("CONTAINS")){
			return "Contains";
		}
		if(op.equals(">")){
			return "Greater than";
		}
		if(op.equals("<")){
			return "Less than";
		}
		if(op.equals(">=")){
			return "Greater than or equals to";
		}
		if(op.equals("<=")){
			return "Less than or equals to";
		}
		if(op.equals("BEFORE")){
			return "Before";
		}
		if(op.equals("AFTER")){
			return "After";
		}
		if(op.equals("INCLUDES")){
			return "Includes";
		}
		return null;
	}
	
	/**
	 * Returns a reversed hash from an input hash
	 * The key and value are switched
	 * 
	 * @param in
	 * @return hashtable
	 */
	private static Hashtable reverseHash(Hashtable in){
		Hashtable out = new Hashtable();
		Enumeration e = in.keys();
		String key = null;
		while(e.hasMoreElements()){
			key = (String)e.nextElement();
			out.put((in.get(key)).toString(), key);
		}
		return out;
	}
	
    /**
     * @param password
     * @return asterisks
     */
    private static String asterisks(String password){
  	  if(password == null){
  		  return null;
  	  }
  	  int len = password.trim().length();
  	  StringBuffer sb = new StringBuffer();
  	  for(int i=0; i<len; i++){
  		  sb.append("*");
  	  }
  	  return sb.toString();
    }
}
