/*
 * Maintains SF summary rows and the link from each document to one of them, keyed by sender,
 * receiver, processing status, half-hour and date. action takes the connection and element from
 * ctx[1], maps the element's SystemStatus through processingStatusMap, and continues only for
 * statuses listed in requiredStatusChange. Under a per-document monitor from spCache it looks up
 * any row already mapped to the document, decides whether this is a change for a known document or
 * a first event, and doDbAction then merges into a matching row or inserts or rewrites one,
 * keeping the map table in step.
 */
package com.zallador.app.tn.eda.processors.commands.receivers;

import com.zallador.app.tn.eda.processors.EventProcessorCommandContext;
import com.zallador.app.tn.eda.processors.IEventProcessorCommandReceiver;
import com.zallador.app.tn.eda.processors.SfChartBaseReceiver;
import com.zallador.app.tn.policies.IInvoker;
import com.wm.app.tn.data.TuplePair;
import com.wm.app.tn.db.Counter;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.SQLStatements;
import com.wm.app.tn.db.SQLWrappers;
import com.wm.app.tn.err.SystemLog2;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;

import org.w3c.dom.Element;

public final class SFPersistCommandReceiver extends SfChartBaseReceiver implements IEventProcessorCommandReceiver {

	private static final SFPersistCommandReceiver instance = new SFPersistCommandReceiver();
	
	private SFPersistCommandReceiver() {
	}
	
	public static SFPersistCommandReceiver getInstance() {
		return instance;
	}
	
	
	@Override
	public void action(EventProcessorCommandContext[] ctx) throws Exception {
		
		final Connection conn = (Connection) ctx[1].get("connection");
		final Element element = (Element) ctx[1].get("element");
		if (null != conn && null != element){

			String processingStatus = getNodeValue("SystemStatus", element);

			String senderId = getNodeValue("SenderID", element);			
			String receiverId = getNodeValue("ReceiverID", element);			
			String internalDocumentId = getNodeValue("InternalDocumentID", element);

			// Fetch the Date and Half Hour
			TuplePair<java.sql.Date,Integer> dhtuple = getDateAndHalfhour((String) ((IInvoker)ctx[0].get("elementToDatestringConverter")).invoke(element));			

			// Starts as the value for the new SystemStatus and may be replaced below by the stored
			// status.
			Integer status = processingStatusMap.get(processingStatus);
			boolean sysStsChangedEvntCame = false;
			boolean skipProcessing = false;

			// Only proceed with the status codes in requiredStatusChange
			if(requiredStatusChange.contains(processingStatus)) {
				try {

					// The lock is per document id, so events for one document are applied one at a
					// time.
					Object monitor = spCache.get(internalDocumentId);
					synchronized (monitor){
						String rowId = getRowIdFromMap(internalDocumentId);
						// An empty row id leaves both flags false, so doDbAction takes its
						// first-event path with an empty existing row id.
						if(!rowId.isEmpty()) {
							// Step 1 - Fetch the SF summary data already mapped to this document
							SFSummaryData summaryData = getSfSummaryDataById(conn, rowId);
							// Step 2 - Continue only if isSummaryNull accepts the stored summary
							if (isSummaryNull(summaryData)) {
								status = summaryData.getProcessingstatus(); // Keep the previously stored status
								sysStsChangedEvntCame = true;
							} else {
								// When isSummaryNull rejects the stored summary, the event is
								// dropped without any write.
								skipProcessing = true;
							}

						}

						if(!skipProcessing) {
							// Constructor order here is status, document id, half-hour, date, then
							// null, which differs from the SQL parameter order; check the
							// constructor before reordering.
							SFSummaryData sfSummaryData = new SFSummaryData(senderId, receiverId, status, internalDocumentId, dhtuple.getSecond(), dhtuple.getFirst(), null);

							try {
								doDbAction(conn, sfSummaryData, rowId, sysStsChangedEvntCame);

							} catch (SQLIntegrityConstraintViolationException inte) { // If the Unique Constraint fails, retry one more time
								// The retry runs getRowPresent again, which can now find the row
								// written by the competing insert and take the update path; a
								// second violation propagates.
								doDbAction(conn, sfSummaryData, rowId, sysStsChangedEvntCame);
							}
						}

					}
				} catch (SQLException sqle) {
					// SQL failures are logged with message 24005 and the document id, then
					// rethrown; other exceptions pass through unlogged.
					SystemLog2.log(4, SystemLog2.clientFormat(2, 24005, internalDocumentId));
					throw sqle;	
				}
			}
		}
	}

	/**
	 * Chooses among four writes by two facts: whether getRowPresent finds a row matching the new
	 * data, and whether the document already had a row. Example: a known document matching
	 * existing row X is remapped to X and its old row deleted; with no match its old row is
	 * rewritten in place; a new document either joins a matching row or gets a fresh one.
	 */
	private void doDbAction(Connection conn, SFSummaryData sfSummaryData, String existingRowId, boolean sysStsChangedEvntCame) throws SQLException {
		String newRowId = getRowPresent(conn, sfSummaryData);
		if(!newRowId.isEmpty()) {
			updateTxnSummary(conn, sfSummaryData);

			if(sysStsChangedEvntCame) {
				updateMapTable(conn, newRowId, sfSummaryData.getInternalDocumentId()); // Update Map Table
				deleteFromSfTransaction(conn, existingRowId); // Remove the summary row no longer used by this document
			} else {
				insertIntoChartDocIdMap(conn, newRowId, sfSummaryData.getInternalDocumentId()); // Map the document to the existing row
			}

		} else {

			if(sysStsChangedEvntCame) { // No matching row: update the existing row with the new context
				// This statement binds no status, so the rewritten row keeps its stored status.
				updateTxnSummaryByrowId(conn, sfSummaryData, existingRowId);

			} else { // Insert a new entry
				insertTxnSummaryAndUpdateMap(conn, sfSummaryData);
			}

		}
	}

	/**
	 * Takes the new row id from Counter.next() and maps the document to it on the same connection
	 * before the statement is released; an SQL error from either step goes to Datastore and is
	 * rethrown.
	 */
	private void insertTxnSummaryAndUpdateMap(Connection conn, SFSummaryData sfSummaryData) throws SQLException {

		PreparedStatement stmt = null;
		try{
			stmt = SQLStatements.prepareStatement(conn, "insert.sfsummaryData");
			String id = Counter.next();
			SQLWrappers.setString(stmt, 1, id);
			SQLWrappers.setString(stmt, 2, sfSummaryData.getSenderId());
			SQLWrappers.setString(stmt, 3, sfSummaryData.getReceiverId());
			SQLWrappers.setInteger(stmt, 4, sfSummaryData.getProcessingstatus());
			SQLWrappers.setInteger(stmt, 5, sfSummaryData.getHalfHour());
			stmt.setDate(6, sfSummaryData.getTransactionDate());
			
			stmt.executeUpdate();

			insertIntoChartDocIdMap(conn, id, sfSummaryData.getInternalDocumentId());
		}catch(SQLException e){
			Datastore.handleSQLException(conn, e);
			throw e;
		}
		finally {
			SQLStatements.releaseStatement(stmt);
		}
	}


	/**
	 * Binds sender, receiver, status, half-hour and date in that order and passes no row id, so
	 * the named statement alone decides which rows change.
	 */
	private void updateTxnSummary(Connection conn, SFSummaryData sfSummaryData) throws SQLException{

		PreparedStatement stmt = null;
		try{
			stmt = SQLStatements.prepareStatement(conn, "update.sfsummaryData");
			SQLWrappers.setString(stmt, 1, sfSummaryData.getSenderId());
			SQLWrappers.setString(stmt, 2, sfSummaryData.getReceiverId());
			SQLWrappers.setInteger(stmt, 3, sfSummaryData.getProcessingstatus());
			SQLWrappers.setInteger(stmt, 4, sfSummaryData.getHalfHour());
			stmt.setDate(5, sfSummaryData.getTransactionDate());

			stmt.executeUpdate();
		}catch(SQLException e){
			Datastore.handleSQLException(conn, e);
			throw e;
		}
		finally {
			SQLStatements.releaseStatement(stmt);
		}
	}


	/**
	 * Rewrites the row named by rowId with the event's sender, receiver, half-hour and date, the
	 * row id being the fifth parameter.
	 */
	private void updateTxnSummaryByrowId(Connection conn, SFSummaryData sfSummaryData, String rowId) throws SQLException{

		PreparedStatement stmt = null;
		try{
			stmt = SQLStatements.prepareStatement(conn, "update.sfsummaryData.byrowid");
			SQLWrappers.setString(stmt, 1, sfSummaryData.getSenderId());
			SQLWrappers.setString(stmt, 2, sfSummaryData.getReceiverId());
			SQLWrappers.setInteger(stmt, 3, sfSummaryData.getHalfHour());
			stmt.setDate(4, sfSummaryData.getTransactionDate());

			SQLWrappers.setString(stmt, 5, rowId);

			stmt.executeUpdate();
		}catch(SQLException e){
			Datastore.handleSQLException(conn, e);
			throw e;
		}
		finally {
			SQLStatements.releaseStatement(stmt);
		}
	}	
}
