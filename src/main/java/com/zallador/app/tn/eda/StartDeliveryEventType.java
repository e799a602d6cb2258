/*
 * Builds the payload for a delivery-start event: an outer IData holding one StartDelivery document
 * with the current timestamp. When a GuaranteedJob is passed first, the document also gets the
 * job's internal document ID, encoded job ID and held flag. An optional queue name can be passed
 * second. Both cursors are destroyed once the inner document is attached.
 */
package com.zallador.app.tn.eda;

import com.wm.app.tn.delivery.GuaranteedJob;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.sql.Timestamp;

public final class StartDeliveryEventType extends AbstractEventFactory {
	
	public StartDeliveryEventType() {
	}

	@Override
	public String getEventType() {
		return EventTypes.StartDeliveryEventType.getEventType();
	}

	@Override
	public Object getEventData(Object... objs) {
		IData startedDelivery = IDataFactory.create();
		final IDataCursor startedDeliveryCursor = startedDelivery.getCursor();
		final IData eventDataObject = IDataFactory.create();
		final IDataCursor cur = eventDataObject.getCursor();
				cur.insertAfter( "Timestamp", new Timestamp(System.currentTimeMillis())); 
				// A null job leaves only the timestamp and any queue name.
				if (objs[0] != null) {
					final GuaranteedJob job = (GuaranteedJob) objs[0];
					cur.insertAfter( "InternalDocumentID", job.getBizDocEnvelope().getInternalId());
					cur.insertAfter( "JobID", encodeEventFieldData(job.getJobId()));
					cur.insertAfter( "Held", job.isHeld());
				}
				if (objs.length > 1 && objs[1] != null) cur.insertAfter( "QueueName", objs[1]);
		startedDeliveryCursor.insertAfter( "StartDelivery", eventDataObject);
		cur.destroy();
		startedDeliveryCursor.destroy();
		return startedDelivery;
	}

}
