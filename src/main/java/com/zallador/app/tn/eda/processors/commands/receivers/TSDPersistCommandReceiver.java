/*
 * Maintains transaction summary rows keyed by sender, receiver, document type, half-hour and date,
 * one bucket per combination. action builds the key from an event element and a date converter
 * supplied in the contexts. It then checks for an existing row on the caller's connection and
 * updates it or inserts one. The check and the write run while holding a per-key lock object from
 * a self-populating Ehcache cache, so concurrent events for one bucket in this process take turns.
 */
package com.zallador.app.tn.eda.processors.commands.receivers;

import com.zallador.app.tn.eda.processors.AbstractBaseCommandReceiver;
import com.zallador.app.tn.eda.processors.EventProcessorCommandContext;
import com.zallador.app.tn.eda.processors.IEventProcessorCommandReceiver;
import com.zallador.app.tn.policies.IInvoker;
import com.wm.app.tn.cache.ICacheManager;
import com.wm.app.tn.cache.TNCacheService;
import com.wm.app.tn.cache.impl.EhCacheManager;
import com.wm.app.tn.data.TuplePair;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.SQLStatements;
import com.wm.app.tn.db.SQLWrappers;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.util.StringUtil;

import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.constructs.blocking.CacheEntryFactory;
import net.sf.ehcache.constructs.blocking.SelfPopulatingCache;

import org.w3c.dom.Element;

public final class TSDPersistCommandReceiver extends AbstractBaseCommandReceiver implements IEventProcessorCommandReceiver {
	/**
	 * Set only when the cache manager is Ehcache-backed; action needs it for every call.
	 */
	private Ehcache spCache = null;
	private final String cacheName = "PopulateTxnSummaryDataCache";

	private TSDPersistCommandReceiver() {
		ICacheManager cacheManager = TNCacheService.getInstance()
				.getCacheManager();
		if (cacheManager instanceof EhCacheManager) {
			CacheManager manager = ((EhCacheManager) cacheManager)
					.getNativeCacheManager();
			// Following the Ehcache Cache constructor, entries expire 60 seconds after creation or
			// after 1800 idle seconds.
			manager.addCache(new Cache(cacheName, 0, false, false, 60, 1800));
			// A self-populating cache creates an entry on the first get for a key, so action
			// always receives a lock object. The stored value is just a new object; only the
			// identity of the returned entry matters.
			spCache = new SelfPopulatingCache(
					manager.getCache(cacheName),
					new CacheEntryFactory() {
						@Override
						public Object createEntry(Object paramObject)
								throws Exception {
							return new WeakReference<Object>(new Object());
						}
					});
		}
	}
	private static final TSDPersistCommandReceiver instance = new TSDPersistCommandReceiver();
	public static TSDPersistCommandReceiver getInstance() {
		return instance;
	}

	/**
	 * Holds one bucket's key fields taken from a document; the internal document id serves only
	 * for error logging.
	 */
	private final class TransactionSummaryData {
		private final String senderId;
		private final String receiverId;
		private final String docTypeId;
		private final String internalDocumentId;
		private final Integer halfHour;
		private final Date transactionDate;
		public TransactionSummaryData(String senderId, String receiverId,
				String docTypeId, String internalDocumentId, 
				Integer halfHour, Date transactionDate) {
			super();
			this.senderId = senderId;
			this.receiverId = receiverId;
			this.docTypeId = docTypeId;
			this.internalDocumentId = internalDocumentId;
			this.halfHour = halfHour;
			this.transactionDate = transactionDate;
		}
		public String getInternalDocumentId() {
			return internalDocumentId;
		}
		/**
		 * Gives the locking key: an MD5 digest of the key fields without the document id, so every
		 * document in one bucket shares a lock. If digesting fails, the plain concatenation is
		 * used, e.g. "A", "B", "T" and 3 give "ABT3" followed by the date text.
		 */
		public String toString() {
			try {
				return StringUtil.getMD5DigestString(senderId + receiverId
						+ docTypeId + halfHour + transactionDate);
			} catch (Throwable t) {
				return senderId + receiverId + docTypeId + halfHour + transactionDate;
			}
		}
		public String getSenderId() {
			return senderId;
		}
		public String getReceiverId() {
			return receiverId;
		}
		public String getDocTypeId() {
			return docTypeId;
		}
		
		public Integer getHalfHour() {
			return halfHour;
		}
		public Date getTransactionDate() {
			return transactionDate;
		}

	}
	/**
	 * Reads the first column of the first result row as a count; no row, or a count of 0 or less,
	 * gives false.
	 */
	private boolean isRowExist(Connection conn, TransactionSummaryData transactionSummaryData) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = SQLStatements.prepareStatement(conn,
					"is.row.exists.txnsummaryData");
			
			SQLWrappers.setString(stmt, 1, transactionSummaryData.getSenderId());
			SQLWrappers.setString(stmt,2, transactionSummaryData.getReceiverId());
			SQLWrappers.setString(stmt, 3, transactionSummaryData.getDocTypeId());
			SQLWrappers.setInteger(stmt, 4, transactionSummaryData.getHalfHour());
			stmt.setDate(5, transactionSummaryData.getTransactionDate());
			rs = stmt.executeQuery();

			int count;
			if (!rs.next())
				return false;
			count = rs.getInt(1);
			if (count > 0)
				return true;
			else
				return false;

		} catch (SQLException e) {
			Datastore.handleSQLException(conn, e);
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			SQLStatements.releaseStatement(stmt);
		}
	}
	
	/**
	 * Binds the same five key fields in the same order as isRowExist, leaving the transaction to
	 * the caller's connection.
	 */
	private void insertTxnSummary(Connection conn, TransactionSummaryData transactionSummaryData) throws SQLException {
		PreparedStatement stmt = null;
		try {
			stmt = SQLStatements.prepareStatement(conn,
					"insert.txnsummaryData");
			
			SQLWrappers.setString(stmt, 1, transactionSummaryData.getSenderId());
			SQLWrappers.setString(stmt,2, transactionSummaryData.getReceiverId());
			SQLWrappers.setString(stmt, 3, transactionSummaryData.getDocTypeId());
			SQLWrappers.setInteger(stmt, 4, transactionSummaryData.getHalfHour());
			stmt.setDate(5, transactionSummaryData.getTransactionDate());
			stmt.executeUpdate();

		} catch (SQLException e) {
			Datastore.handleSQLException(conn, e);
			throw e;
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}
	
	/**
	 * Uses the same five key fields and order as the check and the insert.
	 */
	private void updateTxnSummary(Connection conn, TransactionSummaryData transactionSummaryData) throws SQLException {
		PreparedStatement stmt = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, "update.txnsummaryData");
			
			SQLWrappers.setString(stmt, 1, transactionSummaryData.getSenderId());
			SQLWrappers.setString(stmt,2, transactionSummaryData.getReceiverId());
			SQLWrappers.setString(stmt, 3, transactionSummaryData.getDocTypeId());
			SQLWrappers.setInteger(stmt, 4, transactionSummaryData.getHalfHour());
			stmt.setDate(5, transactionSummaryData.getTransactionDate());
			
			
			stmt.executeUpdate();
		} catch (SQLException e) {
			Datastore.handleSQLException(conn, e);
			throw e;
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}
	@Override
	public void action(EventProcessorCommandContext[] ctx) throws Exception {
		// The caller owns this connection; it is neither committed nor released here. Without a
		// connection or an element nothing happens.
		Connection conn = (Connection) (ctx[1].get("connection"));
		Element element = (Element) ctx[1].get("element");
		if (conn != null && element != null) {
			// The first context's converter turns the element into a date string.
			// getDateAndHalfhour splits it into date (first) and half-hour (second).
			TuplePair<Date, Integer> dhtuple = getDateAndHalfhour((String)((IInvoker)ctx[0].get("elementToDatestringConverter")).invoke(element));
			TransactionSummaryData transactionSummaryData = new TransactionSummaryData(
					getNodeValue("SenderID", element), 
					getNodeValue("ReceiverID",element), 
					getNodeValue("TypeID", element),
					getNodeValue("InternalDocumentID", element),dhtuple.getSecond(), dhtuple.getFirst());
	
			try {
				// Holding the bucket's lock keeps two threads here from both seeing no row and
				// both inserting.
				Object monitor = spCache.get(transactionSummaryData.toString()); 
				synchronized (monitor) {
					boolean isRowExist = isRowExist(conn, transactionSummaryData);
		
					if (isRowExist) {
						updateTxnSummary(conn, transactionSummaryData);
					} else {
						// A row can still appear between the check and the insert from a writer
						// outside this lock; the integrity violation is then turned into an
						// update.
						try {
							insertTxnSummary(conn, transactionSummaryData);
						} catch (SQLIntegrityConstraintViolationException e) {
							updateTxnSummary(conn, transactionSummaryData);
						}
					}
				}
			} catch (SQLException sqle) {
				// Error 24001 is logged with the document id before the SQLException is rethrown
				// to the caller.
				SystemLog2.log(4, SystemLog2.clientFormat(2,
						24001, transactionSummaryData != null ? transactionSummaryData.getInternalDocumentId():""));
				throw sqle;
			}
		}
	}
}
