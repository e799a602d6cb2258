/*
 * Builds the payload for a user status change: a UserStatusChanged document with the current
 * timestamp, the document ID as given, and the status converted to text and encoded.
 */
package com.zallador.app.tn.eda;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.sql.Timestamp;

public final class UserStatusChangedEventType extends AbstractEventFactory {
	
	public UserStatusChangedEventType() {
	}

	@Override
	public String getEventType() {
		return EventTypes.UserStatusChangedEventType.getEventType();
	}

	@Override
	public Object getEventData(Object... objs) {
		IData userStatusChanged = IDataFactory.create();
		final IDataCursor userStatusChangedCur = userStatusChanged.getCursor();

		final IData eventDataObject= IDataFactory.create();
		final IDataCursor cur = eventDataObject.getCursor();
			cur.insertAfter( "Timestamp", new Timestamp(System.currentTimeMillis()));
			cur.insertAfter( "InternalDocumentID", objs[0]);
			// String.valueOf renders any status type as text, and turns a null status into the
			// text null instead of failing.
			cur.insertAfter( "ChangedUserStatus", encodeEventFieldData(String.valueOf(objs[1])));

		userStatusChangedCur.insertAfter( "UserStatusChanged", eventDataObject);
		cur.destroy();
		userStatusChangedCur.destroy();
		
		return userStatusChanged;
	}

}
