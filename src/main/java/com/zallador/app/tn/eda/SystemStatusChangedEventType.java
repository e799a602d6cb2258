/*
 * Builds the payload for a system status change: an outer IData with one SystemStatusChanged
 * document holding the current timestamp, the document ID from the first argument and the new
 * status from the second.
 */
package com.zallador.app.tn.eda;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.sql.Timestamp;

public final class SystemStatusChangedEventType extends AbstractEventFactory {
	
	public SystemStatusChangedEventType() {
	}

	@Override
	public String getEventType() {
		return EventTypes.SystemStatusChangedEventType.getEventType();
	}

	@Override
	public Object getEventData(Object... objs) {
		IData systemStatusChanged = IDataFactory.create();
		final IDataCursor systemStatusChangedCursor = systemStatusChanged.getCursor();

		final IData eventDataObject= IDataFactory.create();
		final IDataCursor cur = eventDataObject.getCursor();
			cur.insertAfter( "Timestamp", new Timestamp(System.currentTimeMillis()));
			// Both values go in unconverted and unchecked, so objs needs at least two elements.
			cur.insertAfter( "InternalDocumentID", objs[0]);
			cur.insertAfter( "ChangedSystemStatus", objs[1]);
			
		systemStatusChangedCursor.insertAfter( "SystemStatusChanged", eventDataObject);
		cur.destroy();
		systemStatusChangedCursor.destroy();
		
		return systemStatusChanged;
	}

}
