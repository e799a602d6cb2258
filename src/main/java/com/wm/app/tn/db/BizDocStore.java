/*
 * Serves as a static front for the document persistence layer: each method hands its work to the
 * BDSingleDocOperations, BDMultiDocOperations, BDDocAttributeOperations, BDRelationshipOperations,
 * EventOperations or ArchiveOperations helpers, and mostly turns any SQLException into a
 * DatastoreException carrying a formatted client message. Methods that take a BizDocEnvelope write
 * to the database first, and only for persisted envelopes; they then mirror the change onto the
 * envelope and, when the persist option allows it, add an activity log entry. Shared state lives
 * in storeDataHolder: a routing status list, whose replacement and additions synchronize on
 * STATUS_LIST_LOCK, and a user status list. A separate list of configured user statuses is kept as
 * one comma-joined string in a JVM system property, which the config methods read, merge into and
 * prune.
 */
package com.wm.app.tn.db;

import com.zallador.app.tn.eda.AbstractEventFactory;
import com.zallador.app.tn.eda.EDAClientInterface;
import com.zallador.app.tn.eda.EdaUtils;
import com.zallador.app.tn.eda.EventTypes;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.User;
import com.wm.app.repo.RepositoryException;
import com.wm.app.tn.db.impl.BizDocStoreHolder;
import com.wm.app.tn.db.impl.BizDocStoreHolderFactory;
import com.wm.app.tn.doc.BizDocContentPart;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.manage.DocStatistics;
import com.wm.app.tn.manage.ServerManager;
import com.wm.app.tn.route.PreRoutingFlags;
import com.wm.data.IData;
import com.wm.util.tspace.Reservation;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * The BizDocStore facility is the primary facility used for all
 * operations with the TN persistence database.  Typically, documents are
 * stored, and retrieved, through this facility.  Transaction status
 * updates and document relationship associations are also carried out here.  <p>
 *
 * This facility depends on a 'data store' provided by the 'Datastore'
 * facility, which exists to provide a layer of abstraction over the actual
 * database storage mechanism.
 *
 * NOTE: This class is not synchronized.
 *       Client responsibilities are:
 *       <li>synchronize blocks when using the routing and/or user status lists.
 *       <li>do the same when setting the lists from a new instance and then making it
 *           active.
 *
 * @see Datastore
 */

public class BizDocStore {
    /**
     * Separator used both to split the configured user status system property into entries and to
     * join the entries back into one string.
     */
    private static final String COMA_STRING = ",";
    // environmental operation update types
    public static final int U_D = 0;
    public static final int U_DS = 1;
    public static final int U_DSR = 2;
    public static final int U_DST = 3;
    
    /**
     * Built once when the class loads, picked by the server's install mode; it is public and
     * static, so every caller in the JVM shares the same routing and user status lists through it.
     */
    public static BizDocStoreHolder storeDataHolder = BizDocStoreHolderFactory.getBizDocStoreHolder(ServerManager.getInstallMode());
    
    /**
     * Package-private so that other classes in this package can synchronize on the same object
     * that guards the routing list swap and add in loadRoutingStatus.
     */
    static final Object STATUS_LIST_LOCK = new Object();

    /*-------------------------------------------------------------------------
     *  Archive/Delete Operations                                            -
     *-----------------------------------------------------------------------*/
    public static int archiveDocuments(Timestamp thresh)
	throws DatastoreException {
	try {
	    // The "ARCHIVE" mode string and the threshold go straight to ArchiveOperations.process,
	    // and its count is returned; the deleteDocuments overload below differs only in the mode
	    // string and the message code.
	    return ArchiveOperations.process("ARCHIVE", thresh);            
        } catch (SQLException e) {
            throw new DatastoreException(SystemLog2.clientFormat(0, 2132), e);
        }
    }

    public static int deleteDocuments(Timestamp thresh)
	throws DatastoreException {
	try {
	    return ArchiveOperations.process("DELETE", thresh);
        } catch (SQLException e) {
            throw new DatastoreException(SystemLog2.clientFormat(0, 2133), e);
        }
    }



    /*-------------------------------------------------------------------------
     *  Document Operations                                                  -
     *-----------------------------------------------------------------------*/
    public static int deleteDocuments(String docId, String sysStatus, String userStatus, String docTypeId, boolean delRelated)
        throws DatastoreException {
        try {
            // Every filter argument and the delRelated flag pass through unchanged, so how nulls
            // are treated as filters is decided by BDMultiDocOperations.
            return BDMultiDocOperations.deleteDocuments(docId, sysStatus, userStatus, docTypeId, delRelated);
        } catch (SQLException se) {
            throw new DatastoreException(SystemLog2.clientFormat(0, 2134), se);
        }
    }

    public static boolean queueForPolling(BizDocEnvelope doc)
	throws DatastoreException {
	// The database queue step runs first; the envelope's status becomes POLLABLE whatever the
	// returned flag is, while an SQLException leaves the envelope unchanged and publishes no
	// event.
	String doc_id = doc.getInternalId();
	try {
	    boolean ok = BDSingleDocOperations.queue(doc_id);
	    doc.setSystemStatus("POLLABLE");
		// The queue-for-polling event is sent only when transaction events are switched on as
		// publishable, and it carries just the internal document id.
		if(EdaUtils.isTransactionEventsPublishable()) {
			AbstractEventFactory instance = AbstractEventFactory.createFactory(EventTypes.QueueForPollingEventType);			
			EDAClientInterface.publish(instance, doc_id);
		}
	    return ok;
	} catch (SQLException e) {
	    throw new DatastoreException(SystemLog2.clientFormat(0, 2135), e);
	}
    }

    public static boolean queueForDelivery(BizDocEnvelope doc)
	throws DatastoreException {
	String doc_id = doc.getInternalId();
	try {
	    // Passes null for both the user status and the data source, so only the system status is
	    // requested; the in-memory status is set after the call returns, whatever flag it gives
	    // back.
	    boolean ok = BDSingleDocOperations.changeStatus(doc_id, "QUEUED", null, null);
	    doc.setSystemStatus("QUEUED");
	    return ok;
	} catch (SQLException e) {
	    throw new DatastoreException(SystemLog2.clientFormat(0, 2160, doc_id), e);
	}
    }

    public static String[] pollDocuments(String rec_id)
	throws DatastoreException {
	try {
	    // Returns the ids handed back by the multi-document poll for this recipient id; an SQL
	    // failure becomes a DatastoreException.
	    return BDMultiDocOperations.poll(rec_id);
	} catch (SQLException e) {
	    throw new DatastoreException(SystemLog2.clientFormat(0, 2136), e);
	}
    }
    
    public static String[] pollDocumentsForUser(String username)
    	throws DatastoreException {
    	try {
    	    // Same as pollDocuments but keyed by user name; it reports failures with the same
    	    // message code as pollDocuments.
    	    return BDMultiDocOperations.pollForUser(username);
    	} catch (SQLException e) {
    	    throw new DatastoreException(SystemLog2.clientFormat(0, 2136), e);
    	}
    }

    public static boolean acceptDocument(String rec_id, String doc_id, boolean err)
	throws DatastoreException {
		boolean success = false;
	try {
		// The accept result is kept in a local so that the statistics update below can run before
		// it is returned.
		success = BDSingleDocOperations.accept(rec_id, doc_id, err);
	} catch (SQLException e) {
	    throw new DatastoreException(SystemLog2.clientFormat(0, 2137), e);
	}
	// Reached only when the accept call threw no SQLException, so pollable statistics are never
	// counted for a failed database update; err is passed on so the statistics can tell error and
	// success cases apart.
	DocStatistics.updatePollableStats(doc_id, err);
	return success;
    }
    /* -------------------------------------------------------------------------
     * Event Operations                                                        -
     * -----------------------------------------------------------------------*/

    /**
     * Queries for events that satisfy the specified query parameters.
     * The query results are returned in the form of summary statistics
     * about the events that make up a transaction graph.<p>
     *
     * @param query
     *        the query descriptor that defines the characteristics of
     *        the events that should be retrieved
     * @param pageSize
     *        the number of rows to store in the result before expecting
     *        a return of control to the client
     * @param maxRowCount
     *        aborts the query if more than this many rows are
     *        returned; set to '-1' for unlimited rows
     * @param queryTimeout
     *        aborts the query after this many seconds have passed; set
     *        to 0 for no timeout
     * @param threshold
     *        fail the query immediately is there are greater than this
     *        many rows; set to '-1' for no threshold
     * @return
     *        a standard IData representation of the query results.
     * @exception DatastoreException
     *          when a database error occurs
     */
    public static IData queryEvents(EventQuery query, int pageSize,
	int maxRowCount, int queryTimeout, int threshold)
	throws DatastoreException, IOException, RepositoryException, ServiceException {
	// Delegates with a null query id, so callers who do not track queries by id get the same
	// behaviour as the full overload.
	return queryEvents(query, pageSize, maxRowCount, queryTimeout, threshold, null);
    }

    public static IData queryEvents(EventQuery query, int pageSize,
	int maxRowCount, int queryTimeout, int threshold, String queryId)
	throws DatastoreException, IOException, RepositoryException, ServiceException {
	try {
            // Paging, row limits, timeout and threshold are handed on unchanged; only SQLException
            // is wrapped, while IOException, RepositoryException and ServiceException reach the
            // caller directly.
            return EventOperations.query(query, pageSize, maxRowCount, queryTimeout, threshold, queryId);
        } catch (SQLException e) {
            throw new DatastoreException(SystemLog2.clientFormat(0, 2138), e);
        }
    }

    public static int deleteEvents(EventQuery query)
	throws DatastoreException {
        try {
            // Returns the count from EventOperations.delete for the events matched by the query.
            return EventOperations.delete(query);
        } catch (SQLException e) {
            throw new DatastoreException(SystemLog2.clientFormat(0, 2139), e);
        }
    }

    /* -------------------------------------------------------------------------
     * Document Query/Retreival Operations                                    -
     * -----------------------------------------------------------------------*/


    /*-----------------------------------------------------------------------*
    * precondition: query must be finished and no more constraints can       *
    *               be added                                                 *
    *-----------------------------------------------------------------------*/
    public static IData queryDocuments(SimpleDocQuery query,
        boolean include_attribs,
        int pageSize,
        int maxRowCount,
        int queryTimeout,
        int threshold)
    throws DatastoreException, IOException, RepositoryException, ServiceException {
	// Delegates with a null query id, like the event query overload above.
	return queryDocuments(query, include_attribs, pageSize, maxRowCount, queryTimeout, threshold, null);
    }

    public static IData queryDocuments(SimpleDocQuery query,
        boolean include_attribs,
        int pageSize,
        int maxRowCount,
        int queryTimeout,
        int threshold,
	String queryId)
    throws DatastoreException, IOException, RepositoryException, ServiceException {
        try {
            // The query must already hold all its constraints, because on failure toSql is called
            // on it again to rebuild the SQL text for the log.
            return BDMultiDocOperations.query(query, include_attribs, pageSize, maxRowCount, queryTimeout, threshold, queryId);
        } catch (SQLException se) {
            // The formatted message pairs the database's error text with the SQL generated for
            // this query, including the attribute columns when include_attribs is set.
            String sql = SystemLog2.clientFormat(0, 2011, SystemLog2.getMessage(se), query.toSql(include_attribs));
            SystemLog2.logInfo(sql);
            // The caller gets only a generic message; the SQLException is not chained as the
            // cause, so the detail is available only in the info log written just above.
            throw new DatastoreException("A database error has occured while querying documents, Please check the inputs");
        }
    }

    public static BizDocEnvelope getDocument(String docId, boolean include_attribs)
	throws DatastoreException {
        // Null include and exclude lists are passed on, leaving part selection to
        // BDSingleDocOperations.get.
        return getDocument(docId, include_attribs, null, null);
    }
    
    public static BizDocEnvelope getDocument(String docId, boolean include_attribs, String archive)
	throws DatastoreException {
        // Resolves to the five-argument String overload, so the archive string arrives there in
        // the retrieveAttributeInfo position.
        return getDocument(docId, include_attribs, null, null, archive);
    }

    public static BizDocEnvelope getDocument(Connection conn, String docId, boolean include_attribs)
	throws DatastoreException {
        // Uses the caller's connection and passes null include and exclude lists.
        return getDocument(conn, docId, include_attribs, null, null);
    }
    
    public static BizDocEnvelope getDocument(Connection conn, String docId, boolean include_attribs, String archive)
	throws DatastoreException {
        // Resolves to the Connection overload with six arguments, where archive again fills the
        // retrieveAttributeInfo position.
        return getDocument(conn, docId, include_attribs, null, null, archive);
    }
    

    /*
     * This method retrieve all documents and it's attributes, w.r.t passed following param
     * docIds - list of documents to be retrieved
     * contents - flag to retrieve parts
     * attribs - flag to retrieve attributes.
     * errors - flag to retrieve errors.
     */
    public static BizDocEnvelope[] getDocuments(String[] docIds, boolean contents, boolean attribs, boolean errors)
    throws DatastoreException {
    	BizDocEnvelope[] docs = null;

		try {
			// Any Exception from the batch fetch is wrapped, not only SQLException, and the whole
			// id array is handed to the message formatter.
			docs = BDSingleDocOperations.get(docIds, contents, attribs, errors);
		} catch (Exception e) {
			throw new DatastoreException(SystemLog2.clientFormat(0, 3024, docIds), e);
		}

	    return docs;
    }

    public static BizDocEnvelope getDocument(String docId, boolean include_attribs,
	String[] include_list, String[] exclude_list)
	throws DatastoreException {
		BizDocEnvelope doc = null;

		try {
				// Catches every Exception, so runtime failures inside the fetch also come back as
				// DatastoreException with the document id in the message.
				doc = BDSingleDocOperations.get(docId, include_attribs, include_list, exclude_list);
		} catch (Exception e) {
			throw new DatastoreException(SystemLog2.clientFormat(0, 2140, docId), e);
		}

	    return doc;
    }

    public static BizDocEnvelope getDocument(String docId, boolean include_attribs,
	String[] include_list, String[] exclude_list, String retrieveAttributeInfo)
	throws DatastoreException {
		BizDocEnvelope doc = null;

		try {
				// Same as the overload above, plus the retrieveAttributeInfo string, which
				// BDSingleDocOperations.get interprets.
				doc = BDSingleDocOperations.get(docId, include_attribs, include_list, exclude_list,retrieveAttributeInfo);
		} catch (Exception e) {
			throw new DatastoreException(SystemLog2.clientFormat(0, 2140, docId), e);
		}

	    return doc;
    }

    public static BizDocEnvelope getDocument(Connection conn, String docId, boolean include_attribs,
	String[] include_list, String[] exclude_list)
	throws DatastoreException {
		BizDocEnvelope doc = null;

		try {
				// Connection form; a null retrieveAttributeInfo is passed so it behaves like the
				// overload without that argument.
				doc = BDSingleDocOperations.get(conn, docId, include_attribs, include_list, exclude_list, null);
		} catch (Exception e) {
			throw new DatastoreException(SystemLog2.clientFormat(0, 2140, docId), e);
		}

	    return doc;
    }
    
    public static BizDocEnvelope getDocument(Connection conn, String docId, boolean include_attribs,
	String[] include_list, String[] exclude_list,String retrieveAttributeInfo)
	throws DatastoreException {
		BizDocEnvelope doc = null;

		try {
				// Connection form that forwards retrieveAttributeInfo as given.
				doc = BDSingleDocOperations.get(conn, docId, include_attribs, include_list, exclude_list,retrieveAttributeInfo);
		} catch (Exception e) {
			throw new DatastoreException(SystemLog2.clientFormat(0, 2140, docId), e);
		}

	    return doc;
    }


    public static int checkUnique( int which, String internalId, 
    		String natId, String senderId, String receiverId ) throws DatastoreException {
    	try {
    		// All five arguments pass straight through and the int result is returned untouched;
    		// the error message here is the method name, not a formatted message code.
    		return BDMultiDocOperations.checkUnique(which, internalId, 
    				                                 natId, senderId, receiverId );
    	} catch( java.sql.SQLException e ) {
    		throw new DatastoreException( "BizDocStore.checkUnique", e );
    	}
    }

    public static boolean documentExists(String docId)
	throws DatastoreException {
        try {
            // Existence check by internal id; a database failure becomes a DatastoreException
            // instead of a false result.
            return BDSingleDocOperations.documentExists(docId);
        } catch (SQLException e) {
            throw new DatastoreException(SystemLog2.clientFormat(0, 2141, docId), e);
        }
    }

    /*
     * return the usertatus property that are valid for the transactions
     */
    public static String[] getUserStatus()
    	throws DatastoreException {
    	 try {
    	      // Reads the user status values from the database, separately from the in-memory list
    	      // kept in storeDataHolder.
    	      return BDMultiDocOperations.userstatus();
    	          }
    	      catch (SQLException e) {
    	    	  throw new DatastoreException(SystemLog2.clientFormat(0, 2142), e);
    	       }
       }


    public static IData getComments(String docId)
	throws DatastoreException {
        try {
            // Returns the comments as IData; the error message is built by concatenating the
            // document id.
            return BDSingleDocOperations.getCommentsInfo(docId);
        } catch (java.sql.SQLException e) {
	        throw new DatastoreException("Can not retrieve document comments for document "+docId, e);
	    }
    }

    public static boolean insertDocument(BizDocEnvelope doc, boolean ignore_duplicates)
	throws DatastoreException {
        try {
            // ignore_duplicates is forwarded to the insert, and any exception, checked or runtime,
            // is wrapped with the same message code used by the part operations below.
            return BDSingleDocOperations.insert(doc, ignore_duplicates);
        } catch (Exception e) {
	        throw new DatastoreException(SystemLog2.clientFormat(0, 2143), e);
	    }
    }

    public static boolean insertContentPart(String docId, BizDocContentPart part)
	throws DatastoreException {
        try {
            // Adds one content part to an existing document by internal id.
            return BDSingleDocOperations.insertPart(docId, part);
        } catch (Exception e) {
	        throw new DatastoreException(SystemLog2.clientFormat(0, 2143), e);
	    }
    }

    public static boolean replaceContentPart(String docId, BizDocContentPart part)
	throws DatastoreException {
        try {
            // Replaces a stored content part; the boolean comes from
            // BDSingleDocOperations.replacePart unchanged.
            return BDSingleDocOperations.replacePart(docId, part);
        } catch (Exception e) {
	        throw new DatastoreException(SystemLog2.clientFormat(0, 2143), e);
	    }
    }

    public static BizDocContentPart retrieveContentPart(String docId, String partName)
	throws DatastoreException {
        try {
            // Fetches a named part; a failure is reported with the same code as a document fetch
            // failure.
            return BDSingleDocOperations.retrievePart(docId, partName);
        } catch (Exception e) {
	        throw new DatastoreException(SystemLog2.clientFormat(0, 2140, docId), e);
	    }
    }

    public static BizDocContentPart retrieveContentPart(String docId, String partName, int partIndex)
	throws DatastoreException {
        try {
            // partIndex selects among parts that share a name; its range is checked, if anywhere,
            // by retrievePart.
            return BDSingleDocOperations.retrievePart(docId, partName, partIndex);
        } catch (Exception e) {
	        throw new DatastoreException(SystemLog2.clientFormat(0, 2140, docId), e);
	    }
    }

    /**
     * Method addAttributes.
     * @param doc
     * @param attributeNames
     * @param checkAndUpdate
     * @throws DatastoreException
     */
    public static int addAttributes(BizDocEnvelope doc, String[] attributeNames, boolean checkAndUpdate)
	throws DatastoreException {
        try {
            // attributeNames and checkAndUpdate pass through; the returned int is the attribute
            // helper's count.
            return BDDocAttributeOperations.addAttributes(doc, attributeNames, checkAndUpdate);
        } catch (Exception e) {
                throw new DatastoreException("BizDocStore.addAttributes", e);
        }
    }

    /**
     * Method updateAttributes.
     * @param doc
     * @throws DatastoreException
     */
    public static int updateAttributes(BizDocEnvelope doc)
        throws DatastoreException {
        try {
            // Writes the envelope's current attribute values and returns the helper's count; any
            // exception is wrapped under the method name.
            return BDDocAttributeOperations.updateAttributeValues(doc);
        } catch (Exception e) {
            throw new DatastoreException("BizDocStore.updateAttributes", e);
        }
    }

    public static void updateSystemAttributes(BizDocEnvelope doc) throws Exception {
		String doc_id = doc.getInternalId();
		StringBuffer fullMsg = new StringBuffer();

		try {
			// The stored copy is loaded without attributes, because only the envelope header
			// fields are compared against it.
			BizDocEnvelope old_doc = BDSingleDocOperations.get(doc_id, false, null, null);
			boolean changed = false;
	
			// Each of the seven header fields is compared null-safely; every difference appends
			// one old-to-new message, so the order of these checks fixes the order of lines in the
			// activity entry.
			if( !stringsAreEqual( doc.getSenderId(), old_doc.getSenderId()) ) {
				changed = true;
				fullMsg.append(SystemLog2.serverFormat(1, 1008, old_doc.getSenderId(), doc.getSenderId()));
			}
			
			if( !stringsAreEqual( doc.getReceiverId(), old_doc.getReceiverId()) ) {
				changed = true;
				fullMsg.append(SystemLog2.serverFormat(1, 1009, old_doc.getReceiverId(), doc.getReceiverId()));
			}
	
			if( !stringsAreEqual( doc.getDocumentId(), old_doc.getDocumentId()) ) {
				changed = true;
				fullMsg.append(SystemLog2.serverFormat(1, 1010, old_doc.getDocumentId(), doc.getDocumentId()));
			}
	
			if( !stringsAreEqual( doc.getGroupId(), old_doc.getGroupId()) ) {
				changed = true;
				fullMsg.append(SystemLog2.serverFormat(1, 1011, old_doc.getGroupId(), doc.getGroupId()));
			}
	
			if( !stringsAreEqual( doc.getConversationId(), old_doc.getConversationId()) ) {
			    changed = true;
			    fullMsg.append(SystemLog2.serverFormat(1, 1012, old_doc.getConversationId(), doc.getConversationId()));			    
			}
			
			if( !stringsAreEqual( doc.getSystemStatus(), old_doc.getSystemStatus()) ) {
				changed = true;
				fullMsg.append(SystemLog2.serverFormat(1, 1013, old_doc.getSystemStatus(), doc.getSystemStatus()));
			}
			
			if( !stringsAreEqual( doc.getUserStatus(), old_doc.getUserStatus()) ) {
				changed = true;
				fullMsg.append(SystemLog2.serverFormat(1, 1014, old_doc.getUserStatus(), doc.getUserStatus()));
			}
			
			// With no header differences nothing is written to the database; a log line naming the
			// document id is written and the method returns without adding any activity entry.
			if( !changed ) {
	
				SystemLog2.log( 5, 1, 1015, doc_id );
				return;
			}
	
			// The activity entry records success only when the attribute helper reports true; a
			// false result adds a failure entry and the exception path adds the same one.
			if( BDDocAttributeOperations.updateSystemAttributes(doc) ) {
			    User u = InvokeState.getCurrentUser();
			    // Code running outside a user context has no current user, so a null name is
			    // passed into the header message.
			    String usr = u == null ? null : u.getName();
			    // Uses the default locale's date-time format, so the header text depends on the
			    // server locale.
			    String dt = DateFormat.getDateTimeInstance().format(new Date());
			    String s = SystemLog2.serverFormat(1, 1007, usr, dt);
			    // Inserting at index 0 puts the who-and-when header before the list of changed
			    // fields.
			    fullMsg.insert(0, s);
				ActivityLogEntry ale = new ActivityLogEntry(2, "Envelope", SystemLog2.serverFormat(1, 1016), fullMsg.toString() );
				doc.addError( ale );
			} else {
				ActivityLogEntry ale = new ActivityLogEntry(2, "Envelope", SystemLog2.serverFormat(1, 1017), SystemLog2.serverFormat(1, 1006) );
				doc.addError( ale );
	
			}
		} catch (Exception e) {
			fullMsg = new StringBuffer();
			fullMsg.append(e.getClass().getName()).append(": ");
			fullMsg.append(e.getLocalizedMessage()).append(": ");
			fullMsg.append(SystemLog2.getStackTrace(e));
			// The failure entry is added to the envelope before rethrowing, so callers that catch
			// the exception still see a failed attempt recorded on the document.
			ActivityLogEntry ale = new ActivityLogEntry(2, "Envelope", SystemLog2.serverFormat(1, 1017), SystemLog2.serverFormat(1, 1006) );
			doc.addError( ale );
	
			throw e;
		}
	}

    /**
     * Null-safe equality: two nulls are equal, a null and a non-null value are not, and otherwise
     * String.equals decides, so comparison is case-sensitive.
     */
    private static boolean stringsAreEqual( String s1, String s2 ) {
    	if( s1 == null ) {
    		if( s2 == null ) return true;
    		return false;
    	}
	
		return s1.equals(s2);
    }

	public static boolean updateConversationID(BizDocEnvelope doc) throws DatastoreException {
		try {
            // Any exception from the conversation id update is wrapped under the method name.
            return BDSingleDocOperations.updateConversationID(doc);
        } catch (Exception e) {
	        throw new DatastoreException("BizDocStore.updateConversationID", e);
	    }
	}

    public static boolean updateComments(String doc_id, String comment)
	throws DatastoreException {
        try {
            // Stores the comment text for the document; only SQLException is wrapped, with the
            // document id in the message.
            return BDSingleDocOperations.updateComments(doc_id, comment);
        } catch (SQLException e) {
            throw new DatastoreException(SystemLog2.clientFormat(0, 2186, doc_id), e);
        }
    }

	/**
	 * Change the status of doc to the status defined by sys and usr
	 *
	 * @param doc
	 * @param sys
	 * @param usr
	 * @param dataType passed on as the data source of the database status change.
	 * @return boolean
	 * @throws DatastoreException
	 */
	public static boolean changeStatus( BizDocEnvelope doc, String sys, String usr, String dataType )
	throws DatastoreException {

		// Local copies are kept because they are later overwritten with the envelope's resulting
		// statuses for the log message.
		String sys_local = sys;
		String usr_local = usr;

		String id = doc.getInternalId();

		// Only a persisted envelope touches the database; if that update returns false the method
		// stops with the envelope unchanged.
		if (doc.isPersisted()) {
			//
			// Change status in database first
			//
			if (!changeStatus(id, sys_local, usr_local, dataType)) {
				return false;
			}
		}

		//
		// Assumes that a call to changeStatus() was successful if we reach this
		// point
		//
		if (sys_local != null) {
			// A null argument means leave that status as it is, both in the database call and on
			// the envelope.
			doc.setSystemStatus(sys_local);
		}

		if (usr_local != null) {
			doc.setUserStatus(usr_local);
		}

		if (doc.isPersisted()) {
			//
			// Log status change in activity log.  We look up the status
			// strings again here because the stored ones may be null,
			// for purposes of changeStatus().
			//
			sys_local = doc.getSystemStatus();
			// Rereading from the envelope gives the statuses now in effect, so a status passed as
			// null is logged with its kept value, not as unchanged.
			usr_local = doc.getUserStatus();

			boolean persistOption = true;
			
			 // An empty persist option falls back to the document type's pre-routing flags; if
			 // getDocType throws ClassCastException, the document is reloaded with attributes by
			 // internal id and the loaded envelope's doc type is used instead.
			 if("".equals(doc.getPersistOption()))
			    {
			    	BizDocType docType =null;
			    	try{
			    		docType = doc.getDocType();
			    	}
			    	catch (ClassCastException e) {
			    		String docId = doc.getInternalId();
			    		docType = BizDocStore.getDocument(docId, true).getDocType();
					}
					persistOption = PreRoutingFlags.isPersistActLog(docType.getPreRoutingFlags().getPersistOption());
			    }
			    else
			    {
					persistOption = PreRoutingFlags.isPersistActLog(doc.getPersistOption());
			    }

			// The activity entry is written only when the persist option allows activity logging;
			// "unchanged" stands in for a status that is still null.
			if(persistOption) {
				SystemLog2.dbLog(2,
								 SystemLog2.serverFormat
								 	( 0, 3005 ),
								 SystemLog2.serverFormat
								 	( 0, 3004, (sys_local == null) ? "unchanged" : sys_local,
								    (usr_local == null) ? "unchanged" : usr_local),
								 id,
								 null );
			}
		}

		return true;
	}

	public static boolean changeStatus( BizDocEnvelope doc, String sys, String usr )
	throws DatastoreException {
	    // Delegates with a null data source.
	    return changeStatus(doc, sys, usr, null);	    
	}

	public static boolean changeRepeatByOne( BizDocEnvelope doc)
	throws DatastoreException {
		int repeatNum;

		String id = doc.getInternalId();
		repeatNum = doc.getRepeatNum();

		// For a persisted envelope the database is updated with the current repeat number before
		// the envelope changes; a false result leaves the envelope untouched.
		if (doc.isPersisted()) {
			//
			// Change repeat number in database first
			//
			if (!changeRepeatByOne(id, repeatNum)) {
				return false;
			}
		}

		// The envelope's count goes up by one after the database step; for example, repeat number
		// 2 is sent to the database and the envelope then holds 3, which is also the number logged
		// below.
		repeatNum++;
		//
		// Assumes that a call to changeRepeatByOne() was successful if we reach this
		// point
		//

		doc.setRepeatNum(repeatNum);

		if (doc.isPersisted()) {
			//
			// Log repeat number change in activity log.
			//
			repeatNum = doc.getRepeatNum();

			// Unlike changeStatus, there is no fallback to the document type here; only the
			// envelope's own persist option decides whether the entry is written.
			if(PreRoutingFlags.isPersistActLog(doc.getPersistOption())) {
				SystemLog2.dbLog(2,
								 SystemLog2.serverFormat
								 	( 0, 3022 ),
								 SystemLog2.serverFormat
								 	( 0, 3021, Integer.toString(repeatNum)),
								 id,
								 null );
			}
		}

		return true;
	}

	public static boolean changeRepeatByOneForResubmission( BizDocEnvelope doc)
	throws DatastoreException {
		int repeatNum;

		String id = doc.getInternalId();
		repeatNum = doc.getRepeatNum();

		if (doc.isPersisted()) {
			//
			// Change repeat number in database first
			//
			if (!changeRepeatByOneForResubmission(id, repeatNum)) {
				return false;
			}
		}
		
		if (doc.isPersisted()) {
			repeatNum = doc.getRepeatNum();

			if(PreRoutingFlags.isPersistActLog(doc.getPersistOption())) {
				SystemLog2.dbLog(2,
								 SystemLog2.serverFormat
								 	( 0, 3022 ),
								 SystemLog2.serverFormat
								 	( 0, 3021, Integer.toString(repeatNum)),
								 id,
								 null );
			}
		}

		return true;
	}
    public static boolean changeStatus(String doc_id, String sys, String usr)
	throws DatastoreException {
        try {
            // Passes a null data source to the four-argument form of the single-document status
            // change.
            return BDSingleDocOperations.changeStatus(doc_id, sys, usr, null);
        } catch (SQLException e) {
            throw new DatastoreException(SystemLog2.clientFormat(0, 2144, doc_id), e);
        }
    }

    public static boolean changeStatus(String doc_id, String sys, String usr, String dbSource)
	throws DatastoreException {
        try {
            // Only SQLException is wrapped; the boolean from the database update is returned as
            // is.
            return BDSingleDocOperations.changeStatus(doc_id, sys, usr, dbSource);
        } catch (SQLException e) {
            throw new DatastoreException(SystemLog2.clientFormat(0, 2144, doc_id), e);
        }
    }

    public static boolean changeRepeatByOne(String doc_id, int repeatNum)
	throws DatastoreException {
        try {
            // Sends the caller's current repeat number; the stored update itself is done by
            // BDSingleDocOperations.
            return BDSingleDocOperations.changeRepeatByOne(doc_id, repeatNum);
        } catch (SQLException e) {
            throw new DatastoreException(SystemLog2.clientFormat(0, 2197, doc_id), e);
        }
    }

    public static boolean changeRepeatByOneForResubmission(String doc_id, int repeatNum)
	throws DatastoreException {
        try {
            // Resubmission variant of the repeat update; it shares its error message code with
            // changeRepeatByOne.
            return BDSingleDocOperations.changeRepeatByOneForResubmission(doc_id, repeatNum);
        } catch (SQLException e) {
            throw new DatastoreException(SystemLog2.clientFormat(0, 2197, doc_id), e);
        }
    }

    public static Vector getDocInfo(String documentId, String senderId, String receiverId)
	throws DatastoreException {
        try {
            // Looks documents up by business id, sender and receiver; the returned Vector is the
            // helper's result, passed through untyped.
            return BDSingleDocOperations.getDocInfo(documentId, senderId, receiverId);
        } catch (SQLException e) {
            throw new DatastoreException(SystemLog2.clientFormat(0, 2140, documentId), e);
        }
    }

    public static boolean relateDocuments(BizDocEnvelope from, BizDocEnvelope to, String rel)
	throws DatastoreException {
        String f_id = from.getInternalId();
        String t_id = to.getInternalId();

        // When neither envelope is persisted the relationship cannot be kept anywhere, so this
        // throws; when only the source is unpersisted, the relationship is recorded on the source
        // envelope.
        if (!from.isPersisted()) {
            if (!to.isPersisted()) {
                throw new DatastoreException(SystemLog2.clientFormat(0, 2145));
            }
            from.addRelationship(f_id, t_id, rel);
            return true;
        }

        // Source persisted but target not: the relationship is held on the target envelope,
        // presumably to be stored with it later.
        if (!to.isPersisted()) {
            to.addRelationship(f_id, t_id, rel);
            return true;
        }

        // Both persisted: the relationship is written straight to the database by id.
        return relateDocuments(f_id, t_id, rel);
    }

    public static boolean relateDocuments(String from, String to, String rel)
	throws DatastoreException {

	try {

	    // A false result from the relationship insert returns false without writing an activity
	    // entry.
	    if (!BDRelationshipOperations.relate(from, to, rel)) {
		return false;
	    }

	    // The activity entry is filed under the source document's id, and its text names the
	    // target and the relationship type.
	    SystemLog2.dbLog(2,
		             SystemLog2.serverFormat(0, 3011, to, rel),
			     SystemLog2.serverFormat(0, 3013, to, rel),
			     from,
			     null);

	    return true;
	} catch (SQLException e) {
	    throw new DatastoreException(SystemLog2.clientFormat(0, 2146, from, to), e);
	}
	    
    }

    public static IData getRelatedDocuments(String docId, String groupId)
	throws DatastoreException {
        try {
	    // Related documents are looked up by document id and group id together.
	    IData rels = BDMultiDocOperations.getRelatedDocs(docId, groupId);
            return rels;
        } catch (SQLException e) {
            throw new DatastoreException(SystemLog2.clientFormat(0, 2147, docId, groupId), e);
        }
    }

    public static IData getRelatedDocuments(String docId, String groupId, String ConvId)
	throws DatastoreException {
	// ConvId is not used; the result is the same as the two-argument form.
	return getRelatedDocuments(docId, groupId);
    }
    

    /* -------------------------------------------------------------------------
     * Test harness follows
     *-----------------------------------------------------------------------*/

    public static void main(String[] args) throws Exception {
	// Initializes the embedded environment from a fixed directory, calls the timestamp form of
	// deleteDocuments, and prints the returned count to standard error.
	Embedded.init("d:\\devel\\group\\tn\\product\\server");

	int ArchivedCount = deleteDocuments(
				Timestamp.valueOf("2000-06-29 18:00:00")
			    );
	System.err.println("archived " + ArchivedCount + " docs");
    }

    /**
     * Reloads the global routing status list when status is blank, otherwise
     * inserts the new routing status and adds it to the list.
     * 
     * @param status -
     *                Routing status to be inserted to Database.
     */
    public static void loadRoutingStatus(String status) {

    	// The connection is borrowed here and released in finally, so it is returned whether
    	// loading succeeds or throws.
    	Connection conn = null;

    	try {
    		conn = Datastore.getConnection();

			loadRoutingStatus(conn, status);
		} catch (SQLException e) {
			// The SQLException is logged as critical and not rethrown, so callers cannot tell from
			// this method that loading failed.
			SystemLog2.logCritical(e);
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

    /**
     * Reloads the global routing status list when status is blank, otherwise
     * inserts the new routing status and adds it to the list.
     * 
     * @param conn -
     *                DB Connection.
     * @param status -
     *                Routing status to be inserted to Database.
     */
	public static void loadRoutingStatus(Connection conn, String status) {
		try {
        	// Ensure that the list is initialized i.e. "not null".
        	if (status == null || status.trim().equals("")) {
        		HashSet<String> routingList = BDSingleDocOperations.loadRoutingStatus(conn);
        		synchronized (STATUS_LIST_LOCK) {
        			storeDataHolder.setRoutingStatusList(routingList);
				}
        	}

        	// This test is the exact negation of the reload test above, so each call does either a
        	// reload or an insert, never both.
        	if (status != null && !status.trim().equals("")) {
        		//An insertion call
        		BDSingleDocOperations.insertUniqueRoutingStatus(conn,status);
				synchronized (STATUS_LIST_LOCK) {
					// Adds to whatever set the holder currently returns, under the same lock used
					// for the swap above.
					storeDataHolder.getRoutingStatusList().add(status);
				}
			}
		} catch (SQLException e) {
        	//log the default critical msg.
        	SystemLog2.logCritical(0, 2199, e.getLocalizedMessage());
        	//log the stacktrace as well because the getLocalisedMessage won't return
        	//the exception name.
        	SystemLog2.logCritical(e);
        }
	}

	public static Set<String> getRoutingStatusList() {
		// A null or empty list triggers a full reload through the connection-borrowing overload
		// before the list is returned; this check does not synchronize.
		if (storeDataHolder.getRoutingStatusList() == null
				|| storeDataHolder.getRoutingStatusList().size() == 0) {
			loadRoutingStatus(null);
		}

		return storeDataHolder.getRoutingStatusList();
	}

	public static void loadUserStatus() {
        try {
        	// Loads the user status values; SQLException is logged as critical rather than thrown.
        	BDSingleDocOperations.loadUserStatus();
        } catch (SQLException e) {
        	SystemLog2.logCritical(0, 2199,e.getLocalizedMessage());
        	SystemLog2.logCritical(e);
        }
    }
    
    /**
	 * Executes the provided DB query which in turn looks for <docid,timestamp>
	 * values of the TN system created/modified documents.
	 * @param query -The DB query to be executed.
	 * @param min_ts -The lower timestamp limit.
	 * @param max_ts -The upper timestamp limit.
	 * @return -Returns a list of <docid,timestamp> values.
	 * @throws DatastoreException
	 */
    public static ArrayList executeQuery(String query, Timestamp min_ts, Timestamp max_ts)
    	throws DatastoreException {

    	ArrayList list = null;

    	try {
    		// The query string and both bounds pass through unchanged; the exception is wrapped
    		// without a message code.
    		list = BDMultiDocOperations.executeQuery(query, min_ts, max_ts);
        } catch (SQLException e) {
           throw new DatastoreException(e);
        }
        return list;
    }
    
	/**
	 * Executes the Update DB query which updates the document timestamps.
	 * @param ids -The document ids.
	 * @param crt_time -The creation times.
	 * @param last_mod -The last modification times.
	 * @param query -The DB query to be executed.
	 * @return -Returns a list of <docid,timestamp> values.
	 * @throws DatastoreException
	 */	
    public static ArrayList<String> updateTimestamp(String[] ids, String[] crt_time, String[] last_mod, String query)
    	throws DatastoreException {

    	ArrayList list = new ArrayList<String>();
    	try {
    		// The pattern expects a two-digit day, a month abbreviation in the default locale, a
    		// two-digit year, and a time with milliseconds.
    		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy HH:mm:ss.SSS");
    		Timestamp[] last_times = new Timestamp[last_mod.length];
    		Timestamp[] crt_times = new Timestamp[crt_time.length];
    		// The loop runs over ids.length, so both timestamp string arrays must be at least as
    		// long as ids.
    		for ( int i = 0; i < ids.length; i++) {
    			crt_times[i] = new Timestamp(sdf.parse(crt_time[i]).getTime());
    			last_times[i] = new Timestamp(sdf.parse(last_mod[i]).getTime());
    		}
    		list =  BDMultiDocOperations.updateTimestamp(ids, crt_times, last_times, query);

    	} catch (SQLException e) {
    		// The crt_time array itself is handed to the message formatter.
    		throw new DatastoreException(SystemLog2.clientFormat(0, 2200, crt_time), e);
		} catch (ParseException e) {
			// On a ParseException the stack trace is printed and the empty list created above is
			// returned, so no timestamps are updated.
			e.printStackTrace();
		}
    	return list;
    }
    public static ArrayList<String> updateTimestamp(String[] ids, String[] last_mod, String query)
    	throws DatastoreException {

    	ArrayList list = new ArrayList<String>();
    	try {
    		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy HH:mm:ss.SSS");
    		Timestamp[] times = new Timestamp[last_mod.length];
                for ( int i = 0; i < ids.length; i++)
                   
                {
                  // Parses each last-modified string with the same pattern as the three-array
                  // overload; ids.length again bounds the loop.
                  times[i] = new Timestamp(sdf.parse(last_mod[i]).getTime());
                }
                list =  BDMultiDocOperations.updateTimestamp(ids, times, query);
                
    	} catch (SQLException e) {
    		throw new DatastoreException(SystemLog2.clientFormat(0, 2200, last_mod), e);
    	} catch (ParseException e) {
			// As above, a parse failure returns the empty list and updates nothing.
			e.printStackTrace();
		}
    	return list;
    }
    
    public static boolean isColumnPresent()
    {
    	boolean flag = false;
    	try
    	{
    		// Asks BDSingleDocOperations whether the optional column exists.
    		flag= BDSingleDocOperations.isColumnPresent();
    	}
    	catch (SQLException e) {
			// A failed check is printed to standard output and reported as false, so false means
			// either that the column is absent or that the check failed.
			System.out.println("Cannot check if column 'TimeCreated' exists in table 'EDIStatus'");
		}
    	return flag;
    }
    
    public static Reservation retrieveContentPartFromDB(String internalId, String partName) throws Exception {
		// No wrapping here: any exception from reading the part reaches the caller unchanged.
		return BDSingleDocOperations.retrievePartFromDB(internalId, partName);
	}
    
    public static String[] getConfigUserStatusProperty() {
    	
    	String userStatusList[] = null;
    	
    	// An unset property reads as an empty string, which the blank check below treats as no
    	// configuration.
    	String userStatusStr = System.getProperty("tnInternal.taSettings.configUserStatus",""); 
 	   	
 	   	if (StringUtils.isNotBlank(userStatusStr)) {
 	   	// Split on commas without trimming; for example "Open,Closed" gives two entries, and
 	   	// "Open, Closed" keeps the leading space in " Closed".
 	   	userStatusList = userStatusStr.split(COMA_STRING);
 	   	}
 	   	
    	// Returns null rather than an empty array when nothing is configured.
    	return userStatusList;
    }
    
    public static boolean isValidConfigUserStatus(String newUserStatus) {
    	boolean isValidUserStatus = true;
    	String userStatusArr[] = getConfigUserStatusProperty();
    	
    	// With no configured list, every status is accepted; otherwise the match is exact and
    	// case-sensitive, so with "Open,Closed" the status "Open" passes but "open" fails.
    	if (userStatusArr != null && userStatusArr.length > 0) {
    		List<String> userStatusConfigList = Arrays.asList(userStatusArr);
        	if (!userStatusConfigList.contains(newUserStatus)) {
        		isValidUserStatus = false;
        	}
    	}    	

    	return isValidUserStatus;
    }
    
    public static int setConfigUserStatusProperty(List<String> configUserStatusList, Set<String> duplUserStatusSet) {
    	
    	int addCount = 0;
    	
    	// A null or empty input list returns 0 and leaves the property untouched.
    	if (configUserStatusList == null || configUserStatusList.isEmpty()) {
    		return addCount;
    	}
    	
    	Set<String> userStatusSet = new HashSet<String>();
    	String userStatusStr = System.getProperty("tnInternal.taSettings.configUserStatus","");
    	
 	   	if (StringUtils.isNotBlank(userStatusStr)) {
 	   	userStatusSet.addAll(Arrays.asList(userStatusStr.split(COMA_STRING)));
 	   	}
 	   	
 	   	String userStatusString;
 	   	
 	   	for (int i=0; i < configUserStatusList.size(); i++) {
 	   		
 	   		userStatusString = configUserStatusList.get(i);
 	   		// Entries are trimmed before use, and an entry that is empty after trimming is
 	   		// skipped.
 	   		userStatusString = userStatusString.trim();
 	   		
 	   		if (userStatusString == null || userStatusString.isEmpty()) {
 	   			continue;
 	   		}
 	   	
 	   		// An empty set has nothing to compare against, so the first usable entry is added
 	   		// directly.
 	   		if (userStatusSet.isEmpty()) {
 	   			userStatusSet.add(userStatusString);
 	   			addCount++;
 	   		} else if (!setContainsIgnoreCase(userStatusSet, userStatusString)) {
 	   			userStatusSet.add(userStatusString);
 	   			addCount++;
 	   		} else {
 	   			if (duplUserStatusSet != null) {
 	   				duplUserStatusSet.add(userStatusString);
 	   			}
 	   		}
 	   	}
 	   	
 	   	// The property is rewritten from a HashSet, so the order of the stored entries is not
 	   	// preserved, even when nothing was added.
 	   	System.setProperty("tnInternal.taSettings.configUserStatus", StringUtils.join(userStatusSet, COMA_STRING)); 
 	   	
 	   	return addCount;
    }
    
    public static boolean setContainsIgnoreCase(Set<String> set, String searchStr) {
        boolean containsSearchStr = false;	
    	
        // Linear scan with equalsIgnoreCase; true as soon as any element matches.
        containsSearchStr = set.stream().filter(s -> s.equalsIgnoreCase(searchStr)).findFirst().isPresent();
        
    	return containsSearchStr;
    }
    
    public static int deleteConfigUserStatusProperty(List<String> delConfigUserStatusList, boolean deleteAll) {
    	String userStatusConfig = "";
    	List<String> currentUserStatusList = null;
    	int deleteCount = 0;
        String userStatusStr = System.getProperty("tnInternal.taSettings.configUserStatus","");
    	
 	   	if (StringUtils.isNotBlank(userStatusStr)) {
 	   	currentUserStatusList = Arrays.asList(userStatusStr.split(COMA_STRING));
 	   	}
 	   	
 	   	// Only want to delete values from the property
 	   	if (deleteAll) {
 	   		userStatusConfig = "";
 	   		
 	   		if (currentUserStatusList != null && !currentUserStatusList.isEmpty()) {
 	   			deleteCount = currentUserStatusList.size();
 	   		}
 	   	} else { 		
    		// Nothing to remove, or nothing stored, returns 0 without rewriting the property.
    		if (delConfigUserStatusList == null || delConfigUserStatusList.isEmpty() || currentUserStatusList == null || currentUserStatusList.isEmpty()) {
    			return deleteCount;
    		} else {
     	   		Set<String> userStatusSet = new HashSet<String>();
     	   		userStatusSet.addAll(currentUserStatusList);
     	   	
     	   		String userStatus;
     	   	
     	   		for (int i=0; i < delConfigUserStatusList.size(); i++) {
     	   			userStatus = delConfigUserStatusList.get(i);
     	   			 	   			
     	   			// Removal is exact and case-sensitive; with "Open,Closed,Hold" stored,
     	   			// deleting ["Closed", "hold"] removes only "Closed" and returns 1.
     	   			if (userStatusSet.contains(userStatus)) {
     	   				userStatusSet.remove(userStatus);
     	   				deleteCount++;
     	   			} 
     	   		}
     	   	
     	   		// The remaining entries are joined in HashSet order, which may differ from the
     	   		// order they were stored in.
     	   		userStatusConfig = StringUtils.join(userStatusSet, COMA_STRING);
    		}
 	   	}   	
   	   	
 	   	// The property is rewritten on both the deleteAll path and the selective path.
 	   	System.setProperty("tnInternal.taSettings.configUserStatus", userStatusConfig);
 	   	
    	return deleteCount;
    }
    
    static Set<String> getUserStatusList() {
		// Package-private access to the holder's user status list; no lock is taken here, unlike
		// the routing list updates above.
		return storeDataHolder.getUserStatusList();
	}
    
    static void setUserStatusList(HashSet<String> userStatusList) {
    	// Replaces the holder's user status list with the given set, without taking
    	// STATUS_LIST_LOCK.
    	storeDataHolder.setUserStatusList(userStatusList);
    }
}
