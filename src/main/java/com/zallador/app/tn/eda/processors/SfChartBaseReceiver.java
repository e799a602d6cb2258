/*
 * Sets up shared static state for summary-chart writers and supplies the database helpers they
 * call. A static block numbers sixteen processing statuses, lists the six statuses whose changes
 * are handled, and, when the cache manager is Ehcache-based, registers a memory-only cache wrapped
 * as a self-populating cache in spCache. SFSummaryData holds one summary row; its toString gives a
 * key built from its bucket fields. The SQL helpers read and write a map from document id to
 * summary row id and the summary rows themselves. All of them except getRowIdFromMap work on a
 * connection the caller opens and releases.
 */
package com.zallador.app.tn.eda.processors;

import com.wm.app.tn.cache.ICacheManager;
import com.wm.app.tn.cache.TNCacheService;
import com.wm.app.tn.cache.impl.EhCacheManager;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.SQLStatements;
import com.wm.app.tn.db.SQLWrappers;
import com.wm.app.tn.util.StringUtil;

import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.constructs.blocking.CacheEntryFactory;
import net.sf.ehcache.constructs.blocking.SelfPopulatingCache;

/**
 * The abstract class SfChartBaseReceiver (Not an external API).
 * <br>
 * This is an abstract class which contains common logic neeeded by
 * SfChartWriter and SfConnectivityChartWriter
 */
public abstract class SfChartBaseReceiver extends AbstractBaseCommandReceiver {
		
    
    /** Map of various states and their corresponding number. */
	protected static final Map<String, Integer> processingStatusMap = new HashMap<String, Integer>();
    
    /** The self populating state cache, used to synchronize state change events. */
    protected static Ehcache spCache = null;
    
   
    /** The cache name. */
    protected final static String cacheName = "PopulateSFSummaryDataCache";
    
    /** The states for which a status change is handled. */
    protected static List<String> requiredStatusChange = new ArrayList<String>();
    
	static {
	    //Initializing various processing status corresponding number
		processingStatusMap.put("DONE", 1);
		processingStatusMap.put("ABORTED", 2);
		processingStatusMap.put("DONE W/ ERRORS", 3);
		processingStatusMap.put("POLLABLE", 4);
		processingStatusMap.put("QUEUED", 5);
		processingStatusMap.put("ACCEPTED", 6);
		processingStatusMap.put("ACCEPTED W/ ERRORS", 7);
		processingStatusMap.put("RESUBMITTING", 8);
		processingStatusMap.put("REPROCESSING", 9);
		processingStatusMap.put("RESUBMITTED", 10);
		processingStatusMap.put("REPROCESSED", 11);
		processingStatusMap.put("RESUBMITTED AND ABORTED", 12);
		processingStatusMap.put("REPROCESSED AND ABORTED", 13);
		processingStatusMap.put("RESUBMITTED W/ ERROR", 14);
		processingStatusMap.put("REPROCESSED W/ ERROR", 15);
		processingStatusMap.put("NOT ROUTED", 16);
		
		
		// Only six of the sixteen statuses are listed here. The list is static and mutable, so
		// every subclass shares the same instance.
		requiredStatusChange.add("DONE");
		requiredStatusChange.add("RESUBMITTED");
		requiredStatusChange.add("REPROCESSED");
		requiredStatusChange.add("DONE W/ ERRORS");
		requiredStatusChange.add("REPROCESSED W/ ERROR");
		requiredStatusChange.add("RESUBMITTED W/ ERROR");
		
		// spCache stays null unless the manager is an EhCacheManager, so code that uses it must
		// allow for null.
		ICacheManager cacheManager = TNCacheService.getInstance().getCacheManager();
		if (cacheManager instanceof EhCacheManager) {
			final CacheManager nativeCacheManager = ((EhCacheManager) cacheManager).getNativeCacheManager();
			// Ehcache arguments are max in-memory elements 0, no disk overflow, not eternal,
			// time-to-live 60 seconds and time-to-idle 30*60 = 1800 seconds. Entries therefore
			// expire at most 60 seconds after creation.
			Cache memoryOnlyCache = new Cache(cacheName, 0, false, false, 60, 30*60);
			nativeCacheManager.addCache(memoryOnlyCache);
		    CacheEntryFactory blockingFactory = new CacheEntryFactory() {
	            // The key is ignored and each miss yields a WeakReference to a fresh Object.
	            // SelfPopulatingCache blocks other readers of the same key while the entry is
	            // created, so callers asking for one key within its lifetime all get the same
	            // reference.
	            public Object createEntry(final Object key){
	                return new WeakReference<Object>(new Object());
	            }
	        };
	        
	        // The cache is looked up again by name because the self-populating wrapper decorates
	        // the instance registered with the manager.
	        spCache = new SelfPopulatingCache(nativeCacheManager.getCache(cacheName), blockingFactory);
		}
	
	}
    
    /**
     * The nested final class SFSummaryData which is a simple POJO capturing the summary data from the DB.
     */
    final protected class SFSummaryData {
    	
		private String senderId;
		private String receiverId;
		/**
		 * Holds a number from processingStatusMap, not the status name.
		 */
		private Integer processingstatus;
		private Integer halfHour;
		private java.sql.Date transactionDate;
		private String internalDocumentId;
		private Integer totalCount;
		

		/**
		 * The argument order differs from the field order, with internalDocumentId placed before
		 * halfHour.
		 */
		public SFSummaryData(String senderId, String receiverId, Integer processingstatus,
				String internalDocumentId, Integer halfHour, java.sql.Date transactionDate, Integer totalCount) {
				this.senderId = senderId;
				this.receiverId = receiverId;
				this.processingstatus = processingstatus;
				this.internalDocumentId = internalDocumentId;
				this.halfHour = halfHour;
				this.transactionDate = transactionDate;
				this.totalCount = totalCount;
		
		}
		
		/**
		 * Only sender, receiver, status, half hour and date form the key; internalDocumentId and
		 * totalCount are left out, so rows for the same bucket give the same string. For example,
		 * sender "A", receiver "B", status 1, half hour 3 and a null date concatenate to
		 * "AB13null" before hashing.
		 */
		public String toString() {
			try {
				//TN string utility
				return StringUtil.getMD5DigestString(this.senderId + this.receiverId + this.processingstatus + this.halfHour
						+ this.transactionDate);
			} catch (Throwable th) {
				//fall back to the plain concatenated key
				return this.senderId + this.receiverId + this.processingstatus + this.halfHour + this.transactionDate;
			}
		}


		public String getSenderId() {
			return senderId;
		}


		public String getReceiverId() {
			return receiverId;
		}


		public Integer getProcessingstatus() {
			return processingstatus;
		}


		public Integer getHalfHour() {
			return halfHour;
		}


		public java.sql.Date getTransactionDate() {
			return transactionDate;
		}


		public String getInternalDocumentId() {
			return internalDocumentId;
		}


		public Integer getTotalCount() {
			return totalCount;
		}


		public void setSenderId(String senderId) {
			this.senderId = senderId;
		}


		public void setReceiverId(String receiverId) {
			this.receiverId = receiverId;
		}


		public void setProcessingstatus(Integer processingstatus) {
			this.processingstatus = processingstatus;
		}


		public void setHalfHour(Integer halfHour) {
			this.halfHour = halfHour;
		}


		public void setTransactionDate(java.sql.Date transactionDate) {
			this.transactionDate = transactionDate;
		}


		public void setInternalDocumentId(String internalDocumentId) {
			this.internalDocumentId = internalDocumentId;
		}


		public void setTotalCount(Integer totalCount) {
			this.totalCount = totalCount;
		}
    	
    }
    
 // Checks whether a non-null summary has no sender, receiver and transaction date.
	protected boolean isSummaryNull(SFSummaryData sfSummaryData) {
		// Returns false for a null argument. Status, half hour and count are not checked, so a
		// summary with only those set still counts as null.
		if (sfSummaryData != null && sfSummaryData.getSenderId() == null && sfSummaryData.getReceiverId() == null
				&& sfSummaryData.getTransactionDate() == null) {
			return true;
		}
		return false;
	}    
    
    
    
	/**
	 * To get the row id from map table.
	 * 
	 * @param docId
	 * @return
	 * @throws SQLException
	 */
	protected String getRowIdFromMap(String docId) throws SQLException {

		// Unlike the other helpers, this one opens its own connection and releases it in the
		// finally block.
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, "select.sfsummaryData.map");
			SQLWrappers.setString(stmt, 1, docId);
			rs = stmt.executeQuery();
			// A document with no mapping yields the empty string, not null.
			if (!rs.next())
				return "";
			return rs.getString(1);
		} catch (SQLException sqlException) {
			// The exception is handed to the datastore handler and then rethrown. The finally
			// block still closes the result set and releases the statement and connection.
			Datastore.handleSQLException(conn, sqlException);
			throw sqlException;
		} finally {
			if (rs != null)
				rs.close();
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
	}
	
	
	/**
	 * Finds the id of the summary row whose sender, receiver, status, half hour and date equal
	 * those of sfSummaryData, bound in that order. It returns "" when no row matches. Only the
	 * statement is released here; conn stays open for the caller.
	 */
	protected String getRowPresent(Connection conn, SFSummaryData sfSummaryData) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, "select.id.sfsummaryData");
			SQLWrappers.setString(stmt, 1, sfSummaryData.getSenderId());
			SQLWrappers.setString(stmt, 2, sfSummaryData.getReceiverId());
			SQLWrappers.setInteger(stmt, 3, sfSummaryData.getProcessingstatus());
			SQLWrappers.setInteger(stmt, 4, sfSummaryData.getHalfHour());
			stmt.setDate(5, sfSummaryData.getTransactionDate());
			rs = stmt.executeQuery();
			if (!rs.next())
				return "";
			return rs.getString(1);
		} catch (SQLException sqlException) {
			Datastore.handleSQLException(conn, sqlException);
			throw sqlException;
		} finally {
			if (rs != null)
				rs.close();
			SQLStatements.releaseStatement(stmt);
		}
	}
	
	/**
	 * To get SfSummary data on the basis of row Id
	 * 
	 * @param rowId
	 * @return
	 * @throws SQLException
	 */
	protected SFSummaryData getSfSummaryDataById(Connection conn, String rowId) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		SFSummaryData sfSummaryData = null;
		try {

			stmt = SQLStatements.prepareStatement(conn, "select.all.sfsummaryData.byrowid");
			SQLWrappers.setString(stmt, 1, rowId);
			rs = stmt.executeQuery();
			// An unknown row id gives null rather than an empty summary.
			if (!rs.next())
				return null;

			// Columns map as 1 sender, 2 receiver, 3 half hour, 4 date, 5 status and 6 count, and
			// internalDocumentId is left null. getInt returns 0 for SQL NULL, so the Integer
			// fields are never null here.
			sfSummaryData = new SFSummaryData(rs.getString(1), rs.getString(2), rs.getInt(5), null, rs.getInt(3),
					rs.getDate(4), rs.getInt(6));

			return sfSummaryData;

		} catch (SQLException sqlException) {
			Datastore.handleSQLException(conn, sqlException);
			throw sqlException;
		} finally {
			if (rs != null)
				rs.close();
			SQLStatements.releaseStatement(stmt);
		}
	}
	
	/**
	 * To update the row id mapped to the document id with the new row id
	 * 
	 * @param newRowId
	 * @param docId
	 * @throws SQLException
	 */
	 protected void updateMapTable(Connection conn, String newRowId, String docId)
			    throws SQLException
			  {
			    PreparedStatement stmt = null;
			    try
			    {
			      // Parameter 1 is the new row id and parameter 2 is the document id, which is the
			      // reverse of the insert's binding order.
			      stmt = SQLStatements.prepareStatement(conn, "update.sfsummaryData.map");
			      SQLWrappers.setString(stmt, 1, newRowId);
			      SQLWrappers.setString(stmt, 2, docId);
			      stmt.executeUpdate();
			    }
			    catch (SQLException sqlException)
			    {
			      Datastore.handleSQLException(conn, sqlException);
			      throw sqlException;
			    }
			    finally
			    {
			      SQLStatements.releaseStatement(stmt);
			    }
			  }
	/**
	 * To delete the Oldrow from main table
	 * @param conn
	 * @param oldRowId
	 * @throws SQLException
	 */
	 protected void deleteFromSfTransaction(Connection conn, String oldRowId)
			    throws SQLException
			  {
			    PreparedStatement stmt = null;
			    try
			    {
			      // Removes only the summary row. Map entries that still point to oldRowId are not
			      // changed by this call.
			      stmt = SQLStatements.prepareStatement(conn, "delete.sfsummaryData.byrowid");
			      SQLWrappers.setString(stmt, 1, oldRowId);
			      stmt.executeUpdate();
			    }
			    catch (SQLException sqlException)
			    {
			      Datastore.handleSQLException(conn, sqlException);
			      throw sqlException;
			    }
			    finally
			    {
			      SQLStatements.releaseStatement(stmt);
			    }
			  }
	/**
	 * To insert data into map table
	 * @param conn
	 * @param id
	 * @param docId
	 * @throws SQLException
	 */
	 protected void insertIntoChartDocIdMap(Connection conn, String id, String docId)
			    throws SQLException
			  {
			    PreparedStatement stmt = null;
			    try
			    {
			      // Binds the document id first and the row id second, following the order of the
			      // insert.sfsummaryData.map statement.
			      stmt = SQLStatements.prepareStatement(conn, "insert.sfsummaryData.map");
			      SQLWrappers.setString(stmt, 1, docId);
			      SQLWrappers.setString(stmt, 2, id);
			      stmt.executeUpdate();
			    }
			    catch (SQLException sqlException)
			    {
			      Datastore.handleSQLException(conn, sqlException);
			      throw sqlException;
			    }
			    finally
			    {
			      SQLStatements.releaseStatement(stmt);
			    }
			  }
    
}
