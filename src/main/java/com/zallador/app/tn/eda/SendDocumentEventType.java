/*
 * Builds the body of a send-document event: the current time, the document id and the protocol
 * from the first two arguments, wrapped under the key "SendDocument".
 */
package com.zallador.app.tn.eda;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.sql.Timestamp;

public final class SendDocumentEventType extends AbstractEventFactory {

	@Override
	public String getEventType() {
		return EventTypes.SendDocumentEventType.getEventType();
	}
	
	@Override
	public Object getEventData(Object... objects) {
    	IData sentDocument = IDataFactory.create();
    	IDataCursor sentDocumentCur = sentDocument.getCursor();
    	IData eventDataObject = IDataFactory.create();
    	IDataCursor cur = eventDataObject.getCursor();
    	cur.insertAfter(EdaConstants.FLD_TIMESTAMP, new Timestamp(System.currentTimeMillis()));
    	// At least two arguments are needed, id then protocol; both are stored as given, with no
    	// cast or encoding.
    	cur.insertAfter(EdaConstants.FLD_DOCID, objects[0]);
    	cur.insertAfter(EdaConstants.FLD_PROTOCOL, objects[1]);
    	sentDocumentCur.insertAfter("SendDocument", eventDataObject);
    	
    	cur.destroy();
    	sentDocumentCur.destroy();
    	return sentDocument;
	}

}
