package com.zallador.app.tn.scheduler.deliverysuspend;

import com.zallador.app.tn.scheduler.core.CommonScheduleData;
import com.zallador.app.tn.scheduler.core.SchedulerData;
import com.wm.data.IData;

/**
 * This class implements getters and setters for values used to store and
 * retrieve Delivery Suspend Information.
 * 
 */
public final class DeliverySuspendData extends CommonScheduleData {

    /**
     * These indexes must follow the order of the entries in schema(). PartnerId, the first entry,
     * is index 4, and each later entry is one higher, up to cancelSuspension at 8.
     */
    private static final int PARTNERID_IDX = 4;

    private static final int DELIVERYSUSPENDED_IDX = 5;

    private static final int ENDSCHEDULERDATA_IDX = 6;

    private static final int TIMEZONE_IDX = 7;

    private static final int CANCELSUSPENSION_IDX = 8;

    /**
     * Create a new empty instance of this class
     */
    public DeliverySuspendData() {
        super(schema());
    }

    /**
     * Provides the schema for the underlying Custom extended class.
     * 
     * @return schema for this class.
     */
    private static Object[][] schema() {
        // Every field starts as null, so the boolean getters return false and the others return
        // null until set. Adding an entry here needs a matching index constant after
        // CANCELSUSPENSION_IDX.
        return new Object[][] { { "PartnerId", null }, { "DeliverySuspended", null },
                { "EndSchedulerData", null }, { "timeZone", null }, { "cancelSuspension", null } };
    }

    /**
     * Assemble a PartnerId from the internal DataEntity.
     * 
     * @return a PartnerId
     */
    public String getPartnerId() {
        return (String) get(PARTNERID_IDX);
    }

    /**
     * Assemble a DeliverySuspended status from the internal DataEntity.
     * 
     * @return DeliverySuspended status of delivery suspend
     */
    public boolean getDeliverySuspended() {
        // Boolean.TRUE.equals treats an unset (null) value as false instead of failing on
        // unboxing.
        return Boolean.TRUE.equals(get(DELIVERYSUSPENDED_IDX));
    }

    /**
     * Assemble a EndSchedulerData from the internal DataEntity.
     * 
     * @return EndSchedulerData of delivery suspend
     */
    public SchedulerData getEndSchedulerData() {
        return (SchedulerData) get(ENDSCHEDULERDATA_IDX);
    }

    /**
     * Assemble a TimeZone from the internal DataEntity.
     * 
     * @return TimeZone of delivery suspend
     */
    public String getTimeZone() {
        return (String)get(TIMEZONE_IDX);
    }

    /**
     * Assemble a CancelSuspension from the internal DataEntity.
     * 
     * @return CancelSuspension of delivery suspend
     */
    public boolean getCancelSuspension() {
        // Same rule as getDeliverySuspended: null reads as false.
        return Boolean.TRUE.equals(get(CANCELSUSPENSION_IDX));
    }

    /**
     * Sets new a PartnerId to the internal DataEntity.
     * 
     * @param partnerId
     *            PartnerId string to set
     */
    public void setPartnertId(String partnerId) {
        set(PARTNERID_IDX, partnerId);
    }

    /**
     * Sets new a DeliverySuspended to the internal DataEntity.
     * 
     * @param status
     *            DeliverySuspended status to set
     */
    public void setDeliverySuspended(boolean status) {
        set(DELIVERYSUSPENDED_IDX, status);
    }

    /**
     * Sets new a EndSchedulerData to the internal DataEntity.
     * 
     * @param schedulerData
     *            EndSchedulerData to set
     */
    public void setEndSchedulerData(SchedulerData schedulerData) {
        set(ENDSCHEDULERDATA_IDX, schedulerData);
    }

    /**
     * Sets new a TimeZone to the internal DataEntity.
     * 
     * @param timezone
     *            TimeZone to set
     */
    public void setTimeZone(String timezone) {
        set(TIMEZONE_IDX, timezone);
    }

    /**
     * Sets new a CancelSuspension to the internal DataEntity.
     * 
     * @param cancel
     *            CancelSuspension to set
     */
    public void setCancelSuspension(boolean cancel) {
        set(CANCELSUSPENSION_IDX, cancel);
    }

    /**
     * Create a new blank instance of DeliverySuspendData.
     * 
     * @return a blank DeliverySuspendData object.
     */

    public static IData create() {
        // Returned as IData, so callers that need the typed getters and setters must cast back to
        // DeliverySuspendData.
        return new DeliverySuspendData();
    }

    /**
     * Formats the DeliverySuspend data into an easily displayable string.
     * 
     * @return a nicely formatted string
     */

    @Override
    public String toString() {
        String NEWLINE = System.getProperty("line.separator");

        StringBuilder sb = new StringBuilder();
        sb.append("\n---( DeliverySuspendData details )---\n");

        sb.append("Name       : ").append(this.getName())
            .append(NEWLINE);
        sb.append("Status     : ").append(this.getStatus())
            .append(NEWLINE);
        sb.append("PartnerId  : ").append(this.getPartnerId())
            .append(NEWLINE);
        sb.append("DeliverySuspended?: ").append(this.getDeliverySuspended())
            .append(NEWLINE);
        sb.append("timeZone: ").append(this.getTimeZone())
            .append(NEWLINE);
        

        return sb.toString();
    }
}
