/*
 * Persists summary rows for a document's numeric attributes. action takes a database connection
 * and a DOM element from the command context and extracts the qualifying attributes. It derives
 * one date and half-hour slot for the document, then for each attribute checks whether the row
 * exists and updates or inserts it. Writes to the same sender, receiver, attribute, half-hour and
 * date key are serialized by synchronizing on a per-key object from a self-populating Ehcache
 * cache, which the private constructor of the eagerly built singleton registers.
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
import java.util.HashMap;
import java.util.Map;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.constructs.blocking.CacheEntryFactory;
import net.sf.ehcache.constructs.blocking.SelfPopulatingCache;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class VVPersistCommandReceiver extends AbstractBaseCommandReceiver implements IEventProcessorCommandReceiver {

    /**
     * Stays null unless the TN cache manager is an EhCacheManager; action uses it to get one lock
     * object per summary key.
     */
    private Ehcache spCache = null;
    private final String cacheName = "PopulateVVSummaryDataCache";
    /**
     * Built eagerly when the class loads, and the constructor is private, so the cache
     * registration below runs once per class loader.
     */
    private static final VVPersistCommandReceiver instance = new VVPersistCommandReceiver();

    private VVPersistCommandReceiver() {

        final ICacheManager cacheManager = TNCacheService.getInstance().getCacheManager();

        if(cacheManager instanceof EhCacheManager) {
            // The cache is registered with the native Ehcache manager with in-memory size 0, no
            // disk overflow and not eternal; entries live at most 60 seconds and expire after 1800
            // idle seconds.
            final CacheManager manager = ((EhCacheManager) cacheManager).getNativeCacheManager();
            // this cache object will hold the references to volume valume summary data that are currently being updated.
            manager.addCache(new Cache(cacheName, 0, false, false, 60, 1800));

            // SelfPopulatingCache wraps the registered cache so that get on a missing key calls
            // createEntry and stores the result, blocking other callers for that key until it is
            // stored. The stored value is a WeakReference around a fresh Object, and action locks
            // on the cache Element that get returns.
            this.spCache = new SelfPopulatingCache(manager.getCache(cacheName), new CacheEntryFactory() {
                @Override
                public Object createEntry(Object paramObject) throws Exception {
                    return new WeakReference<Object>(new Object());
                }
            });
        }
    }

    public static VVPersistCommandReceiver getInstance() {
        return instance;
    }

    /**
     * One summary row to write: the five key columns, the attribute value, and the document id,
     * which action uses only in its error log entry.
     */
    private final class VolumeValueSummaryData {
        private final String senderId;
        private final String receiverId;
        private final Integer halfHour;
        private final java.sql.Date transactionDate;
        private final String attributeId;
        private final Double attributeValue;
        private final String internalDocumentId;

        public VolumeValueSummaryData(String senderId, String receiverId, String attributeId,
                                      Integer halfHour, java.sql.Date transactionDate, Double attributeValue, String internalDocumentId) {
            this.senderId = senderId;
            this.receiverId = receiverId;
            this.halfHour = halfHour;
            this.transactionDate = transactionDate;
            this.attributeId = attributeId;
            this.attributeValue = attributeValue;
            this.internalDocumentId = internalDocumentId;
        }

        /**
         * Builds the lock key from the five key fields only, so different values or documents for
         * the same row share one monitor. For example, sender "S1", receiver "R1", attribute "A"
         * and half-hour 5 concatenate to "S1R1A5" followed by the date text, and the result goes
         * through StringUtil.getMD5DigestString. If that throws, the plain concatenation is the
         * key.
         */
        @Override
        public String toString() {
            try {
                return StringUtil.getMD5DigestString(this.senderId + this.receiverId + this.attributeId + this.halfHour + this.transactionDate);
            } catch (Throwable t) {
                return this.senderId + this.receiverId + this.attributeId + this.halfHour + this.transactionDate;
            }
        }

        /**
         * @return the internalDocumentId
         */
        public String getInternalDocumentId() {
            return internalDocumentId;
        }

        /**
         * @return the attributeId
         */
        public String getAttributeId() {
            return attributeId;
        }

        /**
         * @return the attributeValue
         */
        public Double getAttributeValue() {
            return attributeValue;
        }

        /**
         * @return the senderId
         */
        public String getSenderId() {
            return senderId;
        }

        /**
         * @return the receiverId
         */
        public String getReceiverId() {
            return receiverId;
        }

        /**
         * @return the halfHour
         */
        public Integer getHalfHour() {
            return halfHour;
        }

        /**
         * @return the transactionDate
         */
        public java.sql.Date getTransactionDate() {
            return transactionDate;
        }
    }

    /**
     * Returns attribute id to parsed value for each Attribute entry whose definition allows it;
     * the map is empty when nothing qualifies.
     */
    private Map<String, Double> getNumericalAttributes(Element element) {
        Map<String, Double> retmap = new HashMap<String, Double>();
        // getElementsByTagName searches all descendants, so only the first Attributes element in
        // document order is read; without one the map stays empty.
        final Node attributesElement = element.getElementsByTagName("Attributes").item(0);
        NodeList attributeNodes = (attributesElement == null) ? null : attributesElement.getChildNodes();
        if (attributeNodes != null) {
            // look only for numeric attributes. 
            for (int i = 0; i < attributeNodes.getLength(); i++) {
                final Node attributeNode = attributeNodes.item(i);
                // Only direct children named Attribute count; text nodes and other elements
                // between them are skipped.
                if ("Attribute".equals(attributeNode.getNodeName())) {
                    // get the id-value tuple
                    NodeList idvalueNodes = attributeNode.getChildNodes();
                    if (idvalueNodes.getLength() > 0) {
                        String attrId = "";
                        String attrValue = "";
                        // Takes the first child's text of Id and of Value. The loop stops at the
                        // first Value, so an Id that comes after it is not read.
                        for (int j = 0; j < idvalueNodes.getLength(); j++) {
                            final Node child = idvalueNodes.item(j);
                            if ("Id".equals(child.getNodeName()))
                                attrId = child.getChildNodes().item(0).getNodeValue();
                            else if ("Value".equals(child.getNodeName())) {
                                attrValue = child.getChildNodes().item(0).getNodeValue();
                                break;
                            }
                        }
                        // The attribute definition decides what is kept: it must be numeric,
                        // persisted and not deleted. For example Id X with Value 12.5 adds X ->
                        // 12.5, and a repeated Id replaces the earlier entry in the map.
                        final BizDocAttribute bda = BizDocAttributeStore.get(attrId, false);
                        if (bda.isNumeric() && bda.isPersist() && !bda.isDeleted() && (attrValue != null)) {
                            retmap.put(attrId, Double.parseDouble(attrValue));

                        }
                    }
                }
            }
        }
        return retmap;
    }

    /**
     * Runs the named count query with the five key columns bound in order. It returns true only if
     * a first row exists and its first column is above 0. On SQLException the connection and error
     * go to Datastore.handleSQLException before the rethrow, and the result set and statement are
     * released either way.
     */
    private boolean isRowExist(Connection conn, VolumeValueSummaryData vvSummaryData) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = SQLStatements.prepareStatement(conn, "is.row.exists.vvsummaryData");
            SQLWrappers.setString(stmt, 1, vvSummaryData.getSenderId());
            SQLWrappers.setString(stmt, 2, vvSummaryData.getReceiverId());
            SQLWrappers.setString(stmt, 3, vvSummaryData.getAttributeId());
            SQLWrappers.setInteger(stmt, 4, vvSummaryData.getHalfHour());
            stmt.setDate(5, vvSummaryData.getTransactionDate());
            rs = stmt.executeQuery();
            if (!rs.next())
                return false;

            int count = rs.getInt(1);
            if (!(count > 0))
                return false;
            return true;
        } catch (SQLException e) {
            Datastore.handleSQLException(conn, e);
            throw e;
        } finally {
            if (rs != null)
                rs.close();
            SQLStatements.releaseStatement(stmt);
        }
    }

    /**
     * Binds the five key columns, then the value as parameter 6. A failure goes through
     * Datastore.handleSQLException and is rethrown unchanged, so action can still catch a
     * duplicate-key violation by its type.
     */
    private void insertTxnSummary(Connection conn, VolumeValueSummaryData vvSummaryData) throws SQLException {
        PreparedStatement stmt = null;
        try {
            stmt = SQLStatements.prepareStatement(conn, "insert.vvsummaryData");
            SQLWrappers.setString(stmt, 1, vvSummaryData.getSenderId());
            SQLWrappers.setString(stmt, 2, vvSummaryData.getReceiverId());
            SQLWrappers.setString(stmt, 3, vvSummaryData.getAttributeId());
            SQLWrappers.setInteger(stmt, 4, vvSummaryData.getHalfHour());
            stmt.setDate(5, vvSummaryData.getTransactionDate());
            SQLWrappers.setDouble(stmt, 6, vvSummaryData.getAttributeValue());
            stmt.executeUpdate();
        } catch (SQLException e) {
            Datastore.handleSQLException(conn, e);
            throw e;
        } finally {
            SQLStatements.releaseStatement(stmt);
        }

    }

    /**
     * Binds the value first and the five key columns as parameters 2 to 6, the reverse of the
     * insert, so each named statement's placeholders must keep this order.
     */
    private void updateTxnSummary(Connection conn, VolumeValueSummaryData vvSummaryData) throws SQLException {
        PreparedStatement stmt = null;
        try {
            stmt = SQLStatements.prepareStatement(conn, "update.vvsummaryData");
            {
                SQLWrappers.setDouble(stmt, 1, vvSummaryData.getAttributeValue());
                SQLWrappers.setString(stmt, 2, vvSummaryData.getSenderId());
                SQLWrappers.setString(stmt, 3, vvSummaryData.getReceiverId());
                SQLWrappers.setString(stmt, 4, vvSummaryData.getAttributeId());
                SQLWrappers.setInteger(stmt, 5, vvSummaryData.getHalfHour());
                stmt.setDate(6, vvSummaryData.getTransactionDate());
                stmt.executeUpdate();
            }
        } catch (SQLException e) {
            Datastore.handleSQLException(conn, e);
            throw e;
        } finally {
            SQLStatements.releaseStatement(stmt);
        }
    }

    @Override
    public void action(EventProcessorCommandContext[] ctx) throws Exception {

        // ctx[1] must carry the connection and the element, and ctx[0] the date converter. If the
        // connection or element is missing, or no attribute qualifies, nothing is written.
        final Connection conn = (Connection) ctx[1].get("connection");
        final Element element = (Element) ctx[1].get("element");
        if (conn != null && element != null) {
            Map<String, Double> attributesMap = getNumericalAttributes(element);
            if (attributesMap.size() > 0) {
                String senderId = getNodeValue("SenderID", element);
                String receiverId = getNodeValue("ReceiverID", element);
                String internalDocumentId = getNodeValue("InternalDocumentID", element);
                // The converter turns the element into a date string, and the inherited
                // getDateAndHalfhour splits it into the row date and half-hour slot; all
                // attributes of this document share that one pair.
                TuplePair<Date, Integer> dhtuple = getDateAndHalfhour(((IInvoker<String, Element>) ctx[0].get("elementToDatestringConverter")).invoke(element));
                for (final Map.Entry<String, Double> entry : attributesMap.entrySet()) {

                    final VolumeValueSummaryData vvSummaryData = new VolumeValueSummaryData(senderId,
                            receiverId,
                            entry.getKey(),
                            dhtuple.getSecond(),
                            dhtuple.getFirst(),
                            entry.getValue(),
                            internalDocumentId);

                    try {
                        // spCache.get creates the key's entry on first use, so threads writing the
                        // same row synchronize on the same cache Element while it stays cached.
                        // This makes the existence check and the write one step among them.
                        Object monitor = spCache.get(vvSummaryData.toString());
                        synchronized (monitor) {
                            // check for existence.
                            if (isRowExist(conn, vvSummaryData))
                                updateTxnSummary(conn, vvSummaryData);
                            else {
                                // If a row for the key was inserted after the existence check, the
                                // insert violates the integrity constraint and the value is
                                // written with an update instead.
                                try {
                                    insertTxnSummary(conn, vvSummaryData);
                                } catch(SQLIntegrityConstraintViolationException e) {
                                    updateTxnSummary(conn,vvSummaryData);
                                }    
                            }
                        }
                    } catch (SQLException sqle) {
                        // Any other SQL failure is logged as message 24003 with the document id
                        // and rethrown, so attributes after the failing one are not written.
                        SystemLog2.log(4,
                                       SystemLog2.clientFormat(2, 24003,
                                       vvSummaryData.getInternalDocumentId()));
                        throw sqle;
                    }
                }

            }
        }
    }
}
