package com.zallador.app.tn.scheduler.persist.deliverysuspend;

import com.zallador.app.tn.scheduler.deliverysuspend.DeliverySuspendData;

/**
 * This interface is used to provide the ability for different persistent stores to be used to
 * store delivery suspend information.
 * 
 * A persistent store should support all the operations in this interface.
 */
public interface DeliverySuspendPersistStore {
    /**
     * Save a new delivery suspend information to the persistent store.
     * 
     * @param deliverySuspendData
     * @throws IOException
     *             if a Java Object can not be serialize as a byte stream
     */
    public void save(DeliverySuspendData deliverySuspendData) throws Exception;

    /**
     * Update a delivery suspend information in the persistent store.
     * 
     * @param deliverySuspendData
     * @throws SQLException
     *             if a database error occurs
     * @throws IOException
     *             if a Java Object can not be serialized as a byte stream
     */
    public void update(DeliverySuspendData deliverySuspendData) throws Exception;

    /**
     * Get a delivery suspend information from the persistent store based on the delivery suspend-id.
     * 
     * @param deliverySuspendId
     */
    public DeliverySuspendData view(String deliverySuspendId) throws Exception;

    /**
     * Delete a delivery suspend information from the persistent store based on the delivery
     * suspend-id.
     * 
     * @param deliverySuspendId
     */
    public void delete(String deliverySuspendId) throws Exception;

    /**
     * Change the status of a delivery suspend information in the persistent store.
     * 
     * @param deliverySuspendId
     * @param status
     *            is a status that will be set for property <code>status</code> in
     *            {@link DeliverySuspendData}.
     */
    public void changeStatus(String deliverySuspendId, int status) throws Exception;

    /**
     * Change the deliverySuspended of the delivery suspend information in the persistent store.
     * 
     * @param deliverySuspendId
     * @param status
     *            is true if <code>DeliverySuspended</code> is active (paused); is false if
     *            <code>DeliverySuspended</code> is inactive;
     */
    public void changeDeliverySuspended(String deliverySuspendId, boolean status)
            throws Exception;

    /**
     * Get array of delivery suspend information from the persistent store based on the partner id.
     * 
     * @param partnerId
     * @return array of delivery suspend information
     * @throws SQLException
     *             if a database error occurs
     * @throws IOException
     *             if a Java Object can not be deserialized as a byte stream
     */
    public DeliverySuspendData[] getAll(String partnerId) throws Exception;

    /**
     * Get array of delivery suspend information from the persistent store based on the partner id
     * and scheduler status
     * 
     * @param partnerId
     * @param status
     * @return array of delivery suspend information
     * @throws SQLException
     *             if a database error occurs
     * @throws IOException
     *             if a Java Object can not be deserialized as a byte stream
     */

    public DeliverySuspendData[] getSchedulesByStatus(String partnerId, int status) throws Exception;

}
