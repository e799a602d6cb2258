/*
 * Models one SOAP API operation as a name, a description and an ordered list of
 * APIOperationBinding objects, and converts it to and from IData. getIData writes the form that
 * setIData reads back. extractOperationfromResponse reads an entry of an API Gateway response
 * instead. Both read paths take the same three keys and differ only in how each binding entry is
 * parsed. Both replace the bindings only when the "bindings" key is present.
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
 * Model object represents an operation of a SOAP API with its bindings
 */
public class APIOperation implements IDataCodable {

	private String name;
	private String description;
	/**
	 * Created empty by the constructor and never reassigned, so it is never null; getIData encodes
	 * the bindings in insertion order.
	 */
	private List<APIOperationBinding> bindings;

	public APIOperation() {
		bindings = new ArrayList<APIOperationBinding>();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void addBinding(APIOperationBinding binding) {
		bindings.add(binding);
	}

	public void clearBindings() {
		bindings.clear();
	}

	/**
	 * Yields one IData per binding in list order; an empty list gives a zero-length array, so the
	 * "bindings" key is always written by getIData.
	 */
	private IData[] getBindingData() {
		IData[] data = new IData[bindings.size()];
		for (int i = 0; i < data.length; i++)
			data[i] = bindings.get(i).getIData();
		return data;
	}

	/**
	 * Clears first, so a null array leaves the operation with no bindings rather than the old
	 * ones; fromResponse picks the binding's response parser over its own setIData, and an element
	 * that is not an IData throws ClassCastException.
	 */
	private void setBindingData(Object[] bindings, boolean fromResponse) {
		clearBindings();
		if (null == bindings)
			return;

		for (Object binding : bindings) {
			APIOperationBinding apiBinding = new APIOperationBinding();
			if (fromResponse)
				apiBinding.extractOperationBindingFromResponse((IData) binding);
			else
				apiBinding.setIData((IData) binding);
			addBinding(apiBinding);
		}
	}

	@Override
	public void setIData(IData idata) {
		// Absent keys leave the current values in place, so if "bindings" is missing the existing
		// bindings are kept rather than cleared.
		IDataCursor cursor = idata.getCursor();
		if (cursor.first("name"))
			setName((String) cursor.getValue());
		if (cursor.first("description"))
			setDescription((String) cursor.getValue());
		if (cursor.first("bindings"))
			setBindingData((Object[]) cursor.getValue(), false);
		cursor.destroy();
	}

	@Override
	public IData getIData() {
		IData idata = IDataFactory.create();
		// Null fields are left out rather than stored, so a round trip through setIData keeps
		// whatever the target already had for them.
		if (null != name)
			ValuesEmulator.put(idata, "name", name);
		if (null != description)
			ValuesEmulator.put(idata, "description", description);
		ValuesEmulator.put(idata, "bindings", getBindingData());
		return idata;
	}

	/**
	 * This function is a customization of <code>setIData</code> function
	 * specified for API response data structure (an entry of "operationsInfo")
	 */
	public void extractOperationfromResponse(IData responseData) {
		// A null response is ignored here, whereas setIData would dereference it.
		if (null == responseData)
			return;

		IDataCursor cursor = responseData.getCursor();
		if (cursor.first("name"))
			setName((String) cursor.getValue());
		if (cursor.first("description"))
			setDescription((String) cursor.getValue());
		// true makes each binding use extractOperationBindingFromResponse.
		if (cursor.first("bindings"))
			setBindingData((Object[]) cursor.getValue(), true);
		cursor.destroy();
	}
}
