package com.wm.app.tn.db;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.cache.IEHCache;
import com.wm.app.tn.cache.TNCacheTypes;
import com.wm.app.tn.db.queryutils.GenericSearchParser;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.util.ClusterSyncUtil;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * BizDocAttributeStore - this class contains static methods used for
 * managing persistent BizDocAttributes. The methods enable the caller to
 * commit and restore objects from non-volatile (persistent) storage.
 *
 * <p>
 * This class also keeps an in-memory cache of the BizDocAttributes
 * from the persistent database. The <code>insert</code> and
 * <code>update</code> operations update the persistent storage first and
 * then the cache.
 *
 */
public class BizDocAttributeStore {

  /**
   * Guards the ID cache and the name cache as a pair. Writers hold it while changing both, so
   * readers never see one cache updated without the other.
   */
  private static ReadWriteLock readwriteLock = new ReentrantReadWriteLock();

  /**
   * Fill both caches (by ID and by name) with the list of attributes.
   */
  public static void fillCache(boolean includeDeleted)
      throws DatastoreException {

    SystemLog2.log(6, 0, 2094, Boolean.toString(includeDeleted));

    try {
      IEHCache attributesCache = TNCacheTypes.BizDocAttribute.getCache();

      Connection conn = null;
      try {
        conn = Datastore.getConnection();
        // The write lock is held for the whole reload, so no reader sees a partly filled pair of
        // caches.
        readwriteLock.writeLock().lock();
        BDAttributeOperations.getAll(conn, attributesCache,
            getAttributesNameCache(), includeDeleted);
        SystemLog2.log(6, 0, 2113,
            Integer.toString(attributesCache.size()));
        SystemLog2.log(6, 0, 4008,
            Integer.toString(getAttributesNameCache().size()));
      } finally {
        readwriteLock.writeLock().unlock();
        if (null != conn) {
          Datastore.releaseConnection(conn);
        }
      }
    } catch (SQLException e) {
      SystemLog2.logInfo(0, 2120);
      SystemLog2.log(4, e);
      throw new DatastoreException(SystemLog2.clientFormat(1, 4008,
          e.getLocalizedMessage()), e);
    }
  }

  /**
   * Returns a <code>Enumeration</code> list of system attributes. This method
   * processes data from the non-volatile storage directly. It does not consult
   * the cache.
   *
   * @return Enumeration of system BizDocAttributes (see
   *         {@link com.wm.app.tn.doc.BizDocAttribute}).
   */
  public static Enumeration listSystemAttributes() throws DatastoreException {

    try {
      Hashtable systemAttributes = new Hashtable();
      BDAttributeOperations.getAllSystemAttributes(systemAttributes);
      SystemLog2.log(6, 0, 2113,
          Integer.toString(systemAttributes.size()));
      return systemAttributes.elements();
    } catch (SQLException e) {
      SystemLog2.logInfo(0, 2120);
      SystemLog2.log(4, e);
      throw new DatastoreException(SystemLog2.clientFormat(1, 4008,
          e.getLocalizedMessage()), e);
    }
  }

  public static Enumeration list(boolean includeDeleted) {
    try {
      readwriteLock.readLock().lock();
      return new BizDocAttributeEnumeration(getCacheAsHashtable()
          .elements(), includeDeleted);
    } finally {
      readwriteLock.readLock().unlock();
    }
  }

  /**
   * @return Hashtable of BizDocAttributes (see
   *         {@link com.wm.app.tn.doc.BizDocAttribute}) with Key being the
   *         attribute ID.
   */
  private static Hashtable<String, BizDocAttribute> getCacheAsHashtable() {

    // Builds a new table on every call, so the enumeration returned by list walks this copy and
    // later cache changes do not reach it.
    Hashtable<String, BizDocAttribute> _cacheHTable = new Hashtable<String, BizDocAttribute>();
    for (Object key : getAttributesCache().getKeys()) {
      // Hashtable rejects null values, so only keys the cache still reports as present are copied.
      if (getAttributesCache().isKeyInCache(key)) {
        _cacheHTable.put((String) key, (BizDocAttribute) getAttributesCache().get(key));
      }
    }
    return _cacheHTable;
  }

  /**
   * Retrieve an attribute by id.
   *
   * @param id
   *            ID of attribute to retrieve.
   * @return attribute with specified ID.
   */
  public static BizDocAttribute get(String id) {
    return get(id, false);
  }

  /**
   * Retrieve an attribute by id.
   *
   * @param id
   *            ID of attribute to retrieve.
   * @param returnDeleted
   *            Indicates whether to return an attribute that is marked for
   *            deletion.
   * @return attribute with specified ID.
   */
  public static BizDocAttribute get(String id, boolean returnDeleted) {
    BizDocAttribute attribute = null;

    try {
      readwriteLock.readLock().lock();
      // Takes the per-key read lock as well, so this read waits while insert or update holds the
      // write lock on the same ID.
      getAttributesCache().acquireReadLockOnKey(id);
      if (getAttributesCache().isKeyInCache(id)) {
        attribute = (BizDocAttribute) getAttributesCache().get(id);
      }

    } finally {
      readwriteLock.readLock().unlock();
      getAttributesCache().releaseReadLockOnKey(id);
    }

    if (attribute == null) {
      return attribute;
    }

    // Deleted only means disabled here; the entry stays cached and is hidden unless returnDeleted
    // is set.
    if (attribute.isDeleted() == false) {
      // Not disabled; just return it.
      return attribute;
    }
    else {
      // Disabled; return it only if returnDeleted is set.
      if (returnDeleted == true) {
        return attribute;
      }
      else {
        return null;
      }
    }

  }

  public static BizDocAttribute getByName(String name, boolean returnDeleted) {
    try {
      readwriteLock.readLock().lock();
      String attributeId = (String) getAttributesNameCache().get(name);
      BizDocAttribute attribute = (BizDocAttribute) getAttributesCache().get(attributeId);
      // The name cache is only ever added to, never cleared of a previous name, so after a rename
      // the old name still maps to the ID. The equals check rejects that stale entry; without it a
      // lookup by the old name would return the renamed attribute.
      return attribute == null || !attribute.getName().equals(name) || (attribute.isDeleted() && !returnDeleted) ? null : attribute;
    } finally {
      readwriteLock.readLock().unlock();
    }
  }

  /**
   * Insert a new attribute.
   */
  public static boolean insert(BizDocAttribute attribute)
      throws DatastoreException {

    // A missing ID is assigned before any lock is taken, so the key lock, the database row and the
    // cache entry all use the same ID.
    String id = attribute.getId();
    if (id == null) {
      attribute.setId(id = Counter.next());
    }

    String name = attribute.getName();

    try {
      // First insert in database. Only if the insert is successful
      // is the attribute put in the cache.
      getAttributesCache().acquireWriteLockOnKey(id);
      // Both key locks are released in the finally block, including when the insert throws.
      getAttributesNameCache().acquireWriteLockOnKey(name);
      boolean inserted = BDAttributeOperations.insert(attribute);
      if (true == inserted) {
        // Do not cache system attributes
        if (!attribute.isSystem()) {
          // System attributes never enter the caches, so get and getByName do not find them;
          // listSystemAttributes reads them from the database instead.
          try {
            // The global write lock covers only the two puts, which keeps the slow database call
            // outside it.
            readwriteLock.writeLock().lock();
            getAttributesCache().put(id, attribute);
            getAttributesNameCache().put(name, id);
            // Notify other listening cluster servers.
            ClusterSyncUtil.notifyChange(3, null);
          } finally {
            readwriteLock.writeLock().unlock();
          }
        }

      }
      return inserted;
    } catch (SQLException e) {
      DatastoreException bde = new DatastoreException(
          SystemLog2.clientFormat(1, 4009, name, e.getLocalizedMessage()), e);
      SystemLog2.logInfo(0, 2088, new String[] {id, name});
      SystemLog2.log(4, e);
      throw bde;
    } finally {
      getAttributesCache().releaseWriteLockOnKey(id);
      getAttributesNameCache().releaseWriteLockOnKey(name);
    }
  }

  public static String[] listTypesForAttribute(String attributeId)
      throws DatastoreException {

    String[] types = null;
    try {
      types = BDTypeAttributeOperations.listTypesForAttribute(attributeId);
      return types;
    } catch (SQLException e) {
      DatastoreException bde = new DatastoreException(
          SystemLog2.clientFormat(1, 4010, attributeId, e.getLocalizedMessage()),
          e);
      SystemLog2.logInfo(0, 2022, attributeId);
      SystemLog2.log(4, e);
      throw bde;
    }
  }

  /**
   * Commit changes to an attribute.
   */
  public static boolean update(BizDocAttribute attribute)
      throws DatastoreException {

    boolean updated;


    String id = attribute.getId();
    String name = attribute.getName();
    // The cache changes only after the database update reports success; on false or SQLException
    // the caches keep their previous entries.
    try {
      // First update database. Only if the update was successful
      // is the cache updated.
      getAttributesCache().acquireWriteLockOnKey(id);
      getAttributesNameCache().acquireWriteLockOnKey(name);
      updated = BDAttributeOperations.update(attribute);
      if (true == updated) {
        try {
          readwriteLock.writeLock().lock();
          getAttributesCache().put(id, attribute);
          getAttributesNameCache().put(name, id);
          // notify other listening cluster servers.
          ClusterSyncUtil.notifyChange(3, null);
        } finally {
          readwriteLock.writeLock().unlock();
        }
      }
      return updated;
    } catch (SQLException e) {
      DatastoreException bde = new DatastoreException(
          SystemLog2.clientFormat(1, 4011, id, e.getLocalizedMessage()), e);
      SystemLog2.logInfo(0, 2041, new String[] {id, name});
      SystemLog2.log(4, e);
      throw bde;
    } finally {
      getAttributesCache().releaseWriteLockOnKey(id);
      getAttributesNameCache().releaseWriteLockOnKey(name);
    }
  }

  /**
   * Disable an attribute. Disabling an attribute is equivalent to a soft
   * delete.
   *
   * @param id
   *            ID of attribute to disable.
   */
  public static boolean disable(String id) throws DatastoreException {

    return p_markDelete(id, true);
  }

  /**
   * Enable (resurrect) an attribute. This method performs the opposite of
   * {@link BizDocAttributeStore#disable}.
   *
   * @param id
   *            ID of attribute to enable.
   */
  public static boolean enable(String id) throws DatastoreException {

    return p_markDelete(id, false);
  }

  /**
   * Private method to enable/disable an attribute. Both enable and disable
   * functions should use this method with the desired value of
   * <code>deleted</code>
   *
   * @param id
   *            ID of attribute.
   * @param deleted
   *            value of deleted to be set.
   */
  private static boolean p_markDelete(String id, boolean deleted)
      throws DatastoreException {

    // Fetches with returnDeleted set so that enable can find an attribute that is currently
    // disabled.
    BizDocAttribute attribute = get(id, true);
    if (attribute == null) {
      return false;
    }

    attribute.setDeleted(deleted);
    return update(attribute);

  }

  public static boolean setPersist(String id, boolean persist)
      throws DatastoreException {

    // Deleted attributes can have persist changed too.
    BizDocAttribute attribute = get(id, true);
    if (attribute == null) {
      return false;
    }

    attribute.setPersist(persist);
    return update(attribute);

  }

  /**
   * Returns a list of attribute IDs; those that match a particular regex name.
   *
   * @param regexName
   *            regular expression to perform the search.
   * @return Array of attribute IDs that match the name search.
   */
  public static String[] queryAttributes(String regexName)
      throws ServiceException, SQLException, IOException {

    StringBuffer query = new StringBuffer();

    query.append("Select attributeID from bizdocattributedef ");
    final String whereClause = GenericSearchParser.getGenericSearchSQL(
        regexName, new String[] {"AttributeName"});

    // With no where clause from the parser, every attribute ID is returned, ordered by name.
    if (null != whereClause) {
      query.append(" where ");
      query.append(whereClause);
    }

    query.append(" ORDER BY AttributeName");

    IData results = QueryResult.RunQuery(query.toString(), new String[] {
      "attributeID"}, -1);

    Vector rows = (Vector) ValuesEmulator.get(results, "results");
    int resultCount = ValuesEmulator.getInt(results, "resultCount");
    // The arrays are sized from resultCount. copyInto throws if the row vector holds more rows
    // than that count.
    IData[] rowArray = new IData[resultCount];
    rows.copyInto(rowArray);

    String[] attributeIds = new String[resultCount];
    // The result keeps the query order. For example, a resultCount of 3 gives three IDs sorted by
    // AttributeName.
    for (int i = 0; i < resultCount; i++) {
      attributeIds[i] = ValuesEmulator.getString(rowArray[i], "attributeID");

    }

    return attributeIds;
  }
  private static IEHCache getAttributesCache() {
    
    return TNCacheTypes.BizDocAttribute.getCache();
  }

  private static IEHCache getAttributesNameCache() {

    return TNCacheTypes.BizDocAttributeName.getCache();
  }
}
