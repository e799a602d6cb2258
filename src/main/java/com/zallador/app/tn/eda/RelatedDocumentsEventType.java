/*
 * Builds the body of a related-documents event from three caller arguments, in order: the source
 * document, the target document and the relationship. These are stored with the current time and
 * wrapped under the key "RelatedDocuments".
 */
package com.zallador.app.tn.eda;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.sql.Timestamp;

public final class RelatedDocumentsEventType extends AbstractEventFactory{

	@Override
	public String getEventType() {
		return EventTypes.RelatedDocumentsEventType.getEventType();
	}
	
	@Override
	public Object getEventData(Object... objects) {
		IData relatedDocuments = IDataFactory.create();
		IDataCursor relatedDocumentsCur = relatedDocuments.getCursor();
		IData eventDataObject = IDataFactory.create();
		IDataCursor cur = eventDataObject.getCursor();
		cur.insertAfter(EdaConstants.FLD_TIMESTAMP, new Timestamp(System.currentTimeMillis())); 
        // At least three arguments are required; fewer throws ArrayIndexOutOfBoundsException. The
        // values are inserted as given, with no encoding.
        cur.insertAfter(EdaConstants.FLD_FROMDOC, objects[0]); 
        cur.insertAfter(EdaConstants.FLD_TODOC, objects[1]); 
        cur.insertAfter(EdaConstants.FLD_RELATIONSHIP, objects[2]); 
        relatedDocumentsCur.insertAfter("RelatedDocuments", eventDataObject);
        
        cur.destroy();
        relatedDocumentsCur.destroy();
        return relatedDocuments;
	}
}
