/*
 * Builds the body of a reprocess-document event: the current time and the document id from the
 * first argument, wrapped under the key "ReprocessDocument".
 */
package com.zallador.app.tn.eda;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.sql.Timestamp;

public final class ReprocessDocumentEventType extends AbstractEventFactory {

	@Override
	public String getEventType() {
		return EventTypes.ReprocessDocumentEventType.getEventType();
	}

	@Override
	public Object getEventData(Object... objects) {
		IData reprocessDocument = IDataFactory.create();
		IDataCursor reprocessDocumentCur = reprocessDocument.getCursor();
		IData eventDataObject = IDataFactory.create();
		IDataCursor cur = eventDataObject.getCursor();
        
        cur.insertAfter(EdaConstants.FLD_TIMESTAMP, new Timestamp(System.currentTimeMillis())); 
        // The id is stored without a cast or encoding; an empty argument array throws
        // ArrayIndexOutOfBoundsException.
        cur.insertAfter(EdaConstants.FLD_DOCID, objects[0]); 
        reprocessDocumentCur.insertAfter("ReprocessDocument", eventDataObject);
        
        cur.destroy();
        reprocessDocumentCur.destroy();
        return reprocessDocument;
	}

}
