package com.wm.app.tn.db;

import com.zallador.app.tn.charting.query.stores.SimpleDBStore;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.repo.RepositoryException;
import com.wm.app.tn.cache.IEHCache;
import com.wm.app.tn.cache.TNCacheTypes;
import com.wm.app.tn.doc.BizDocAttributeTransform;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.doc.BizDocTypeReg;
import com.wm.app.tn.doc.impl.BizDocTypeRegFactory;
import com.wm.app.tn.doc.MissingDocType;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.manage.ServerManager;
import com.wm.app.tn.portal.RoleBasedAccess;
import com.wm.app.tn.util.ClusterSyncUtil;
import com.wm.app.tn.util.RestrictedFeatureException;
import com.wm.app.tn.util.ServiceMapper;
import com.wm.app.tn.util.SortedIDataList;
import com.wm.app.tn.util.TNSecurity;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.List;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.sf.ehcache.search.Attribute;
import net.sf.ehcache.search.Result;
import net.sf.ehcache.search.Results;

/** This class provides interfaces for manipulating BizDocType objects in the
    RDBMS datastore.
 **/
public class BizDocTypeStore
{
    /**
     * Guards work on the whole cache: fillCache holds the write side while it reloads, and list
     * holds the read side. Access to a single type uses the cache's per-key locks instead.
     */
    private static ReentrantReadWriteLock cacheRWLock = new ReentrantReadWriteLock();

    public static ReentrantReadWriteLock getCacheRWLock()
    {
        return cacheRWLock;
    }

    /**
     * Fills the BizDocType cache through BDTypeOperations.getAll, puts MissingDocType entries in
     * place of types whose class failed to load, and refreshes the service mappings by type name.
     * Collected load errors are thrown together in one DatastoreException.
     */
    public static void fillCache(boolean includeDeleted)
	    throws DatastoreException {
        // ensure we lock doc types for writing
        boolean writeLockedFlag = false;
        try
        {
            // The write lock is taken only when this thread does not already hold it. The flag
            // makes sure that only the call that took the lock releases it in the finally block.
            if (getCacheRWLock().isWriteLockedByCurrentThread() == false)
            {
                getCacheRWLock().writeLock().lock();
                writeLockedFlag = true;
            }
    
            SystemLog2.log(6, 0, 2123);
            try {
                IEHCache newCache = TNCacheTypes.BizDocType.getCache();
                if (newCache != null)
                {
                    BDTypeOperations.getAll(newCache, includeDeleted);
                    // find any errors
                    Vector errs = (Vector)newCache.get("$errors");
                    if (errs.size() > 0) {
                        DatastoreException exc = new DatastoreException(SystemLog2.serverFormat(0, 2148));
                        for (int i = 0; i < errs.size(); i++) {		
                            Exception t = (Exception)errs.elementAt(i);
                            exc.addException(t);
                        }
                        // Any load error aborts the fill here, before missing classes are replaced
                        // and before the runtime service mappings are refreshed.
                        throw exc;
                    }
                }
        
                // make an entry for each bad classname
                if (newCache != null)
                {
                    Hashtable classErrs = (Hashtable)newCache.get("$classErrs");
                    if (classErrs != null && classErrs.size() > 0) {
                        StringBuffer sb = new StringBuffer();
                        // Every entry in classErrs becomes a MissingDocType further down, so the
                        // loop over cache keys still sets duplicate-check and transform mappings
                        // for those ids and names.
                        sb.append("{");
                        Enumeration keys = classErrs.keys();
                        int i = 0;
                        String id, name = null;
                        while (keys.hasMoreElements()) {
                            id = (String)keys.nextElement();
                            name = (String)classErrs.get(id);	                        
    
                            // put a MissingDocType object in place of this
                            // type
                            BizDocType t = new MissingDocType();
                            t.setId(id);
                            t.setName(name);
                            newCache.put(id, t);
    
                            // A separator precedes every entry but the first, giving for example
                            // {TypeId=a,TypeName=x ; TypeId=b,TypeName=y}.
                            if (++i != 1) {
                                sb.append(" ; ");
                            }
                            sb.append("TypeId=");
                            sb.append(id);
                            sb.append(",TypeName=");
                            sb.append(name);	                        
                        }
                        sb.append("}");
                        SystemLog2.logError(1, 2090, sb.toString());
                    }
    	            
                    // remove them both from cache
                    newCache.remove("$errors");
                    newCache.remove("$classErrs");
                }
    
                if (newCache != null)
                {
                    // The $errors and $classErrs entries are removed before this point. That
                    // matters because the size logged should count only types, and the loop below
                    // casts every value to BizDocType.
                    SystemLog2.log(6, 0, 2122, Integer.toString(newCache.size()));
                    // getCache() makes the same call that produced newCache. A key that expires or
                    // is evicted between getKeys and the lookup is skipped rather than read as
                    // null.
                    for (Object key : newCache.getKeys()){
                        if(!getCache().isKeyInCache(key)) continue;
                        // update all the runtime references for each type
                        BizDocType type = (BizDocType)newCache.get(key);
                        String typeName = type.getName();
                        String dupChkSvc = type.getPreRoutingFlags().getDupCheckSvc();
                        ServiceMapper.setDupCheckMapping(typeName, dupChkSvc);
                        ServiceMapper.setAttribTransformMapping(typeName, getAttribTransformSvcs(type));
                    } //for
                } // if
            }
            catch (SQLException e) {
                SystemLog2.logInfo(0, 2061);
                SystemLog2.log(4, e);
                throw new DatastoreException(SystemLog2.clientFormat(0, 2149, e.getLocalizedMessage()), e);
            }
        }
        finally
        {
            if (writeLockedFlag)
            {
                getCacheRWLock().writeLock().unlock();
            }
        }
    }

    /** Returns a array of ID Strings matching the Document's type attribute
         values. */
    public static String[] queryTypes(String searchStr)
            throws DatastoreException {
        return queryTypes(searchStr, false);
    }

    /** Returns a array of ID Strings matching the Document's type attribute
         values based on the condition specified. */
    public static String[] queryTypes(String searchStr, boolean includeDeleted)
            throws DatastoreException {
                try {
                    return BDTypeOperations.queryTypes(searchStr, includeDeleted);
                }
                catch(SQLException e) {
                    SystemLog2.logInfo(0, 2061);
                    SystemLog2.log(4, e);
                    throw new DatastoreException(SystemLog2.clientFormat(0, 2149, e.getLocalizedMessage()), e);
                }
    }

    /** 
     * Returns a array of ID Strings matching the Document's type attribute
     * values and service element are granted to user.
     * Privileged users get all matching types; others get them filtered
     * by data level security.
     */
    public static String[] queryTypesWithDLS(String searchStr, boolean	includeDeleted)
		throws DatastoreException {
			try {
				if (RoleBasedAccess.isPrivilagedUser()) {
					return  BDTypeOperations.queryTypes(searchStr, includeDeleted);
				} else {
					return BDTypeOperations.queryTypesWithDLS(searchStr, includeDeleted);
				}
			} catch(SQLException e) {
				SystemLog2.logInfo(0, 2061);
				SystemLog2.log(4, e);
				throw new DatastoreException(SystemLog2.clientFormat(0, 2149, e.getLocalizedMessage()), e);
			}
    }

    /** Returns a array of all BizDocType IDs in the store. */
    public static String[] list(boolean includeDeleted)
    {
        // Hidden types are included.
        return list(includeDeleted, true);
    }

    /** Returns a array of all BizDocType IDs in the store. */
    public static String[] list(boolean includeDeleted, boolean includeHidden)
    {
        // validate
        if (getCache() == null) return null;

        try
        {
            // Holding the read side keeps this scan from running while fillCache holds the write
            // side.
            getCacheRWLock().readLock().lock();
            Vector v = new Vector();
            for (Object key : getCache().getKeys()){
                if(!getCache().isKeyInCache(key)) continue;
                BizDocType t = (BizDocType)getCache().get(key);
                if (includeDeleted || !t.isDeleted())
                {
                    if (includeHidden || !t.isHidden())
                    {
                        v.addElement(t.getId());
                    }
                }
            }

            String ary[] = new String[v.size()];
            for (int i=0; i<v.size(); i++) {
                ary[i] = (String)v.elementAt(i);
            }
            return ary;
        }
        finally
        {
            getCacheRWLock().readLock().unlock();
        }
    }

    /** Retrieves an BizDocType object specified by ID. */
    public static BizDocType get(String id)
    {
        // Deleted types are excluded, hidden ones included.
        return get(id, false, true);
    }

    /** Retrieves an BizDocType object specified by ID. */
    public static BizDocType get(String id, boolean returnDeleted)
    {
        return get(id, returnDeleted, true);
    }

    /** Retrieves an BizDocType object specified by ID. */
    public static BizDocType get(String id, boolean returnDeleted, boolean returnHidden)
    {
        // Reads under the per-key read lock. Returns null for an unknown id, and for a found type
        // that is deleted or hidden when the matching flag is false.
        BizDocType t = null;
        if (getCache() != null) {
            try
            {
                getCache().acquireReadLockOnKey(id);
                if(getCache().isKeyInCache((Object)id)){
                    t = (BizDocType)getCache().get(id);
                }
            }
            finally
            {
                getCache().releaseReadLockOnKey(id);
            }
        }
        if (t == null) return t;
        if (!returnDeleted && t.isDeleted()) return null; // return null if the item was found but is is deleted and the deleted items should not be returned
        if (!returnHidden && t.isHidden()) return null; // return null if the item was found but is is hidden and the hidden items should not be returned
        return t;
    }
    
    public static BizDocType getByName(String name, boolean returnDeleted, boolean returnHidden)
    {
    	// Matches the cache search attribute "typeName" exactly and returns the first result, or
    	// null when there is no cache or no match.
    	if(null == getCache())
    		return null;
    	Attribute<String> name_attr = getCache().getSearchAttribute("typeName");
        Results results = getCache().createQuery().includeValues().addCriteria(name_attr.eq(name)).end().execute();
        if (null == results || results.size() == 0) {
    		return null;
    	}
    	return (BizDocType)results.all().get(0).getValue();
    }

    /** Inserts BizDocType object into the datastore.

	    This method modifies the BizDocType object passed in to add the new ID.

        returns true on success.  throws DatastoreException on failure. **/
    public static boolean insert(BizDocType t, String isAuditMode) throws DatastoreException, RestrictedFeatureException {
	// create an empty synchronization data object
	IData syncInput = null;
		
	// Allowed in audit mode, or when the feature is not disabled for the current user.
        if (((isAuditMode != null) && isAuditMode.equals("true")) || !TNSecurity.isDisabled(
					0, InvokeState.getCurrentUser())) {
        	// Reached only when isAuditMode is exactly "true" or TNSecurity.isDisabled is false
        	// for the current user; otherwise RestrictedFeatureException is thrown at the end.
        	DatastoreException err = null;
            String id = t.getId();
            // A missing id is filled from Counter.next() and written back into the caller's
            // object.
            if (id == null) t.setId(id = Counter.next());

            String name = t.getName();
            if (name != null)
            {
                // Trimming happens before the duplicate check, so names that differ only in
                // leading or trailing blanks count as duplicates.
                name = name.trim();
                t.setName(name);
            }

            boolean inserted = false;

            try
            {
                // check for dubplicate names here
                if(getByName(name, true, true) != null)
                {
                    // The lookup passes true for both flags. A clash is thrown as SQLException so
                    // that it reaches the caller wrapped with the id.
                    throw new SQLException(SystemLog2.clientFormat(0, 2112, name));
                }

                try
                {
                    getCache().acquireWriteLockOnKey(id);
                    inserted = BDTypeOperations.insert(t);
                }
                finally
                {
                    // The cache gets the type only when the database insert succeeded, and before
                    // the key's write lock is released, so a get waiting on this id finds it once
                    // the lock is released.
                    if (inserted) getCache().put(id, t);
                    getCache().releaseWriteLockOnKey(id);
                }

                if (inserted) {
                    getReg().add(t);
                    // notify the runtime configuration
                    ServiceMapper.setDupCheckMapping(name, t.getPreRoutingFlags().getDupCheckSvc());
                    String[] xforms = getAttribTransformSvcs(t);
                    // On insert there is no earlier mapping to clear, so the transform mapping is
                    // set only when custom services exist.
                    if (xforms != null && xforms.length > 0) {                    	
                        ServiceMapper.setAttribTransformMapping(name, getAttribTransformSvcs(t));
                    }
                    // check if doctype is an EDI transaction doctype
		    if (t.getClass().getName().indexOf("EDITransactionDocType") != -1) { 
		        // Check if doctype name is not null or name length is greater than 0
			if (t.getName() != null && t.getName().trim().length() > 0) {
			    // split the doctype name to get standard, version and transaction info
			    String[] ediDocTypeInfo = (t.getName()).split(" ");
			    // add this info to synchronization data
			    syncInput = IDataFactory.create();
			    // The words of the name, split on single spaces, are sent in order as standard,
			    // version and transaction with createIfNotFound set. For every other type
			    // syncInput stays null.
			    IDataCursor cursor = syncInput.getCursor();
			    cursor.insertAfter("standard", ediDocTypeInfo[0]);
		            cursor.insertAfter("version", ediDocTypeInfo[1]);
			    cursor.insertAfter("transaction", ediDocTypeInfo[2]);
			    cursor.insertAfter("createIfNotFound", "true");
                 	    cursor.destroy();
			}
		    }
                    // notify all other nodes 
                    ClusterSyncUtil.notifyChange(1, syncInput);
                }

            }
            catch (SQLException e) {
                err = new DatastoreException(SystemLog2.clientFormat(0, 2150, id, e.getLocalizedMessage()), e);
            }
            catch (IOException f) {
                err = new DatastoreException(SystemLog2.clientFormat(0, 2151, id, f.getLocalizedMessage()), f);
            }

            // Both failure kinds are logged with id and name before the wrapped exception is
            // rethrown.
            if (err != null) {
                SystemLog2.logInfo(0, 2069, new String[] { id, name });
                SystemLog2.log(4, err);
                throw err;
            }
            return inserted;
        }
		// Restrict the operation.
	throw new RestrictedFeatureException(SystemLog2.clientFormat(3,1027));
    }

    /** Updates a BizDocType object (BizDocType ID must be specified).

        return true on success.  throws Exception on error. **/
    public static boolean update(BizDocType t) throws DatastoreException {
        DatastoreException err = null;

        String id = t.getId();
        String name = t.getName();
        boolean updated = false;

        try
        {
            // The per-key write lock covers the database update and the cache put, and it is
            // released in finally on every path. When the database reports no update, the cache,
            // registry and mappings are left untouched and false is returned.
            getCache().acquireWriteLockOnKey(id);
            updated = BDTypeOperations.update(t);
            if (updated) {
                getCache().put(id, t);
                // a disabled type leaves the registry, an enabled or changed one is (re)placed in it
                getReg().remove(t);
                if (!t.isDeleted()) getReg().add(t);
                ServiceMapper.setDupCheckMapping(name, t.getPreRoutingFlags().getDupCheckSvc());
                ServiceMapper.setAttribTransformMapping(name, getAttribTransformSvcs(t));
                // Other nodes are notified only after the local cache, registry and mappings
                // reflect the change.
                ClusterSyncUtil.notifyChange(1, null);
            }
        } catch (SQLException e) {
            err = new DatastoreException(SystemLog2.clientFormat(0, 2152, id, e.getLocalizedMessage()), e);
        } catch (IOException f) {
            err = new DatastoreException(SystemLog2.clientFormat(0, 2153, id, f.getLocalizedMessage()), f);
        }
        finally
        {
            getCache().releaseWriteLockOnKey(id);
        }

        if (err != null) {
            SystemLog2.logInfo(0, 2023, new String[] { id, name });
            SystemLog2.log(4, err);
            throw err;
        }
        return updated;
    }

    /** Updates type correlation sets **/
    public static void updateCorellations(Connection conn, BizDocType t) throws Exception
    {
        // The caller owns conn. Other nodes are notified only after the correlations are stored,
        // and any exception is rethrown unchanged.
        try {
            BDTypeAttributeOperations.putCorrelations(conn, t);
            ClusterSyncUtil.notifyChange(1, null);	            
        }
        catch (Exception e) {
            throw e;
        }
    }

    /** Deletes a BizDocType object from the datastore.

	    Returns 1 on success. Returns 0 if ID does not exist, throws
        DatastoreException on error. **/
    public static int delete(String typeId, boolean delDocuments)
            throws DatastoreException{
            	// Events of the type are kept.
            	return delete(typeId, delDocuments, false) ;
    }
    
    public static int delete(String typeId, boolean delDocuments, boolean delEvents)
        throws DatastoreException{
        int count = 0;
        try {

            // Documents, events and the data level security association are removed before the
            // type row. They stay removed even when the row is not found and 0 is returned.
            if (delDocuments) {
                BizDocStore.deleteDocuments(null, null, null, typeId, false);
            }

            if(delEvents)
            {        	
            	EventQuery q = new EventQuery();
            	String []ids = new String[1];
            	ids[0] = typeId;
            	q.setRelatedDocTypeID(ids);
            	BizDocStore.deleteEvents(q);
            }
            //Delete the association of the bizdoc type with the data level security.
            DLSOperations.deleteBizDocTypeDefAssociationWithDLS(typeId);
        	
        	
                    //store the actual type object we're deleting
            BizDocType t = null;
            // The type is read before its row is deleted, so its name is still at hand to clear
            // the registry and the name-keyed mappings after the cache entry is gone.
            try
            {
                getCache().acquireReadLockOnKey(typeId);
                if(getCache().isKeyInCache(typeId)) t = (BizDocType)getCache().get(typeId);
            } 
            finally 
            {
                getCache().releaseReadLockOnKey(typeId);
            }

            try
            {
                getCache().acquireWriteLockOnKey(typeId);
                count = BDTypeOperations.delete(typeId);
            } 
            finally
            {
                // Cleanup and cluster notification run only when a row was deleted; with a count
                // of 0 the cache is left as it was.
                if (count > 0) {
                    getCache().remove(typeId);
                    if (t != null) {
                        getReg().remove(t);
                        ServiceMapper.setDupCheckMapping(t.getName(), null);
                        ServiceMapper.setAttribTransformMapping(t.getName(), null);
                    }
                    // delete document type from SimpleDB
                    SimpleDBStore.getInstance().deleteDocumentType(typeId);
                    ClusterSyncUtil.notifyChange(1, null);
                }
                getCache().releaseWriteLockOnKey(typeId);
            }
        }
        catch (SQLException e) {
            throw new DatastoreException(SystemLog2.clientFormat(0, 2180, typeId, e.getLocalizedMessage()), e);
       }

        return count;
    }

    public static SortedIDataList listByFilter(String typeID, String typeName, String description, String disabled,
					       String docDisplayType,String startDate, String endDate,
					       String searchCondition)
    {
        Hashtable newCache = new Hashtable();
        try
        {
        	BDTypeOperations.getByFilter(newCache,typeID,typeName,description,disabled,docDisplayType, startDate, endDate, searchCondition);
        }
        catch(Exception e)
        {
        	}
        SystemLog2.log(6, 0, 2113, Integer.toString(newCache.size()));
        // Build a sorted list of all document types with additional information
        if (newCache != null)
        {
            // Elements are sorted by their TypeName value.
            SortedIDataList sortedTypesList = new SortedIDataList("TypeName");
            sortedTypesList.addElements(newCache.elements());
            return sortedTypesList;
        }
        return null;
    }

    /** Returns true if any Document contain a reference to
     *  a BizDocType object specified by ID.
     */
    public static boolean documentsExist(String typeId) 
	    throws DatastoreException
    {
       try
       {
           return BDTypeOperations.documentsExist(typeId);
       }
       catch (SQLException sqle)
       {
           throw new DatastoreException(sqle);
       }
    }

    /** Marks a BizDocType object as disabled.  This action is 
	reversable and the record still exists. */
    public static boolean disable(String id) throws DatastoreException {
        return p_markDelete(id, true);
    }


    /** Marks a BizDocType object as no longer disabled.  This action is 
	reversable and the record still exists. */
    public static boolean enable(String id) throws DatastoreException {
        return p_markDelete(id, false);
    }


	/** Query the BizDocType object
        Return an IData
    
    **/
    public static IData queryTypes(BDTypeQuery query, int pageSize, int maxRowCount, int queryTimeout, int threshold, String queryId) throws DatastoreException, IOException, RepositoryException, ServiceException
    {
        		try
				{	
				String sql;
				// The SQL is built here only for the log line; the query itself runs through
				// QueryResult.RunQuery with the visible column names. A failure is reported with
				// queryId in place of a type id.
				sql = query.toSql();

		    	SystemLog2.log(9, 3,
		    		       4269, sql);

				String[] col_names = new List(query.getVisibleColumns()).getStrings();
               	
                IData data = QueryResult.RunQuery(query, col_names, pageSize, maxRowCount, queryTimeout, threshold,queryId);
			   	
               	return data;
		        }
				catch(SQLException e)
				{
					throw new DatastoreException(SystemLog2.clientFormat(0, 2180, queryId, e.getLocalizedMessage()), e);
				}
    }


    private static synchronized boolean p_markDelete(String id, boolean deleted) throws DatastoreException
    {
        // The method is synchronized so that disable and enable calls do not interleave their read
        // and update. Deleted and hidden types are both fetched so either state can be toggled,
        // and an unknown id yields false.
        BizDocType t = BizDocTypeStore.get(id, true, true);
        if (t == null) return false;
        t.setDeleted(deleted);
        return BizDocTypeStore.update(t);
    }


    private static String[] getAttribTransformSvcs(BizDocType type)
    {
        // Returns null when the type has no attribute ids; otherwise returns the custom services
        // in enumeration order, possibly as an empty array.
        Vector xformSvcs = new Vector();
        Enumeration e = type.getAttributeIds();
        if (e == null) return null;
        while (e.hasMoreElements())
        {
            BizDocAttributeTransform xform = type.getAttributeTransform((String)e.nextElement());
            // 99 marks a custom transform service
            if (xform != null && xform.getFunction() == 99) {
                xformSvcs.addElement(xform.getCustomSvc());
            }
        }
        String [] svcs = new String[xformSvcs.size()];
        xformSvcs.copyInto(svcs);
        return svcs;
    }
    
    private static BizDocTypeReg getReg(){
        // The registry is resolved anew on each call from the current install mode.
        return BizDocTypeRegFactory.getBizDocTypeReg(ServerManager.getInstallMode(), false);
    }

    private static IEHCache getCache(){
    	return TNCacheTypes.BizDocType.getCache();
    }
 
    /** Returns true if any EventLog contain a reference to
     *  a BizDocType object specified by ID.
     */
    public static boolean eventsExist(String typeId) 
	    throws DatastoreException
    {
       try
       {
           return EventOperations.eventsExist(typeId);
       }
       catch (SQLException sqle)
       {
           throw new DatastoreException(sqle);
       }
    }
}
