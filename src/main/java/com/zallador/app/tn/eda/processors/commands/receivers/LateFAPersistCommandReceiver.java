/*
 * Counts late-FA documents in a summary table keyed by sender, receiver, transaction date and
 * half-hour slot. action reads the connection and element from ctx[1], proceeds only if the
 * element's attribute is the string attribute Late FA with value Y, and derives the date and
 * half-hour through the converter held in ctx[0]. A self-populating Ehcache hands out one lock
 * object per key, so threads handling the same key serialize the existence check and the following
 * update or insert, while different keys run in parallel.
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
import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.SQLStatements;
import com.wm.app.tn.db.SQLWrappers;
import com.wm.app.tn.doc.BizDocAttribute;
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
import org.w3c.dom.NodeList;

public final class LateFAPersistCommandReceiver extends AbstractBaseCommandReceiver implements IEventProcessorCommandReceiver {

	/**
	 * Built only when the TN cache manager is an EhCacheManager; otherwise it remains null.
	 */
	private Ehcache spCache = null;
	private final String cacheName = "PopulateLateFASummaryDataCache";		
	private static final LateFAPersistCommandReceiver instance = new LateFAPersistCommandReceiver();
	
	private LateFAPersistCommandReceiver() {
		ICacheManager cacheManager = TNCacheService.getInstance().getCacheManager();
		if(cacheManager instanceof EhCacheManager){
			CacheManager manager = ((EhCacheManager)cacheManager).getNativeCacheManager();
			// Cache with no disk overflow, not eternal, a 60 second time-to-live and an 1800
			// second time-to-idle.
			manager.addCache(new Cache(cacheName, 0, false, false, 60, 1800));
			// The self-populating wrapper creates an entry on the first get of a key and blocks
			// other getters of that key until it exists, so concurrent callers with one key
			// receive the same element to lock on.
			spCache = new SelfPopulatingCache(manager.getCache(cacheName), new CacheEntryFactory() {					
					@Override
					public Object createEntry(Object paramObject) throws Exception {
						return new WeakReference<Object>(new Object());
					}
			});
		}
	}
	
	public static LateFAPersistCommandReceiver getInstance() {
		return instance;
	}
	
	/**
	 * Holds the four key fields plus the document id; the id is only used for logging.
	 */
	private final class LateFASummaryData {
		
		private final String senderId;
		private final String receiverId;
		private final Integer halfHour;		
		private final Date transactionDate;
		private final String internalDocumentId;

		public LateFASummaryData(String senderId, String receiverId, Date transactionDate, Integer halfHour, String internalDocumentId){
			this.senderId = senderId;
			this.receiverId = receiverId;			
			this.transactionDate = transactionDate;			
			this.halfHour = halfHour;
			this.internalDocumentId = internalDocumentId;
		}
		
		@Override
		public String toString(){
			try {
				return StringUtil.getMD5DigestString(this.senderId + this.receiverId + halfHour + this.transactionDate);
			} catch (Throwable t){
				return this.senderId + this.receiverId + halfHour + this.transactionDate;
			}
		}
		
		public String getInternalDocumentId(){
			return internalDocumentId;
		}
		
		public String getSenderId(){
			return senderId;
		}
		
		public String getReceiverId(){
			return receiverId;
		}
				
		public Integer getHalfHour(){
			return halfHour;
		}
			
		
		public Date getTransactionDate(){
			return transactionDate;
		}
	}
	
	/**
	 * Runs the named count query with the four key fields and reports true when the first column
	 * is 1 or more; an empty result leaves count at 0 and gives false. SQL errors go to Datastore
	 * and are rethrown, and the result set and statement are closed in either case.
	 */
	private boolean isRowExist(Connection conn, LateFASummaryData lfaSummaryData) throws SQLException{
		int count = 0;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean rowAlreadyExist = false;

		try{
			stmt = SQLStatements.prepareStatement(conn, "is.row.exists.lfasummaryData");
			SQLWrappers.setString(stmt, 1, lfaSummaryData.getSenderId());
			SQLWrappers.setString(stmt, 2, lfaSummaryData.getReceiverId());
			stmt.setDate(3, lfaSummaryData.getTransactionDate());
			SQLWrappers.setInteger(stmt, 4, lfaSummaryData.getHalfHour());

			rs = stmt.executeQuery();
			if (rs.next()){
				count = rs.getInt(1);
			}
			rowAlreadyExist = ((1 <= count) ? true: false);   
		}catch(SQLException e){
			Datastore.handleSQLException(conn, e);
			throw e;
		}
		finally {
			if (rs != null)
				rs.close();

			SQLStatements.releaseStatement(stmt);
		}
		return rowAlreadyExist;
	}
	
	/**
	 * Errors are sent to Datastore and rethrown, which lets action catch a unique-key violation
	 * and fall back to an update.
	 */
	private void insertTxnSummary(Connection conn, LateFASummaryData lfaSummaryData) throws SQLException{

		PreparedStatement stmt = null;
		try{
			stmt = SQLStatements.prepareStatement(conn, "insert.lfasummaryData");
			SQLWrappers.setString(stmt, 1, lfaSummaryData.getSenderId());
			SQLWrappers.setString(stmt, 2, lfaSummaryData.getReceiverId());
			stmt.setDate(3, lfaSummaryData.getTransactionDate());
			SQLWrappers.setInteger(stmt, 4, lfaSummaryData.getHalfHour());
			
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
	 * Binds the same four key fields as the insert; what changes on the matched row is defined by
	 * the named statement.
	 */
	private void updateTxnSummary(Connection conn, LateFASummaryData lfaSummaryData) throws SQLException{

		PreparedStatement stmt = null;
		try{
			stmt = SQLStatements.prepareStatement(conn, "update.lfasummaryData");
			SQLWrappers.setString(stmt, 1, lfaSummaryData.getSenderId());
			SQLWrappers.setString(stmt, 2, lfaSummaryData.getReceiverId());
			stmt.setDate(3, lfaSummaryData.getTransactionDate());
			SQLWrappers.setInteger(stmt, 4, lfaSummaryData.getHalfHour());
			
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
	 * Scans only the children of the first Attribute element: an Id child that is not
	 * EDILateFA--------------- or whose stored attribute is not the string attribute Late FA ends
	 * the scan with false, and a Value child's text is remembered. Example: Id
	 * EDILateFA--------------- then Value Y gives true, Value N gives false.
	 */
	private boolean containsLateFATrue(Element element) {
		NodeList nl = element.getElementsByTagName("Attribute").item(0).getChildNodes();
		String attrId = "";
		String value = "";
		for (int i = 0 ; i < nl.getLength(); i++) {
			if("Id".equals(nl.item(i).getNodeName())) {
				attrId = nl.item(i).getChildNodes().item(0).getNodeValue();
				BizDocAttribute bda = BizDocAttributeStore.get(attrId, false);
				// Only the string attribute "Late FA" is accepted
				if (!"EDILateFA---------------".equals(attrId) || !bda.isString() || !"Late FA".equals(bda.getName())) {
					return false;
				}
			} else if("Value".equals(nl.item(i).getNodeName())) {
				value = nl.item(i).getChildNodes().item(0).getNodeValue();
			}
		}
		// When no Value child was seen, value stays empty and the result is false.
		return "Y".equals(value);
	}
	
	@Override
	public void action(EventProcessorCommandContext[] ctx) throws Exception {
		final Connection conn = (Connection) ctx[1].get("connection");
		final Element element = (Element) ctx[1].get("element");
		if (null != conn && null != element){
			if(containsLateFATrue(element)) {
				
				String senderId = getNodeValue("SenderID", element);
				String receiverId = getNodeValue("ReceiverID", element);
				String internalDocumentId = getNodeValue("InternalDocumentID", element);
				
				// The converter in ctx[0] turns the element into a date string, from which
				// getDateAndHalfhour yields the date and half-hour pair used in the key.
				TuplePair<java.sql.Date,Integer> dhtuple = getDateAndHalfhour((String)((IInvoker)ctx[0].get("elementToDatestringConverter")).invoke(element)); // Fetch the Date and Half Hour
				
				LateFASummaryData lfaSummary = new LateFASummaryData(senderId, receiverId, dhtuple.getFirst(), dhtuple.getSecond(), internalDocumentId);

				// Only one thread per key {Sender Id, Receiver Id, Half Hour, Transaction Date} can enter the synchronized block.
				try {
					Object monitor = spCache.get(lfaSummary.toString());
					synchronized (monitor){
						// Check and write share one monitor so two threads with the same key
						// cannot both see no row and both insert.
						if (isRowExist(conn, lfaSummary)) {
							updateTxnSummary(conn, lfaSummary);

						}else{
							try {
								insertTxnSummary(conn, lfaSummary);
							} catch (SQLIntegrityConstraintViolationException inte) {
								updateTxnSummary(conn, lfaSummary);
							}
						}
					}
				} catch (SQLException sqle) {
					// SQL failures are logged with message 24009 and rethrown; only a completed
					// write reaches the 24008 log below.
					SystemLog2.log(4, SystemLog2.clientFormat(2, 24009, lfaSummary.getInternalDocumentId()));
					throw sqle;	
				}
				SystemLog2.log(4, SystemLog2.clientFormat(2, 24008, lfaSummary.getInternalDocumentId()));
			}
		}
	}
}
