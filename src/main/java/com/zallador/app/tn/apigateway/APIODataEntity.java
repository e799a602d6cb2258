package com.zallador.app.tn.apigateway;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

/**
 * Model object represents an OData container element of API: an entity set or
 * a singleton (with its entity type), an action import (with its action) or a
 * function import (with its function)
 */
public class APIODataEntity implements IDataCodable {

	private String name;
	private String entityType;
	private String actionName;
	private String functionName;

	public void setName(String name) {
		this.name = name;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	@Override
	public void setIData(IData idata) {
		IDataCursor cursor = idata.getCursor();
		if (cursor.first("name"))
			setName((String) cursor.getValue());
		if (cursor.first("entityType"))
			setEntityType((String) cursor.getValue());
		if (cursor.first("actionName"))
			setActionName((String) cursor.getValue());
		if (cursor.first("functionName"))
			setFunctionName((String) cursor.getValue());
		cursor.destroy();
	}

	@Override
	public IData getIData() {
		IData idata = IDataFactory.create();
		if (null != name)
			ValuesEmulator.put(idata, "name", name);
		if (null != entityType)
			ValuesEmulator.put(idata, "entityType", entityType);
		if (null != actionName)
			ValuesEmulator.put(idata, "actionName", actionName);
		if (null != functionName)
			ValuesEmulator.put(idata, "functionName", functionName);
		return idata;
	}

	/**
	 * This function is a customization of <code>setIData</code> function
	 * specified for API response data structure: the element's entity type,
	 * or the action or function an import refers to
	 */
	public void extractEntityDetailsFromReponse(IData responseData) {
		if (null == responseData)
			return;

		IDataCursor cursor = responseData.getCursor();
		if (cursor.first("name"))
			setName((String) cursor.getValue());
		if (cursor.first("entityType"))
			setEntityType((String) cursor.getValue());
		if (cursor.first("action"))
			setActionName((String) cursor.getValue());
		if (cursor.first("function"))
			setFunctionName((String) cursor.getValue());
		cursor.destroy();
	}
}
