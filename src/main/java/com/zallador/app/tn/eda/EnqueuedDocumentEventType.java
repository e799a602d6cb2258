/*
 * Builds the body of an enqueued-document event from a guaranteed delivery job: the current time,
 * the internal id of the job's document and the job's queue name. That record is wrapped in an
 * outer record under the single key "EnqueuedDocument". The queue name goes through the inherited
 * encodeEventFieldData before it is stored.
 */
package com.zallador.app.tn.eda;

import com.wm.app.tn.delivery.GuaranteedJob;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.sql.Timestamp;

public final class EnqueuedDocumentEventType extends AbstractEventFactory {

	@Override
	public String getEventType() {
		return EventTypes.EnqueuedDocumentEventType.getEventType();
	}

	@Override
	public Object getEventData(Object... objects) {
		IData EnqueuedDocument = IDataFactory.create();
		IDataCursor EnqueuedDocumentCur = EnqueuedDocument.getCursor();
		IData eventDataObject = IDataFactory.create();
		IDataCursor cur = eventDataObject.getCursor();
        
		cur.insertAfter(EdaConstants.FLD_TIMESTAMP, new Timestamp(System.currentTimeMillis()));
		// The first argument must be a GuaranteedJob. Any other type throws ClassCastException,
		// and an empty argument array throws ArrayIndexOutOfBoundsException.
		GuaranteedJob job = (GuaranteedJob)objects[0];
        cur.insertAfter(EdaConstants.FLD_DOCID, job.getBizDocEnvelope().getInternalId());
        cur.insertAfter(EdaConstants.FLD_QUEUENAME, encodeEventFieldData(job.getQueueName()));
        
        // The inner record goes in only after all its fields are set, so the returned object is
        // complete.
        EnqueuedDocumentCur.insertAfter("EnqueuedDocument", eventDataObject);
        
        cur.destroy();
        EnqueuedDocumentCur.destroy();
		return EnqueuedDocument;
	}
}
