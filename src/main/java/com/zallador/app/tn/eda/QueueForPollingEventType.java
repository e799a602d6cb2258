/*
 * Builds the body of a queue-for-polling event: the current time and the document id given as the
 * first argument, wrapped under the key "QueueForPolling".
 */
package com.zallador.app.tn.eda;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.sql.Timestamp;

public final class QueueForPollingEventType extends AbstractEventFactory{

	@Override
	public String getEventType() {
		return EventTypes.QueueForPollingEventType.getEventType();
	}

	@Override
	public Object getEventData(Object... objects) {
    	IData queuedForPolling = IDataFactory.create();
    	IDataCursor queuedForPollingCur = queuedForPolling.getCursor();
    	IData eventDataObject = IDataFactory.create();
    	IDataCursor cur = eventDataObject.getCursor();
    	cur.insertAfter(EdaConstants.FLD_TIMESTAMP, new Timestamp(System.currentTimeMillis()));
        // The argument is stored as given, with no cast or encoding, so whatever type the caller
        // passes ends up in the event.
        cur.insertAfter(EdaConstants.FLD_DOCID, objects[0]);
        queuedForPollingCur.insertAfter("QueueForPolling", eventDataObject);
        
        cur.destroy();
    	queuedForPollingCur.destroy();
    	return queuedForPolling;
	}
	
}
