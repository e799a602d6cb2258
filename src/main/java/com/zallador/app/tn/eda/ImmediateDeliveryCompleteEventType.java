/*
 * Builds the body of an immediate-delivery-complete event from a guaranteed delivery job. The body
 * copies the job's document id, task id, server, retry counters, status, creation and update
 * times, transport results and delivery service name. It is wrapped under the single key
 * "ImmediateDeliveryComplete". Text fields pass through the inherited encodeEventFieldData;
 * numeric fields are stored as the job returns them.
 */
package com.zallador.app.tn.eda;

import com.wm.app.tn.delivery.GuaranteedJob;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.sql.Timestamp;

public final class ImmediateDeliveryCompleteEventType extends AbstractEventFactory {

	@Override
	public String getEventType() {
		return EventTypes.ImmediateDeliveryCompleteEventType.getEventType();
	}

	@Override
	public Object getEventData(Object... objects) {
    	
		// The first argument must be a GuaranteedJob, or ClassCastException is thrown.
		GuaranteedJob job = (GuaranteedJob)objects[0];
		
		IData deliveryCompleteObject = IDataFactory.create();
		IDataCursor cursor = deliveryCompleteObject.getCursor();
		IData eventDataObject = IDataFactory.create();
		IDataCursor cur = eventDataObject.getCursor();
		
		cur.insertAfter(EdaConstants.FLD_TIMESTAMP, new Timestamp(System.currentTimeMillis()));
		cur.insertAfter(EdaConstants.FLD_DOCID, job.getBizDocEnvelope().getInternalId());
        cur.insertAfter(EdaConstants.FLD_TASKID, job.getJobId());
        cur.insertAfter(EdaConstants.FLD_SERVERID, job.getServerId()); 
        cur.insertAfter(EdaConstants.FLD_TTW, job.getTTW()); 
        cur.insertAfter(EdaConstants.FLD_RETRIES, job.getRetries()); 
        cur.insertAfter(EdaConstants.FLD_RETRYLIMIT, job.getRetryLimit()); 
        // The status is turned into a string first, so encodeEventFieldData receives text whatever
        // type getStatus returns.
        cur.insertAfter(EdaConstants.FLD_STATUS, encodeEventFieldData(String.valueOf(job.getStatus()))); 
        // Creation and update times are millisecond values turned into Timestamps, so they match
        // the type of the Timestamp field.
        cur.insertAfter(EdaConstants.FLD_TIMECREATED, new Timestamp(job.getTimeCreated())); 
        cur.insertAfter(EdaConstants.FLD_TIMEUPDATED, new Timestamp(job.getTimeUpdated())); 
        // The transport time is stored as plain text without encoding, unlike the transport status
        // fields that follow.
        cur.insertAfter(EdaConstants.FLD_TRANSPORTTIME, String.valueOf(job.getTransportTime())); 
        cur.insertAfter(EdaConstants.FLD_TRANSPORTSTATUS, encodeEventFieldData(job.getTransportStatus())); 
        cur.insertAfter(EdaConstants.FLD_TRANSPORTSTATUSMEG, encodeEventFieldData(job.getTransportStatusMessage())); 
        // This requires the job to have a delivery service; a null one throws NullPointerException
        // while the body is being built.
        cur.insertAfter(EdaConstants.FLD_SERVICENAME, encodeEventFieldData(job.getDeliveryService().getSvc())); 

        cursor.insertAfter("ImmediateDeliveryComplete", eventDataObject);
        
        cur.destroy();
        cursor.destroy();
		return deliveryCompleteObject;
	}
}
