package com.zallador.app.tn.eda;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.sql.Timestamp;

/**
 * Event Data Object type that corresponds to Batch Delivery Complete Event.
 * 
 * 
 */
public final class BatchDeliveryCompleteEventType extends AbstractEventFactory {

	@Override
	public String getEventType() {
		return EventTypes.BatchDeliveryCompleteEventType.getEventType();
	}

	/**
	 * This method returns a publishable Object for a specific event type. All
	 * sanity checks must be a responsibility of the calling code.
	 * 
	 * @param objects
	 *            internal document id
	 */
	@Override
	public Object getEventData(Object... objects) {

		// The payload is wrapped under "BatchDeliveryComplete". Only objects[0] is read, and an
		// empty argument list throws.
		IData batchDelivery = IDataFactory.create();
		IDataCursor batchDeliveryCur = batchDelivery.getCursor();
		IData eventDataObject = IDataFactory.create();
		IDataCursor cur = eventDataObject.getCursor();
		// This records when the event was built, not a document timestamp.
		cur.insertAfter("Timestamp", new Timestamp(System.currentTimeMillis()));
		cur.insertAfter("InternalDocumentID", objects[0]);
		batchDeliveryCur.insertAfter("BatchDeliveryComplete", eventDataObject);
		cur.destroy();
		batchDeliveryCur.destroy();
		return batchDelivery;
	}
}
