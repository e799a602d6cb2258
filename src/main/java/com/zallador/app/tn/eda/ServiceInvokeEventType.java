/*
 * Builds the body of a service-invoke event: the current time plus the document id, service name
 * and invoke type from the first three arguments. It is wrapped under the key "ServiceInvoke".
 */
package com.zallador.app.tn.eda;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.sql.Timestamp;

public final class ServiceInvokeEventType extends AbstractEventFactory{
  
	@Override
	public String getEventType() {
		return EventTypes.ServiceInvokeEventType.getEventType();
	}
	
	@Override
	public Object getEventData(Object... objects) {
		IData serviceInvokeEventObject = IDataFactory.create();
    	IDataCursor serviceInvokeCur = serviceInvokeEventObject.getCursor();
    	IData eventDataObject = IDataFactory.create();
    	IDataCursor cur = eventDataObject.getCursor();
    	cur.insertAfter(EdaConstants.FLD_TIMESTAMP, new Timestamp(System.currentTimeMillis()));
        // At least three arguments are needed, in this order; fewer throws
        // ArrayIndexOutOfBoundsException. Values are stored unencoded.
        cur.insertAfter(EdaConstants.FLD_DOCID, objects[0]);
        cur.insertAfter(EdaConstants.FLD_SERVICENAME, objects[1]);
        cur.insertAfter(EdaConstants.FLD_INVOKETYPE, objects[2]);
        serviceInvokeCur.insertAfter("ServiceInvoke", eventDataObject);
        
		cur.destroy();
		serviceInvokeCur.destroy();
		return serviceInvokeEventObject;
	}

}
