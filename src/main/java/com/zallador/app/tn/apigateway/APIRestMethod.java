/*
 * Models one REST operation: its name, type, description, enabled flag, an optional body request,
 * non-body parameters and responses by status code. getIData and setIData convert it to and from
 * IData, nesting the request, parameters and responses through their own IDataCodable methods.
 * extractRestMethodFromResponse fills it from an operation definition. It reads the consumes and
 * produces content types first, so the body request and each response can expand their "schema"
 * payloads into one payload per content type. The two content type lists are not among the keys
 * getIData writes.
 */
package com.zallador.app.tn.apigateway;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.Strings;
import com.wm.util.coder.IDataCodable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class APIRestMethod implements IDataCodable {

	private String name;
	private String type;
	private String description;
	/**
	 * Holds the single body parameter; stays null when the operation has none.
	 */
	private APIResourceRequest request;
	private List<APIRequestParameter> parameters;
	private List<APIResourceResponse> responses;
	private boolean isEnabled;
	/**
	 * Only appended to by extractRestMethodFromResponse, so extracting twice into one object
	 * repeats entries.
	 */
	private List<String> consumesContentTypes;
	private List<String> producesContentTypes;

	public APIRestMethod() {
		super();
		parameters = new ArrayList<APIRequestParameter>();
		responses = new ArrayList<APIResourceResponse>();
		isEnabled = false;
		consumesContentTypes = new ArrayList<String>();
		producesContentTypes = new ArrayList<String>();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public APIResourceRequest getRequest() {
		return request;
	}

	public void setRequest(APIResourceRequest request) {
		this.request = request;
	}

	/**
	 * A null argument clears the request; otherwise a new request is decoded from the IData,
	 * replacing any previous one.
	 */
	public void setRequest(IData request) {
		this.request = null;
		if (null == request)
			return;
		this.request = new APIResourceRequest();
		this.request.setIData(request);
	}

	public List<APIRequestParameter> getParameters() {
		return Collections.unmodifiableList(parameters);
	}

	public void setParameters(List<APIRequestParameter> parameters) {
		clearParameters();
		if (null == parameters)
			return;

		this.parameters.addAll(parameters);
	}

	public void addParameter(APIRequestParameter parameter) {
		parameters.add(parameter);
	}

	public void clearParameters() {
		parameters.clear();
	}

	private IData[] getParameterData() {
		int len = (null == parameters ? 0 : parameters.size());
		if (len == 0)
			return new IData[0];

		IData[] data = new IData[parameters.size()];
		for (int i = 0; i < len; i++) {
			APIRequestParameter parameter = parameters.get(i);
			data[i] = parameter.getIData();
		}
		return data;
	}

	/**
	 * Rebuilds the list in array order; each element must be an IData, and a null array leaves the
	 * list empty.
	 */
	private void setParameterData(Object[] parameters) {
		clearParameters();
		if (null == parameters)
			return;

		for (Object parameter : parameters) {
			APIRequestParameter apiParameter = new APIRequestParameter();
			apiParameter.setIData((IData) parameter);
			addParameter(apiParameter);
		}

	}

	public List<APIResourceResponse> getResponses() {
		return Collections.unmodifiableList(responses);
	}

	public void setResponses(List<APIResourceResponse> responses) {
		clearResponses();
		if (null == responses)
			return;

		this.responses.addAll(responses);
	}

	public void addResponse(APIResourceResponse response) {
		responses.add(response);
	}

	public void clearResponses() {
		responses.clear();
	}

	private IData[] getResponseData() {
		int len = (null == responses ? 0 : responses.size());
		if (len == 0)
			return new IData[0];

		IData[] data = new IData[responses.size()];
		for (int i = 0; i < len; i++) {
			APIResourceResponse response = responses.get(i);
			data[i] = response.getIData();
		}
		return data;
	}

	/**
	 * Decodes each element, which must be an IData, into a new response in array order.
	 */
	private void setResponseData(Object[] responses) {
		clearResponses();
		if (null == responses)
			return;

		for (Object response : responses) {
			APIResourceResponse apiResponse = new APIResourceResponse();
			apiResponse.setIData((IData) response);
			addResponse(apiResponse);
		}
	}

	@Override
	public void setIData(IData idata) {
		IDataCursor cursor = idata.getCursor();
		if (cursor.first("name"))
			setName((String) cursor.getValue());
		if (cursor.first("type"))
			setType((String) cursor.getValue());
		if (cursor.first("description"))
			setDescription((String) cursor.getValue());
		if (cursor.first("request"))
			setRequest((IData) cursor.getValue());
		if (cursor.first("parameters"))
			setParameterData((Object[]) cursor.getValue());
		if (cursor.first("responses"))
			setResponseData((Object[]) cursor.getValue());
		// The value is unboxed, so it must be a non-null Boolean or this throws.
		if (cursor.first("isEnabled"))
			setEnabled((Boolean) cursor.getValue());
		cursor.destroy();
	}

	@Override
	public IData getIData() {
		// Name, type, description and request are written only when set; parameters and responses
		// are always written, as zero-length arrays when empty, and isEnabled always as a boolean.
		IData idata = IDataFactory.create();
		if (null != name)
			ValuesEmulator.put(idata, "name", name);
		if (null != type)
			ValuesEmulator.put(idata, "type", type);
		if (null != description)
			ValuesEmulator.put(idata, "description", description);
		if (null != request)
			ValuesEmulator.put(idata, "request", request.getIData());
		if (null != parameters)
			ValuesEmulator.put(idata, "parameters", getParameterData());
		if (null != responses)
			ValuesEmulator.put(idata, "responses", getResponseData());
		ValuesEmulator.put(idata, "isEnabled", isEnabled);
		return idata;
	}

	public void extractRestMethodFromResponse(IData responseData) {
		if (null == responseData)
			return;

		IDataCursor cursor = responseData.getCursor();
		// operationId maps to name; summary sets the description and a non-empty description then
		// overrides it. For example, summary "List items" with description "" keeps "List items".
		if (cursor.first("operationId"))
			setName((String) cursor.getValue());
		if (cursor.first("summary"))
			setDescription((String) cursor.getValue());
		if (cursor.first("description")) {
			String desc = (String) cursor.getValue();
			if (!Strings.isEmpty(desc))
				setDescription(desc);
		}

		if (cursor.first("enabled"))
			setEnabled((Boolean) cursor.getValue());

		// Both content type lists must be read before parameters and responses, because
		// populateParameters and the response loop pass them on for schema expansion. Keys are
		// looked up by name, so the order in this code matters, not the order in the data. Each
		// element must be a String.
		if (cursor.first("consumes")) {
			Object[] consumes = (Object[]) cursor.getValue();
			if (null != consumes) {
				for (Object consume : consumes)
					consumesContentTypes.add((String) consume);
			}
		}
		if (cursor.first("produces")) {
			Object[] produces = (Object[]) cursor.getValue();
			if (null != produces) {
				for (Object produce : produces)
					producesContentTypes.add((String) produce);
			}
		}
		if (cursor.first("parameters")) {
			Object[] params = (Object[]) cursor.getValue();
			populateParameters(params);
		}
		// Each entry key is a status code such as "200" and its value the response definition;
		// each response expands its "schema" payloads with producesContentTypes before it is
		// added.
		if (cursor.first("responses")) {
			IData responsesData = (IData) cursor.getValue();
			IDataCursor resCursor = responsesData.getCursor();
			while (resCursor.next()) {
				APIResourceResponse response = new APIResourceResponse();
				response.setStatusCode(resCursor.getKey());
				response.extractResourceResponseFromResponse((IData) resCursor.getValue());
				response.populatePayloadSchemaContentTypes(producesContentTypes);
				addResponse(response);
			}
			resCursor.destroy();

		}

		cursor.destroy();
	}

	/**
	 * Each element must be an IData. A parameter whose in value is "body", ignoring case, becomes
	 * the request, replacing any earlier body parameter, and its schema payloads are expanded with
	 * consumesContentTypes. Any other in value becomes a parameter with that inType. An element
	 * without an in key is skipped.
	 */
	private void populateParameters(Object[] parameters) {
		if (null != parameters) {
			for (Object parameter : parameters) {
				IDataCursor paramCursor = ((IData) parameter).getCursor();
				if (paramCursor.first("in")) {
					String inType = (String) paramCursor.getValue();
					if ("body".equalsIgnoreCase(inType)) {
						request = new APIResourceRequest();
						request.setInType(inType);
						request.extractResourceRequestFromResponse((IData) parameter);
						request.populatePayloadSchemaContentTypes(consumesContentTypes);
					} else {
						APIRequestParameter reqParameter = new APIRequestParameter();
						reqParameter.setInType(inType);
						reqParameter.extractRequestParameterFromResponse((IData) parameter);
						addParameter(reqParameter);
					}

				}
				paramCursor.destroy();
			}
		}
	}

}
