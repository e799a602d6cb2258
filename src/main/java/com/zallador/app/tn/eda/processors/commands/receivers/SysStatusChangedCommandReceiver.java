/*
 * Records a document's changed processing status in per-status summary rows and keeps the
 * document-to-row mapping in step. action reads the new status and document id from the event
 * element and ignores statuses outside requiredStatusChange. With a mapped row, readCheckUpdate
 * moves the document's count to a row carrying the new status. Without one, a status-only row and
 * its mapping are inserted.
 */
package com.zallador.app.tn.eda.processors.commands.receivers;

import com.zallador.app.tn.eda.processors.EventProcessorCommandContext;
import com.zallador.app.tn.eda.processors.IEventProcessorCommandReceiver;
import com.zallador.app.tn.eda.processors.SfChartBaseReceiver;
import com.wm.app.tn.db.Counter;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.SQLStatements;
import com.wm.app.tn.db.SQLWrappers;
import com.wm.app.tn.err.SystemLog2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;

import org.w3c.dom.Element;

/**
 * Only one instance exists: the private constructor runs once, for the static field, and
 * getInstance returns it.
 */
public final class SysStatusChangedCommandReceiver extends SfChartBaseReceiver implements IEventProcessorCommandReceiver {
	private static final SysStatusChangedCommandReceiver instance = new SysStatusChangedCommandReceiver();

	private SysStatusChangedCommandReceiver() {
		
	}

	public static SysStatusChangedCommandReceiver getInstance() {
		return instance;
	}

	@Override
	public void action(EventProcessorCommandContext[] ctx) throws Exception {
		// The element comes from the second context; without it the call does nothing.
		Element element = (Element) ctx[1].get("element");
		if (element != null) {		
			String processingStatus = getNodeValue("ChangedSystemStatus", element);
			
			String internalDocumentId = getNodeValue("InternalDocumentID", element);
			// processingStatusMap turns the accepted status text into the integer code stored in
			// the summary table.
			if(requiredStatusChange.contains(processingStatus)) {
				try {
					// Locking the cache entry for the document id serializes this document's
					// status changes within this process, so the mapping lookup and the write that
					// depends on it do not interleave.
					Object monitor = spCache.get(internalDocumentId);
					synchronized (monitor) {
						String rowId = getRowIdFromMap(internalDocumentId);
						if(!rowId.isEmpty()) {
							readCheckUpdate(rowId, processingStatusMap.get(processingStatus), internalDocumentId);
						} else {
							try {
								// If this insert violates an integrity constraint, another writer
								// created the mapping first, so the mapping is read again and
								// handled as an update.
								insertSFTransactionAndMap(processingStatusMap.get(processingStatus), internalDocumentId);
							} catch (SQLIntegrityConstraintViolationException inte) {
								readCheckUpdate(getRowIdFromMap(internalDocumentId), processingStatusMap.get(processingStatus), internalDocumentId);
							}
						}
					}
					SystemLog2.log(4,SystemLog2.clientFormat(2,24006,internalDocumentId));
				} catch (SQLException sqle) {
					SystemLog2.log(4,SystemLog2.clientFormat(2,24007,internalDocumentId));
					throw sqle;
				}
			} 
		}
	}
	/**
	 * Opens its own connection and does nothing when the row is missing or already has the new
	 * status. Where isSummaryNull holds, the status is changed in place. Otherwise the document is
	 * counted into a matching row with the new status, and the old row loses one. Example: old
	 * count 3 and a matching row exist: that row gets +1, the mapping moves to it, and the old row
	 * drops to 2.
	 */
	private void readCheckUpdate(String rowId, Integer status, String docId) throws SQLException{
		
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		
		try {
			SFSummaryData sfSummaryData = getSfSummaryDataById(conn, rowId);
			if (sfSummaryData != null && !status.equals(sfSummaryData.getProcessingstatus())) {
				
				if(isSummaryNull(sfSummaryData)) {	
					updateStatusByrowId(conn, status, rowId);
				} else {	
					
					// Auto-commit is off so the increment or insert, the mapping change and the
					// delete or decrement commit together.
					conn.setAutoCommit(false);
					sfSummaryData.setProcessingstatus(status);
					sfSummaryData.setInternalDocumentId(docId);
					String newStatusRowId = getRowPresent(conn, sfSummaryData);
			
					if(!newStatusRowId.isEmpty()) {
						increaseCount(conn, newStatusRowId);
						updateMapTable(conn, newStatusRowId, docId);
					} else {
			
						String newRowId = insertSFTransaction(conn, sfSummaryData, status); 
						updateMapTable(conn, newRowId, docId);
					}
			
					// A count of exactly 1 means this document was the row's only one, so the row
					// is deleted rather than left at zero.
					if(sfSummaryData.getTotalCount() != null && sfSummaryData.getTotalCount().equals(1)) {
						deleteFromSfTransaction(conn, rowId);
					}else {
						decereaseCount(conn, rowId);
					}
					
					conn.commit();
				}
			}
		} catch (SQLException e) {
			Datastore.handleSQLException(conn, e);
			throw e;
		} finally {
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
	
	}

	private void updateStatusByrowId(Connection conn, Integer status, String rowId) throws SQLException {
		PreparedStatement stmt = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, "update.status.sfsummaryData.byrowid");
			SQLWrappers.setInteger(stmt, 1, status);
			SQLWrappers.setString(stmt, 2, rowId);
			
			stmt.executeUpdate();
		}catch (SQLException e) {
			Datastore.handleSQLException(conn, e);
			throw e;
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}
	/**
	 * Runs on the caller's connection without committing, so it joins readCheckUpdate's
	 * transaction.
	 */
	private void increaseCount(Connection conn, String rowId) throws SQLException {
		PreparedStatement stmt = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, "update.plus.sfsummaryData");
			SQLWrappers.setString(stmt, 1, rowId);
			
			stmt.executeUpdate();
		}catch (SQLException e) {
			Datastore.handleSQLException(conn, e);
			throw e;
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}
	private void decereaseCount(Connection conn, String rowId) throws SQLException {
		PreparedStatement stmt = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, "update.minus.sfsummaryData");
			SQLWrappers.setString(stmt, 1, rowId);
			
			stmt.executeUpdate();
		}catch (SQLException e) {
			Datastore.handleSQLException(conn, e);
			throw e;
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}

	/**
	 * Copies sender, receiver, half-hour and date from the old row with the new status under a
	 * fresh Counter.next id, and returns that id.
	 */
	private String insertSFTransaction(Connection conn, SFSummaryData sfSummaryData, Integer status) throws SQLException {
		PreparedStatement stmt = null;
		String newRowId = null;
		stmt = SQLStatements.prepareStatement(conn, "insert.sfsummaryData");
		try {
			newRowId = Counter.next();
			SQLWrappers.setString(stmt, 1, newRowId);
			SQLWrappers.setString(stmt, 2, sfSummaryData.getSenderId());
			SQLWrappers.setString(stmt, 3, sfSummaryData.getReceiverId());
			SQLWrappers.setInteger(stmt, 4, status);
			SQLWrappers.setInteger(stmt,5,sfSummaryData.getHalfHour());
			stmt.setDate(6, sfSummaryData.getTransactionDate());
				
			stmt.executeUpdate();
		}catch (SQLException e) {
			Datastore.handleSQLException(conn, e);
			throw e;
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
		return newRowId;
	}
	
	/**
	 * Inserts a row holding only an id and the status, then maps the document to it.
	 */
	private String insertSFTransactionAndMap(Integer status, String docId) throws SQLException {
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		String newRowId = null;
		stmt = SQLStatements.prepareStatement(conn, "insert.status.sfsummaryData");
		try {
			newRowId = Counter.next();
			SQLWrappers.setString(stmt, 1, newRowId);
			SQLWrappers.setString(stmt, 2, null);
			SQLWrappers.setString(stmt, 3, null);
			SQLWrappers.setInteger(stmt, 4, status);
			SQLWrappers.setInteger(stmt,5,null);
			stmt.setDate(6, null);
				
			stmt.executeUpdate();
			insertIntoChartDocIdMap(conn,newRowId,docId);
		}catch (SQLException e) {
			Datastore.handleSQLException(conn, e);
			throw e;
		} finally {
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
		return newRowId;
	}
}
