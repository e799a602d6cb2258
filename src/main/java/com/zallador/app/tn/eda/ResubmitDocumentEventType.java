/*
 * Builds the body of a resubmit-document event: the current time and the document id from the
 * first argument, wrapped under the key "ResubmitDocument".
 */
package com.zallador.app.tn.eda;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.sql.Timestamp;

public final class ResubmitDocumentEventType extends AbstractEventFactory {

	@Override
	public String getEventType() {
		return EventTypes.ResubmitDocumentEventType.getEventType();
	}
	
	@Override
	public Object getEventData(Object... objects) {
		IData resubmitDocument = IDataFactory.create();
		IDataCursor resubmitDocumentCur = resubmitDocument.getCursor();
		IData eventDataObject = IDataFactory.create();
		IDataCursor cur = eventDataObject.getCursor();
        
        cur.insertAfter(EdaConstants.FLD_TIMESTAMP, new Timestamp(System.currentTimeMillis())); 
        // The id is stored without a cast or encoding; an empty argument array throws
        // ArrayIndexOutOfBoundsException.
        cur.insertAfter(EdaConstants.FLD_DOCID, objects[0]); 
        resubmitDocumentCur.insertAfter("ResubmitDocument", eventDataObject);
        
        cur.destroy();
        resubmitDocumentCur.destroy();
        return resubmitDocument;
	}

}
