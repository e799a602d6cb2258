/*
 * Converts an OData type between this object and its stored IData form, and also reads the
 * gateway's response form. The response form differs in two ways: its parameters are in the REST
 * layout, and its returnType is a nested document holding "type". Both readers pass each parameter
 * entry to APIRequestParameter through setParameterData. getIData always writes both parameter
 * arrays, empty when there are none, while name and returnType appear only when set.
 */
package com.zallador.app.tn.apigateway;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

import java.util.ArrayList;
import java.util.List;

/**
 * Model object represents an OData type of API: an entity type (with its
 * properties and navigation properties), an action or a function (with its
 * parameters and return type)
 */
public class APIODataType implements IDataCodable {

	private String name;
	private String returnType;
	/**
	 * Never null: the constructor creates both lists empty and setParameterData refills them in
	 * place, so getIData can always size an array from them.
	 */
	private List<APIRequestParameter> parameters;
	private List<APIRequestParameter> navigationProperties;

	public APIODataType() {
		parameters = new ArrayList<APIRequestParameter>();
		navigationProperties = new ArrayList<APIRequestParameter>();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	/**
	 * Builds one IData per parameter in list order; an empty list gives an empty array, not null.
	 */
	private static IData[] getParameterData(List<APIRequestParameter> list) {
		IData[] data = new IData[list.size()];
		for (int i = 0; i < data.length; i++)
			data[i] = list.get(i).getIData();
		return data;
	}

	private static void setParameterData(List<APIRequestParameter> list, Object[] parameters, boolean fromResponse) {
		// The list is cleared before the null check, so a key present with a null value empties
		// the list; an absent key skips this call and leaves the list as it was.
		list.clear();
		if (null == parameters)
			return;

		for (Object parameter : parameters) {
			APIRequestParameter apiParameter = new APIRequestParameter();
			// True reads each entry in the gateway response layout, false in the layout that
			// setIData of APIRequestParameter expects.
			if (fromResponse)
				apiParameter.extractRequestParameterFromResponse((IData) parameter);
			else
				apiParameter.setIData((IData) parameter);
			list.add(apiParameter);
		}
	}

	@Override
	public void setIData(IData idata) {
		IDataCursor cursor = idata.getCursor();
		if (cursor.first("name"))
			setName((String) cursor.getValue());
		if (cursor.first("returnType"))
			setReturnType((String) cursor.getValue());
		if (cursor.first("parameters"))
			setParameterData(parameters, (Object[]) cursor.getValue(), false);
		if (cursor.first("navigationProperties"))
			setParameterData(navigationProperties, (Object[]) cursor.getValue(), false);
		cursor.destroy();
	}

	@Override
	public IData getIData() {
		IData idata = IDataFactory.create();
		if (null != name)
			ValuesEmulator.put(idata, "name", name);
		if (null != returnType)
			ValuesEmulator.put(idata, "returnType", returnType);
		ValuesEmulator.put(idata, "parameters", getParameterData(parameters));
		ValuesEmulator.put(idata, "navigationProperties", getParameterData(navigationProperties));
		return idata;
	}

	/**
	 * This function is a customization of <code>setIData</code> function
	 * specified for API response data structure: "parameters" and
	 * "navigationProperties" are lists of parameters read as the REST ones,
	 * "returnType" a document whose "type" names the returned type
	 */
	public void extractTypeDetailsFromReponse(IData responseData) {
		if (null == responseData)
			return;

		IDataCursor cursor = responseData.getCursor();
		if (cursor.first("name"))
			setName((String) cursor.getValue());
		if (cursor.first("parameters"))
			setParameterData(parameters, (Object[]) cursor.getValue(), true);
		if (cursor.first("navigationProperties"))
			setParameterData(navigationProperties, (Object[]) cursor.getValue(), true);
		if (cursor.first("returnType")) {
			// Here returnType is a nested document, not a string; when it lacks "type", the
			// current return type is kept.
			IData returnTypeData = (IData) cursor.getValue();
			IDataCursor typeCursor = returnTypeData.getCursor();
			if (typeCursor.first("type"))
				setReturnType((String) typeCursor.getValue());
			typeCursor.destroy();
		}
		cursor.destroy();
	}
}
