package com.wm.app.tn.route;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.db.QueryResult;
import com.wm.app.tn.db.RROperations;
import com.wm.app.tn.db.queryutils.GenericSearchParser;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.manage.ServerManager;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.route.impl.RoutingRuleDataHolder;
import com.wm.app.tn.route.impl.RoutingRuleDataHolderFactory;
import com.wm.app.tn.util.ClusterSyncUtil;
import com.wm.app.tn.util.ServiceMapper;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <code>RoutingRuleStore</code> performs create, retrieve, update, delete (CRUD)
 * operations and load operations on routing rules stored in the database. Other
 * operations are either manipulations of data loaded from the database or
 * facilitated by the methods of this class in order to get a rule, set of rules
 * or one of the rule lists but are not operations on the database.
 * 
 */

public class RoutingRuleStore {

    // The routing rule data holder
    static RoutingRuleDataHolder routingRuleDataHolder = RoutingRuleDataHolderFactory
            .getRoutingRuleDataHolder(ServerManager.getInstallMode());

    /**
     * Gets the local server's ID from <code>MyID</code> in <code>ProfileStore</code>.
     * 
     * @return local server's ID
     */
    static String getMyId() {
        return ProfileStore.getMyID();
    }                
        
    /**
     * Store a new rule, containing everything in it except Rule Index. The change
     * ID should be the last change ID the client has seen or null.
     * 
     * @param r the new rule to store, containing everything in it except Rule
     * Index.
     * @param changeId the client's current change ID
     * @return the change ID for this list modification. This change ID is not
     * the new rule's change ID. See <code>RoutingRuleList</code> for details on
     * how to use this change ID.
     * @throws RoutingException with message and cause, if an
     * <code>IOException</code> or <code>SQLException</code> occurs.
     * @throws StaleRuleListException if the client's rule list is stale; the
     * in-memory list is reloaded before it is rethrown.
     */
    public static String add(final RoutingRule r, final String changeId)
        throws RoutingException, StaleRuleListException {
        String id;
        boolean success = false;        
        try {
            id = RROperations.add(r, changeId);
            // reload the routing rule list in memory for this system node
            load();
            // Success is set only after load() returns. If load() throws, no notification is sent,
            // although RROperations.add has already completed.
            success = true;
            // log that the routing rule was added
            SystemLog2.log(6, 5, 4137, r.getID());            
            ServiceMapper.setDupCheckMapping(r);            
            ServiceMapper.setCustomDeliveryService(r);            
            ServiceMapper.setCustomDeliveryMethod(r);            
            // if all ok then return the change id
            return id;
        } catch (StaleRuleListException e) {
            // reload the routing rule list in memory for this system node
            load();
            // Success is set even though the add was rejected as stale. The reload has brought
            // this node's list in line with the database, so the notification in finally is still
            // sent.
            success = true;            
            ServiceMapper.setDupCheckMapping(r);            
            ServiceMapper.setCustomDeliveryService(r);            
            ServiceMapper.setCustomDeliveryMethod(r);            
            // This is rethrown only after the reload, so the caller learns its change ID was stale
            // while this node already holds the current list.
            throw e;
        } catch (IOException e) {
            // log ioexception during add routing rule attempt
            SystemLog2.logCritical(5, 4139,
                new String[] {r.getID(), e.getLocalizedMessage()});        
            SystemLog2.logCritical(e);
            throw new RoutingException(SystemLog2.clientFormat(
                5, 4139, r.getID(), 
                e.getLocalizedMessage()), e);
        } catch (SQLException e) {
            SystemLog2.logCritical(5, 4139,
                new String[] {r.getID(), e.getLocalizedMessage()});
            SystemLog2.logCritical(e);
            throw new RoutingException(SystemLog2.clientFormat(
                5, 4139, r.getID(), 
                e.getLocalizedMessage()), e);
        } finally {
            // The notification is sent only when the in-memory list was reloaded. IOException and
            // SQLException paths leave success false and skip it.
            if (success) {
                // since the routing rules in memory and DB sync'ed up
                // fine, then send notification.
                ClusterSyncUtil.notifyChange(2, null);
            }
        }
    }

    /**
     * Delete the indicated rules. The change ID should be the last change ID
     * the client has seen or null.
     * 
     * @param rulesToDelete the IDs of the rules to delete
     * @param changeId the latest change ID of the client
     * @return the change ID for this list modification. See
     * <code>RoutingRuleList</code> for details on how to use this change ID.
     * @throws RoutingException with message and cause, if an
     * <code>SQLException</code> occurs or if any of the indicated rules is not
     * currently in the rule list.
     * @throws StaleRuleListException if the client's rule list is stale.
     */
    public static String delete(final String[] rulesToDelete, final String changeId)
        throws RoutingException, StaleRuleListException {

        boolean success = false;        
        try {
            // get the indexes for those rule being deleted
            int[] rulesIndex = new int[rulesToDelete.length];
            // Every ID must be in the current ID map before anything is removed. One unknown ID
            // aborts the whole call before RROperations.delete runs. The indexes come from the
            // list as last loaded on this node.
            for (int i = 0; i < rulesToDelete.length; i++) {
                // retrieve the index using the rule id
                if (routingRuleDataHolder.getIdMap().get(rulesToDelete[i]) == null) {
                    // This RoutingException is not caught by the SQLException handler, so it
                    // propagates directly and success stays false.
                    throw new RoutingException(SystemLog2.clientFormat(
                        5, 4147, rulesToDelete[i]));
                } else {
                    rulesIndex[i] = routingRuleDataHolder.getIdMap().get(rulesToDelete[i]);
                }
            }
            // remove the rules from db
            String id = RROperations.delete(rulesToDelete, changeId, rulesIndex);
            // re-load routing rules list to keep in sync with database.
            load();
            success = true;                
            // log that the rules were deleted
            for (int i = 0; i < rulesToDelete.length; i++) {
                SystemLog2.log(6, 5, 4144, rulesToDelete[i]);
            }
            // if all ok then return the change id
            return id;
        } catch (SQLException e) {
            SystemLog2.logCritical(5, 4145, e.getLocalizedMessage());
            SystemLog2.logCritical(e);
            throw new RoutingException(SystemLog2.clientFormat(
                5, 4145, e.getLocalizedMessage()), e);
        } finally {
            if (success) {
                // since the routing rules in memory and DB sync'ed up
                // fine, then send notification.
                ClusterSyncUtil.notifyChange(2, null);
            }
        }
    }

    /**
     * Move a group of consecutive rules in the list to a new location. The
     * change ID should be the last change ID the client has seen or null.
     * <p>
     * The string[][] that is passed in contains the rule ID and the rule index
     * of each rule being moved. If the rule indexes are not consecutive then an
     * exception is thrown
     * 
     * @param rulesToMoveWithIndex the IDs of the rules to move, with their
     * current rule indexes.
     * @param insertAt the new location index for the rule
     * @param changeId the latest change ID of the client
     * @return the change ID for this list modification. See
     * <code>RoutingRuleList</code> for details on how to use this change ID.
     * @throws RoutingException with message and cause, if an
     * <code>SQLException</code> occurs or if rules with non-consecutive rule index
     * values are passed in to be moved.
     * @throws StaleRuleListException if the client's rule list is stale.
     */
    public static String move(final String[][] rulesToMoveWithIndex,final int insertAt,final String changeId)
        throws RoutingException, StaleRuleListException {
        boolean success = false; 
        try {
            // validate passed in rule index that are to be moved and the insert at position.
            validateMoveOperation(rulesToMoveWithIndex, insertAt);
            // move the rules in the database
            String id = RROperations.move(rulesToMoveWithIndex, insertAt, changeId);
            // re-load routing rules list to keep in sync with database.
            load();
            // Here the notification is sent inline rather than from finally. If validation, the
            // database move or load() throws, it is skipped.
            ClusterSyncUtil.notifyChange(2, null);
            // if all ok then return the change id
            return id;
        } catch (SQLException e) {
            SystemLog2.logCritical(5, 4149, e.getLocalizedMessage());
            SystemLog2.logCritical(e);
            throw new RoutingException(SystemLog2.clientFormat(
                5, 4149, e.getLocalizedMessage()), e);
        }
    }

    /**
     * Update the indicated rule.
     * 
     * @param r the modified rule - MUST be the same object instance returned by
     * getRule() or getRuleByName()
     * @throws RoutingException with message and cause, if an
     * <code>SQLException</code> or <code>IOException</code> occurs. Also thrown if 
     * the rule is not found or its index doesn't match the stored rule's index.
     */
    public static void update(final RoutingRule r) throws RoutingException {
        boolean success = false; 
        try {
             // check for modification of the Rule Index field by caller
            Integer index = routingRuleDataHolder.getIdMap().get(r.getID());
            // if the rule id isn't found throw exception
            if (index == null) {
                throw new RoutingException(SystemLog2.clientFormat(
                    5, 4142, r.getID()));
            }
            // if the rule index doesn't match the id then throw exception
            if (r.getIndex() != index.intValue()) {
                throw new RoutingException(SystemLog2.clientFormat(
                    5, 4140, r.getID()));
            }
            
            // Set the rule's last modified time here
            r.setLastModifiedTime(new Timestamp(System.currentTimeMillis()));
            RoutingRule.loadDisplayNames(r);
            
            // update the rule in the database
            if (RROperations.update(r)) {
                // finally, if update was successful replace the existing rules in the
                // routing rule list in the memory, so that the latest rule is pushed to memory.
                synchronized (routingRuleDataHolder.getLIST_LOCK()) {
                    // Only this list slot is replaced. The ID map stays valid because the rule
                    // keeps its ID and index.
                    routingRuleDataHolder.getLIST().set(index.intValue(), r);
                }
                success = true;
                // log that the rule was updated
                SystemLog2.log (6, 5,
                    4143, r.getID());
               
            }
            // These mapper calls run whether or not RROperations.update returned true.
            ServiceMapper.setDupCheckMapping(r);
            ServiceMapper.setCustomDeliveryService(r);            
            ServiceMapper.setCustomDeliveryMethod(r);            
        } catch (IOException e) {
            SystemLog2.logCritical(5, 4141,
                new String[] {r.getID(), e.getLocalizedMessage()});
            SystemLog2.logCritical(e);
            throw new RoutingException(SystemLog2.clientFormat(
                5, 4141, r.getID(), 
                e.getLocalizedMessage()), e);
        } catch (SQLException e) {
            SystemLog2.logCritical(5, 4141,
                new String[] {r.getID(), e.getLocalizedMessage()});
            SystemLog2.logCritical(e);
            throw new RoutingException(SystemLog2.clientFormat(
                5, 4141, r.getID(), 
                e.getLocalizedMessage()), e);
        } finally {
            if (success) {
                // since the routing rules in memory and DB sync'ed up
                // fine, then send notification.
                ClusterSyncUtil.notifyChange(2, null);
            }
        }        
    }
    
    /**
     * <li>Update the status of the indicated rule.
     * <li>Update the modified time stamp on the rule
     * 
     * @param r the modified rule - MUST be the same object instance returned by
     * getRule() or getRuleByName()
     * @throws RoutingException with message and cause, if an
     * <code>SQLException</code> or <code>IOException</code> occurs. Also thrown if 
     * the rule is not found or its index doesn't match the stored rule's index.
     */
     public static void updateStatus(final RoutingRule r) throws RoutingException {
        boolean success = false;         
        try {
             // check for modification of the Rule Index field by caller
            Integer index = routingRuleDataHolder.getIdMap().get(r.getID());
            // if the rule id isn't found throw exception
            if (index == null) {
                throw new RoutingException(SystemLog2.clientFormat(
                    5, 4142, r.getID()));
            }
            // if the rule index doesn't match the id then throw exception
            if (r.getIndex() != index.intValue()) {
                throw new RoutingException(SystemLog2.clientFormat(
                    5, 4140, r.getID()));
            }
            
            // Update the modified time stamp
            r.setLastModifiedTime(new Timestamp(System.currentTimeMillis()));
            RoutingRule.loadDisplayNames(r);
            
            // update the rule in the database
            if (RROperations.updateStatus(r)) {
                synchronized (routingRuleDataHolder.getLIST_LOCK()) {
                    // finally, if update was successful replace the existing rules in the
                    // routing rule list in the memory, so that the latest rule is pushed to memory.
                    routingRuleDataHolder.getLIST().set(index.intValue(), r);
                    // Here success is set inside the lock rather than after it, which has the same
                    // effect on the finally block.
                    success = true;
                }
                    // log that the rule was updated
                    SystemLog2.log (6, 5,
                        4143, r.getID());
               
            }
            // These mapper calls run whether or not RROperations.updateStatus returned true.
            ServiceMapper.setDupCheckMapping(r);
            ServiceMapper.setCustomDeliveryService(r);            
            ServiceMapper.setCustomDeliveryMethod(r);            
            
        } catch (IOException e) {
            SystemLog2.logCritical(5, 4141,
                new String[] {r.getID(), e.getLocalizedMessage()});
            SystemLog2.logCritical(e);
            throw new RoutingException(SystemLog2.clientFormat(
                5, 4141, r.getID(), 
                e.getLocalizedMessage()), e);
        } catch (SQLException e) {
            SystemLog2.logCritical(5, 4141,
                new String[] {r.getID(), e.getLocalizedMessage()});
            SystemLog2.logCritical(e);
            throw new RoutingException(SystemLog2.clientFormat(
                5, 4141, r.getID(), 
                e.getLocalizedMessage()), e);
        } finally {
            if (success) {
                // since the routing rules in memory and DB sync'ed up
                // fine, then send notification.
                ClusterSyncUtil.notifyChange(2, null);
            }
        }        
        
    }
     

    /**
     * Do initial load, or reload due to a stale list.
     */
    public static void load() throws RoutingException {
        // The database read happens outside the lock. Only the list swap and map rebuild hold
        // LIST_LOCK, so readers under the lock see the list and maps in step.
        try {
            SystemLog2.log(6, 5, 4018);
            RoutingRuleList l  = RROperations.loadAll();
            synchronized (routingRuleDataHolder.getLIST_LOCK()) {
                routingRuleDataHolder.setLIST(l);
                buildMaps(l);
            }
            // Display names and service mappings are applied to the new local list outside the
            // lock, after it is already visible through getList().
            for (Enumeration en = l.elements(); en.hasMoreElements(); ) {
                RoutingRule rule = (RoutingRule)en.nextElement();
                RoutingRule.loadDisplayNames(rule);
                ServiceMapper.setDupCheckMapping(rule);                
                ServiceMapper.setCustomDeliveryService(rule);                                
                ServiceMapper.setCustomDeliveryMethod(rule);                                
            }
        } catch (IOException e) {
            SystemLog2.logCritical(5, 4148, e.getLocalizedMessage());
            SystemLog2.logCritical(e);
            throw new RoutingException(SystemLog2.clientFormat(
                5, 4148, e.getLocalizedMessage()), e);
        } catch (SQLException e) {
            SystemLog2.logCritical(5, 4148, e.getLocalizedMessage());
            SystemLog2.logCritical(e);
            throw new RoutingException(SystemLog2.clientFormat(
                5, 4148, e.getLocalizedMessage()), e);
        }
    }

    /**
     * Return a reference to the routing rule list, not a copy.
     * 
     * @return the current routing rule list
     */
    public static RoutingRuleList getList() {        
        // The lock guards only the read of the field. The returned list is live, and callers
        // iterate it without holding the lock.
        synchronized (routingRuleDataHolder.getLIST_LOCK()) {
            return routingRuleDataHolder.getLIST();
        }
    }

    /**
     * Returns the meta data that can be used on routing rules.
     * 
     * @throws RoutingException in case of routing errors
     * @throws SQLException in case of database errors
     * @return an IData node with the meta data that can be used on routing rules
     */
    public static IData getMetaDataList()
        throws RoutingException, SQLException {

        return RROperations.getMetaDataList();
    }
    /**
     * Returns the meta data that can be used on routing rules.
     * 
     * @param refresh boolean indicating whether the cached list of metadata should 
     * be refreshed.
     * 
     * @throws RoutingException in case of routing errors
     * @throws SQLException in case of database errors
     * @return an IData node with the meta data that can be used on routing rules
     */
    public static IData getMetaDataList(boolean refresh)
        throws RoutingException, SQLException {

        return RROperations.getMetaDataList(refresh);
    }

    /**
     * Get the routing rule with the given name. The list is reloaded first
     * if it is not current.
     * 
     * @param ruleName the rule to find
     * @return the rule with the given name
     * @throws RoutingException if the list cannot be checked or reloaded, or
     * no rule has the given name
     */
    public static RoutingRule getRuleByName(final String ruleName)
        throws RoutingException {

        try {
            // The StringBuffer passed in is discarded. Only SQLException is handled here; a
            // RoutingException from load() propagates unchanged.
            if (!RROperations.isListCurrent(new StringBuffer())) {
                load();
            }
        } catch (SQLException e) {
            SystemLog2.logCritical(5, 4148, e.getLocalizedMessage());
            SystemLog2.logCritical(e);
            throw new RoutingException(SystemLog2.clientFormat(
                5, 4148, e.getLocalizedMessage()), e);
        }
        // check for existence of a rule with this name
        Object index = routingRuleDataHolder.getNameMap().get(ruleName);
        // if the rule name isn't found throw exception
        if (index == null) {
            throw new RoutingException(SystemLog2.clientFormat(
                5, 4147, ruleName));
        }
        // get the rule from the list
        synchronized (routingRuleDataHolder.getLIST_LOCK()) {
            // getList() takes the same lock again. Java monitors are reentrant, so this does not
            // block.
            return getList().elementAt(((Integer) index).intValue());
        }
    }

    /**
     * 
     * Get the routing rule with the given ID. The list is reloaded first
     * if it is not current.
     * 
     * @param ruleId the rule to find
     * @return the rule with the given ID
     * @throws RoutingException if the list cannot be checked or reloaded, or
     * no rule has the given ID
     */
    public static RoutingRule getRule(final String ruleId)
        throws RoutingException {

        try {
            if (!RROperations.isListCurrent(new StringBuffer())) {
                load();
            }
        } catch (SQLException e) {
            SystemLog2.logCritical(5, 4148, e.getLocalizedMessage());
            SystemLog2.logCritical(e);
            throw new RoutingException(SystemLog2.clientFormat(
                5, 4148, e.getLocalizedMessage()), e);
        }
        // check for existence of a rule with this ID
        Object index = routingRuleDataHolder.getIdMap().get(ruleId);
        // if the rule id isn't found throw exception
        if (index == null) {
            throw new RoutingException(SystemLog2.clientFormat(
                5, 4147, ruleId));
        }
        // get the rule from the list
        synchronized (routingRuleDataHolder.getLIST_LOCK()) {
            // The index was read from the ID map before the lock was taken.
            return getList().elementAt(((Integer) index).intValue());
        }
    }

    /**
     * Find the first rule in the list that matches the passed in
     * <code>BizDocEnvelope</code>.
     * 
     * @param doc the <code>BizDocEnvelope</code> for which to find the routing
     * rule.
     * @return the routing rule that matched this BizDocEnvelope. If no
     * <code>RoutingRule</code> matches this BizDocEnvelope then a default
     * <code>RoutingRule</code> with intended user status UNMATCHED is returned.
     */
    public static RoutingRule getFirstMatch(final BizDocEnvelope doc) {
        SystemLog2.log(7, 5, 4044, doc.getInternalId());
        RoutingRuleList rules = getList();
        // The list reference is taken once, so a concurrent reload does not change which list is
        // searched. A negative result means no rule matched from position 0.
        int idx = rules.getMatchFrom(0, doc, getMyId(), null);
        if (idx >= 0) {
            // If a match was found then return this routing rule
            return rules.getRule(idx);
        } else {
            SystemLog2.logCritical(5, 4026);
            // If no match was found in the list of rules, then return a
            // default rule with the UNMATCHED intended user status.
            RoutingRule r = new RoutingRule();
            r.setName("Default rule");
            r.setDescription("Matches anything");
            r.setIntendedUserStatus("UNMATCHED");
            return r;
        }
    }

    /**
     * Save a list of rules to the rule store in the database.
     *
     * @param list the new routing rule list.
     * @return the count returned by the database save of the rule list
     * @throws RoutingException with message and cause, if an
     * <code>SQLException</code> or <code>IOException</code> occurs.
     */
    public static int save(final RoutingRuleList list) throws RoutingException {
        try {
            SystemLog2.log(6, 5, 4024);
            // -1 is never returned, since saveAll either assigns the count or throws.
            int count = -1;
            synchronized (routingRuleDataHolder.getLIST_LOCK()) {
                // The database save runs while holding the lock, so readers wait for it. The
                // in-memory list and maps are replaced only if saveAll returns normally.
                count = RROperations.saveAll(list);
                routingRuleDataHolder.setLIST(list);
                buildMaps(routingRuleDataHolder.getLIST());
            }
            for (Enumeration en = list.elements(); en.hasMoreElements(); ) {
                RoutingRule rule = (RoutingRule)en.nextElement();
                ServiceMapper.setDupCheckMapping(rule);                
                ServiceMapper.setCustomDeliveryService(rule);                                
                ServiceMapper.setCustomDeliveryMethod(rule);                                
            }
            // send notification.
            ClusterSyncUtil.notifyChange(2, null);
            return count;
        } catch (IOException e) {
            // The server log records the exception type under 4023, while the caller's message
            // uses 4118.
            SystemLog2.logCritical(5, 4023, "IOException");
            SystemLog2.logCritical(e);
            throw new RoutingException(SystemLog2.clientFormat(
                5, 4118, e.getLocalizedMessage()), e);
        } catch (SQLException e) {
            SystemLog2.logCritical(5, 4023, "SQLException");
            SystemLog2.logCritical(e);
            throw new RoutingException(SystemLog2.clientFormat(
                5, 4118, e.getLocalizedMessage()), e);
        }
    }

    /**
     * Search the rules by the indicated rule name.
     * 
     * @param name the rule name for which to search.
     * @return a routing rule list containing zero or more routing rules that
     * match the indicated rule name.
     * @throws RoutingException with message and cause, if any exception
     * occurs while running the rule name search.
     */
    public static RoutingRuleList simpleRuleNameSearch(String name)
        throws RoutingException {

        RoutingRuleList rules = null;
        // search db for simple rule name search
        try {
            rules = RROperations.simpleRuleNameSearch(name);
        } catch (Exception e) {
            SystemLog2.logCritical(5, 4148, e.getLocalizedMessage());
            SystemLog2.logCritical(e);
            throw new RoutingException(SystemLog2.clientFormat(
                5, 4148, e.getLocalizedMessage()), e);
        }
        return rules;
    }

    /**
     * Return the ID of the last list modification.
     * 
     * @return the ID of the last list modification
     * @throws SQLException in case of database errors
     * @throws RoutingException in case of routing errors
     */
    public static String getLastChangeId() throws SQLException, RoutingException {
        return RROperations.getLastChangeId();
    }
    

    //////////////////////////////////////////////////////////////////////////
    // Local (private) methods                                              //
    //                                                                      //
    //////////////////////////////////////////////////////////////////////////
    
    private static void buildMaps(final RoutingRuleList list) {
        // Both maps are cleared and refilled in place; callers hold LIST_LOCK while this runs. An
        // empty list leaves both maps empty.
        routingRuleDataHolder.getIdMap().clear();
        routingRuleDataHolder.getNameMap().clear();
        for (int i = 0; i < list.size(); i++) {
            routingRuleDataHolder.getIdMap().put(list.getRule(i).getID(), i);
            // With duplicate names, the later index overwrites the earlier one. Names at indexes 1
            // and 4 both map to 4.
            routingRuleDataHolder.getNameMap().put(list.getRule(i).getName(), i);
        }
    }
    
    /**
     * Validate that the passed in rule indexes are continuous and valid.
     * And insert at value is not in this range of rule indexes
     * 
     * @param rulesToMoveWithIndex rule indexes to move
     * @param insertAt the rule index value to be inserted at
     * @return true if rule indexes are valid for moving
     * @throws RoutingException
     */
    private static boolean validateMoveOperation(String[][] rulesToMoveWithIndex, int insertAt) throws RoutingException {

        // if the insert at position lays within the range of rules being moved then
        // throw an exception
        if (insertAt >= Integer.parseInt(rulesToMoveWithIndex[0][1]) && 
            insertAt <= Integer.parseInt(rulesToMoveWithIndex[0][1]) + rulesToMoveWithIndex.length) {
            throw new RoutingException(SystemLog2.clientFormat(
                5, 4151));
        } else {
            // check continuity
            for (int i = 1; i < rulesToMoveWithIndex.length; i++) {
                // Each index must be exactly one more than the one before, so entries must come in
                // ascending order. Indexes 3, 4, 6 fail at the third entry, and 4, 3 fail at the
                // second.
                if ((Integer.parseInt(rulesToMoveWithIndex[i - 1][1]) + 1) != Integer.parseInt(rulesToMoveWithIndex[i][1])) {
                    throw new RoutingException(SystemLog2.clientFormat(
                        5, 4152));
                }
            }
            return true;
        }
    }

	/**
	 * Get the rules whose names match the given search expression, in rule index order.
	 *
	 * @param regexName the rule name search expression
	 * @return the matching rules
	 * @throws ServiceException if the search expression cannot be processed
	 * @throws SQLException in case of database errors
	 * @throws IOException in case of I/O errors
	 */
	public static RoutingRuleList queryRules(String regexName)
			throws com.wm.app.b2b.server.ServiceException, SQLException, IOException {
		StringBuffer query = new StringBuffer();
        query.append("Select ruleID from processingrule ");
        // A null clause means no filter, so every rule is returned.
        String whereClause = GenericSearchParser.getGenericSearchSQL(regexName,  new String[] { "ruleName" });
        if (whereClause != null) {
            query.append(" where ");
            query.append(whereClause);
        }
        query.append(" ORDER BY RuleIndex ASC");
        IData result = QueryResult.RunQuery(query.toString(), new String[] { "ruleID" },  -1);
        RoutingRuleList list = new RoutingRuleList();
        final int count = ValuesEmulator.getInt(result, "resultCount");
        @SuppressWarnings("unchecked")
        Vector<IData> v = (Vector<IData>) ValuesEmulator.get(result, "results");
        // The array is sized from resultCount, and copyInto needs it to hold at least v.size()
        // elements.
        IData[] rows = new IData[count];
        v.copyInto(rows);
        // accumulate the rules for the found IDs
        if (count > -1) {
            for (int i = 0; i < count; i++) {
                String ruleID = ValuesEmulator.getString(rows[i], "ruleID");
                // Each ID is resolved through getRule(), which may reload the list. It throws if a
                // database ID is not in the in-memory ID map. The order follows RuleIndex
                // ascending.
                list.add(getRule(ruleID));
            }
        }
        return list;
	}    
}
