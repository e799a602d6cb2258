package com.zallador.app.tn.eda;

import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.sql.Timestamp;

/**
 * Event Data Object type that corresponds to Document Persisted Event.
 * 
 * 
 */
public final class DocumentPersistedEventType extends AbstractEventFactory {

	@Override
	public String getEventType() {
		return EventTypes.DocumentPersistedEventType.getEventType();
	}

	/**
	 * This method returns a publishable Object for a specific event type. All
	 * sanity checks must be a responsibility of the calling code.
	 * 
	 * @param objects
	 *            envelope of the document
	 */
	@Override
	public Object getEventData(Object... objects) {

		// Only objects[0] is read, and it must be a BizDocEnvelope.
		BizDocEnvelope env = (BizDocEnvelope) objects[0];
		IData documentPersisted = IDataFactory.create();
		IDataCursor documentPersistedCur = documentPersisted.getCursor();
		IData eventDataObject = IDataFactory.create();
		IDataCursor cur = eventDataObject.getCursor();
		// Unlike the Common block of other events, this is the time the event was built, not the
		// envelope's timestamp.
		cur.insertAfter("Timestamp", new Timestamp(System.currentTimeMillis()));
		cur.insertAfter("InternalDocumentID", env.getInternalId());
		// This reflects the envelope's persisted state at the moment of the call.
		cur.insertAfter("Persisted", env.isPersisted());
		documentPersistedCur.insertAfter("DocumentPersisted", eventDataObject);
		cur.destroy();
		documentPersistedCur.destroy();
		return documentPersisted;
	}
}
