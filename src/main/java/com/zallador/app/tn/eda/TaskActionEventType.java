/*
 * Builds the payload for a task action: a TaskAction document with the current timestamp, the job
 * ID, the encoded action name and, for a reassignment, its target.
 */
package com.zallador.app.tn.eda;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.sql.Timestamp;

public final class TaskActionEventType extends AbstractEventFactory {
	
	public TaskActionEventType() {
	}

	@Override
	public String getEventType() {
		return EventTypes.TaskActionEventType.getEventType();
	}

	@Override
	public Object getEventData(Object... objs) {
		// The action must be a non-null String, since it is cast and then compared with equals.
		final String action = (String) objs[1];
		final IData taskAction = IDataFactory.create();
		final IDataCursor cursor = taskAction.getCursor();
		
		final IData eventDataObject= IDataFactory.create();
		final IDataCursor cur = eventDataObject.getCursor();
		cur.insertAfter( "Timestamp", new Timestamp(System.currentTimeMillis()));
		cur.insertAfter( "JobId", objs[0]);
		cur.insertAfter( "TaskActionStatus", encodeEventFieldData(action));
		// Only Reassign reads a third argument, so other actions may pass just two.
		if (action.equals ( "Reassign" )) cur.insertAfter( "ReassignTarget", objs[2]);
		cursor.insertAfter( "TaskAction", eventDataObject);
		cur.destroy();
		cursor.destroy();
		
		return taskAction;
	}

}
