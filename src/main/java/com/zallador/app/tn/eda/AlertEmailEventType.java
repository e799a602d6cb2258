package com.zallador.app.tn.eda;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.sql.Timestamp;

/**
 * Event Data Object type that corresponds to Alert Email Event.
 * 
 * 
 */
public final class AlertEmailEventType extends AbstractEventFactory {

	@Override
	public String getEventType() {
		return EventTypes.AlertEmailEventType.getEventType();
	}

	/**
	 * This method returns a publishable Object for a specific event type. All
	 * sanity checks must be a responsibility of the calling code.
	 * 
	 * @param objects
	 *            internal document id and e-mail recipient
	 */
	@Override
	public Object getEventData(Object... objects) {

		// The payload is wrapped under "AlertEmail". objects[0] is the document id and objects[1]
		// the recipient, so fewer than two arguments throws.
		IData alertEmail = IDataFactory.create();
		IDataCursor alertEmailCur = alertEmail.getCursor();
		IData eventDataObject = IDataFactory.create();
		IDataCursor cur = eventDataObject.getCursor();
		// This records when the event was built, not a document timestamp.
		cur.insertAfter("Timestamp", new Timestamp(System.currentTimeMillis()));
		cur.insertAfter("InternalDocumentID", objects[0]);
		cur.insertAfter("EmailTo", objects[1]);
		alertEmailCur.insertAfter("AlertEmail", eventDataObject);
		cur.destroy();
		alertEmailCur.destroy();
		return alertEmail;
	}
}
