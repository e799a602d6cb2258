package com.wm.app.tn.db;

import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.SystemLog2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * The errors and warnings of documents, kept in the activity log
 * (ActivityLog rows related to the document).
 */
class BDErrorOperations {

	/** entry read from columns EntryTimestamp, EntryType, EntryClass, BriefMessage, FullMessage, RelatedPartnerID, B2BUser from index i */
	private static ActivityLogEntry entry(ResultSet set, int i, String docId) throws SQLException {
		ActivityLogEntry e = new ActivityLogEntry(set.getInt(i + 1), set.getString(i + 2), set.getString(i + 3),
				set.getString(i + 4));
		e.setEntryTimestamp(SQLWrappers.getTimestamp(set, i));
		e.setRelatedPartnerId(set.getString(i + 5));
		e.setB2BUser(set.getString(i + 6));
		e.setRelatedDocId(docId);
		return e;
	}

	/** add the stored errors of a document to its envelope */
	static void selectErrors(Connection conn, BizDocEnvelope doc, String archive) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet set = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, archive == null ? "bderr.select" : "bderr.archive.select");
			stmt.clearParameters();
			SQLWrappers.setCharString(stmt, 1, doc.getInternalId());
			set = stmt.executeQuery();
			while (set.next()) {
				doc.addError(entry(set, 1, doc.getInternalId()));
			}
		} finally {
			SQLWrappers.close(set);
			SQLStatements.releaseStatement(stmt);
		}
	}

	/** add the stored errors of several documents to their envelopes */
	static void selectErrors(Connection conn, String[] docIds, Map<String, BizDocEnvelope> docs) throws SQLException {
		if (docIds == null || docIds.length == 0) {
			return;
		}
		StringBuffer sql = new StringBuffer(SQLStatements.getSql("bderr.select.list"));
		sql.append(" ( ");
		for (int i = 0; i < docIds.length; i++) {
			sql.append(i == 0 ? "?" : " , ?");
		}
		sql.append(" ) ");
		PreparedStatement stmt = null;
		ResultSet set = null;
		try {
			stmt = conn.prepareStatement(sql.toString());
			for (int i = 0; i < docIds.length; i++) {
				SQLWrappers.setCharString(stmt, i + 1, docIds[i]);
			}
			set = stmt.executeQuery();
			while (set.next()) {
				String id = set.getString(1);
				BizDocEnvelope doc = docs.get(id == null ? null : id.trim());
				if (doc != null) {
					doc.addError(entry(set, 2, doc.getInternalId()));
				}
			}
		} finally {
			SQLWrappers.close(set);
			SQLWrappers.close(stmt);
		}
	}

	/** log the errors gathered on an envelope to the activity log */
	static void insertErrors(Connection conn, BizDocEnvelope doc) throws SQLException {
		ActivityLogEntry[] errs = doc.getErrors();
		if (errs == null || errs.length == 0) {
			SystemLog2.log(9, 0, 3006, doc.getInternalId());
			return;
		}
		SystemLog2.log(8, 0, 3012, new String[] {Integer.toString(errs.length), doc.getInternalId()});
		for (int i = 0; i < errs.length; i++) {
			errs[i].setRelatedDocId(doc.getInternalId());
			if (errs[i].getRelatedPartnerId() == null) {
				errs[i].setRelatedPartnerId(doc.getSenderId());
			}
			if (errs[i].getRelatedDocTypeID() == null && doc.getDocType() != null) {
				errs[i].setRelatedDocTypeID(doc.getDocType().getId());
			}
			EventOperations.log(conn, errs[i]);
		}
	}
}
