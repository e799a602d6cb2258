/*
 * Publishes an event through the pub.event.routing:send service. It takes the document type name,
 * event type and body from the factory and nests the body in an envelope. The envelope has an
 * evt:Header holding the kind and type and an evt:Body holding the factory's data. The inputs
 * passed to the service hold only the document type name and this envelope.
 */
package com.zallador.app.tn.eda;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;

public class ISEventPublisher implements IEventPublisher {

	@Override
	public void publish(AbstractEventFactory eventType, Object... objects) throws Exception {
		// The factory's getEventData runs here, so any failure while building the body surfaces
		// from publish before anything is sent.
		emitISEvent(eventType.getDocumentTypeName(), eventType.getEventType(), eventType.getEndPointUris(),
				eventType.getEventData(objects));
		
	}

	private static void emitISEvent(String documentTypeName, String eventType, String[] endPointUris, 
			Object eventData) throws Exception {
		try {
			// The cast requires the factory to return an IData; any other type throws
			// ClassCastException, which is not caught below and reaches the caller.
			IData inputDocument = getInputs(documentTypeName, eventType, endPointUris, (IData) eventData);
			invoke(inputDocument);
			SystemLog2.logInfo(2, 2021, eventType);
		} catch (ServiceException serviceException) {
			SystemLog2.logError(2, 2020);
			SystemLog2.logError(serviceException.getLocalizedMessage());
		}
	}

	private static IData getInputs(String documentTypeName, String eventType, String[] endPointUris,
			IData eventData) throws Exception {
		IData out = IDataFactory.create();
		IDataCursor idc = out.getCursor();
		idc.insertAfter("documentTypeName", documentTypeName);
		idc.insertAfter("event", getEvent(eventType, eventData));
		idc.destroy();
		return out;
	}

	private static IData getEventHeader(String eventType) {
		IData out = IDataFactory.create();
		IDataCursor idc = out.getCursor();
		// The kind is always "Event"; the type is the qualified string from EventTypes.
		idc.insertAfter("evt:Kind", "Event");
		idc.insertAfter("evt:Type", eventType);
		idc.destroy();
		return out;
	}

	private static IData getEvent(String eventType, IData eventData) throws Exception {
		IData out = IDataFactory.create();
		IDataCursor idc = out.getCursor();
		idc.insertAfter("evt:Header", getEventHeader(eventType));
		idc.insertAfter("evt:Body", eventData);
		idc.destroy();
		return out;
	}

	private static void invoke(IData inputDocument) throws Exception {
		Service.doInvoke(NSName.create("pub.event.routing:send"), inputDocument);
	}
}
