/*
 * Builds the payload for a verification result in the same shape as validation: a Verification
 * document with the current timestamp, the document ID, a Success flag and the error messages.
 */
package com.zallador.app.tn.eda;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.sql.Timestamp;
import java.util.List;

public final class VerificationEventType extends AbstractEventFactory {
	
	public VerificationEventType() {
	}

	@Override
	public String getEventType() {
		return EventTypes.VerificationEventType.getEventType();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getEventData(Object... objs) {
		IData verification = IDataFactory.create(); 
		final IDataCursor verificationCur = verification.getCursor();
		
		final IData eventDataObject = IDataFactory.create();
		final IDataCursor cur = eventDataObject.getCursor();
			cur.insertAfter( "Timestamp", new Timestamp(System.currentTimeMillis()));
			cur.insertAfter( "InternalDocumentID", objs[0]);

			List<String> errors = (List <String>) objs[1];
			// Success is true only for an empty list; one error gives false and a one-element
			// Errors array, and a null list throws.
			cur.insertAfter( "Success", errors.size() < 1);
			cur.insertAfter( "Errors", errors.toArray());
			
		verificationCur.insertAfter( "Verification", eventDataObject);
		cur.destroy();
		verificationCur.destroy();
		
		return verification;
	}

}
