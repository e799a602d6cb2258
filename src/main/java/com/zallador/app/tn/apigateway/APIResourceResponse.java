/*
 * Models one response of an API operation, keyed by a status code, with a description, a list of
 * payloads and a list of header parameters. getIData and setIData convert it to and from IData,
 * nesting each payload and header as its own IData. extractResourceResponseFromResponse instead
 * fills it from a response-definition structure. populatePayloadSchemaContentTypes can then expand
 * "schema" payloads into one payload per produced content type. The list getters return read-only
 * views, so changes go through the set, add and clear methods.
 */
package com.zallador.app.tn.apigateway;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class APIResourceResponse implements IDataCodable {

	private String statusCode;
	private String description;
	private List<APIPayload> payloads;
	private List<APIRequestParameter> headers;

	public APIResourceResponse() {
		super();
		payloads = new ArrayList<APIPayload>();
		headers = new ArrayList<APIRequestParameter>();
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<APIPayload> getPayloads() {
		return Collections.unmodifiableList(payloads);
	}

	/**
	 * Copies the elements into the existing list rather than keeping the caller's list, and a null
	 * argument leaves it empty. Because the list is cleared first, passing the view from
	 * getPayloads would end with an empty list, so callers pass a separate list, as
	 * populatePayloadSchemaContentTypes does.
	 */
	public void setPayloads(List<APIPayload> payloads) {
		clearPayloads();
		if (null == payloads)
			return;

		this.payloads.addAll(payloads);
	}

	public void addPayload(APIPayload payload) {
		payloads.add(payload);
	}

	public void clearPayloads() {
		payloads.clear();
	}

	/**
	 * Encodes payloads in list order; an empty list yields a zero-length array, so the value
	 * getIData writes is never null.
	 */
	private IData[] getPayloadData() {
		int len = (null == payloads ? 0 : payloads.size());
		if (len == 0)
			return new IData[0];

		IData[] data = new IData[payloads.size()];
		for (int i = 0; i < len; i++) {
			APIPayload payload = payloads.get(i);
			data[i] = payload.getIData();
		}
		return data;
	}

	/**
	 * Each element must be an IData, or the cast throws ClassCastException; a null array leaves
	 * the list empty.
	 */
	private void setPayloadData(Object[] payloads) {
		clearPayloads();
		if (null == payloads)
			return;

		for (Object payload : payloads) {
			APIPayload apiPayload = new APIPayload();
			apiPayload.setIData((IData) payload);
			addPayload(apiPayload);
		}

	}

	public List<APIRequestParameter> getHeaders() {
		return Collections.unmodifiableList(headers);
	}

	public void setHeaders(List<APIRequestParameter> headers) {
		clearHeaders();
		if (null == headers)
			return;

		this.headers.addAll(headers);
	}

	public void addHeader(APIRequestParameter header) {
		headers.add(header);
	}

	public void clearHeaders() {
		headers.clear();
	}

	private IData[] getHeaderData() {
		int len = (null == headers ? 0 : headers.size());
		if (len == 0)
			return new IData[0];

		IData[] data = new IData[headers.size()];
		for (int i = 0; i < len; i++) {
			APIRequestParameter header = headers.get(i);
			data[i] = header.getIData();
		}
		return data;
	}

	private void setHeaderData(Object[] headers) {
		clearHeaders();
		if (null == headers)
			return;

		for (Object header : headers) {
			APIRequestParameter apiHeader = new APIRequestParameter();
			apiHeader.setIData((IData) header);
			addHeader(apiHeader);
		}

	}

	@Override
	public void setIData(IData idata) {
		// Only keys that are present are applied, so absent keys keep their current values.
		IDataCursor cursor = idata.getCursor();
		if (cursor.first("statusCode"))
			setStatusCode((String) cursor.getValue());
		if (cursor.first("description"))
			setDescription((String) cursor.getValue());
		if (cursor.first("payloads"))
			setPayloadData((Object[]) cursor.getValue());
		if (cursor.first("headers"))
			setHeaderData((Object[]) cursor.getValue());

		cursor.destroy();
	}

	@Override
	public IData getIData() {
		// Status code and description are written only when set; payloads and headers are always
		// written, as zero-length arrays when empty.
		IData idata = IDataFactory.create();
		if (null != statusCode)
			ValuesEmulator.put(idata, "statusCode", statusCode);
		if (null != description)
			ValuesEmulator.put(idata, "description", description);
		if (null != payloads)
			ValuesEmulator.put(idata, "payloads", getPayloadData());
		if (null != headers)
			ValuesEmulator.put(idata, "headers", getHeaderData());
		return idata;
	}

	public void extractResourceResponseFromResponse(IData responseData) {
		if (null == responseData)
			return;
		IDataCursor cursor = responseData.getCursor();
		if (cursor.first("description"))
			setDescription((String) cursor.getValue());

		// Each entry of the schema map becomes a payload whose content type is the entry's key,
		// and the example under the same key in examples, if any, becomes its sample. For example,
		// schema {application/json: ...} with examples {application/json: "{}"} gives one
		// application/json payload with sample "{}".
		if (cursor.first("schema")) {
			IData schema = (IData) cursor.getValue();
			IDataCursor schemaCursor = schema.getCursor();
			while (schemaCursor.next()) {
				APIPayload payload = new APIPayload();
				payload.setContentType(schemaCursor.getKey());
				payload.extractPayloadsFromResponse((IData) schemaCursor.getValue());
				if (cursor.first("examples")) {
					IData examples = (IData) cursor.getValue();
					IDataCursor examplesCursor = examples.getCursor();
					if (examplesCursor.first(schemaCursor.getKey()))
						payload.setSample((String) examplesCursor.getValue());
				}
				addPayload(payload);
			}
		} else if (cursor.first("examples")) {

			// Without a schema, each examples entry becomes a payload carrying only a content type
			// and a sample.
			IData examples = (IData) cursor.getValue();
			IDataCursor examplesCursor = examples.getCursor();
			while (examplesCursor.next()) {
				APIPayload payload = new APIPayload();
				payload.setContentType(examplesCursor.getKey());
				payload.setSample((String) examplesCursor.getValue());
				addPayload(payload);
			}
		}

		// Each header is keyed by its name and becomes a parameter with inType "header"; its value
		// supplies the remaining fields.
		if (cursor.first("headers")) {
			IData header = (IData) cursor.getValue();
			IDataCursor headerCursor = header.getCursor();
			while (headerCursor.next()) {
				APIRequestParameter respHeader = new APIRequestParameter();
				respHeader.setName(headerCursor.getKey());
				respHeader.setInType("header");
				respHeader.extractRequestParameterFromResponse((IData) headerCursor.getValue());
				addHeader(respHeader);
			}
		}

		cursor.destroy();

	}

	/**
	 * Replaces each payload whose content type is "schema", ignoring case, with one copy per
	 * produced content type, copied through an IData round trip; other payloads keep their
	 * relative order. For example, [schema, text/plain] with types [application/json,
	 * application/xml] becomes [application/json, application/xml, text/plain]. A null or empty
	 * type list leaves payloads untouched.
	 */
	public void populatePayloadSchemaContentTypes(List<String> producesContentTypes) {
		if ((null == producesContentTypes) || (producesContentTypes.isEmpty()))
			return;

		List<APIPayload> newPayloads = new ArrayList<APIPayload>();
		for (APIPayload payload : getPayloads()) {
			if ("schema".equalsIgnoreCase(payload.getContentType())) {
				for (String producesContentType : producesContentTypes) {
					APIPayload newPayload = new APIPayload();
					newPayload.setIData(payload.getIData());
					newPayload.setContentType(producesContentType);
					newPayloads.add(newPayload);
				}
			} else {
				newPayloads.add(payload);
			}

		}
		setPayloads(newPayloads);
	}

}
