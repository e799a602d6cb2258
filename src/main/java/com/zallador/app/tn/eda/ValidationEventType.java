/*
 * Builds the payload for a validation result: a Validation document with the current timestamp,
 * the document ID, a Success flag and the error messages as an array.
 */
package com.zallador.app.tn.eda;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.sql.Timestamp;
import java.util.List;

public final class ValidationEventType extends AbstractEventFactory {
	
	public ValidationEventType() {
	}

	@Override
	public String getEventType() {
		return EventTypes.ValidationEventType.getEventType();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getEventData(Object... objs) {
		IData validation = IDataFactory.create();
		final IDataCursor validationCur = validation.getCursor();
		
		final IData eventDataObject = IDataFactory.create();
		final IDataCursor cur = eventDataObject.getCursor();
			cur.insertAfter( "Timestamp", new Timestamp(System.currentTimeMillis()));
			cur.insertAfter( "InternalDocumentID", objs[0]);
			final List<String> errors = (List <String>) objs[1];
			// Success is true exactly when the list is empty; two messages, for example, give
			// false and a two-element Errors array.
			cur.insertAfter( "Success", errors.size() < 1 ); 
			cur.insertAfter( "Errors", errors.toArray());
			
		validationCur.insertAfter( "Validation", eventDataObject);
		cur.destroy();
		validationCur.destroy();
		
		return validation;
	}

}
