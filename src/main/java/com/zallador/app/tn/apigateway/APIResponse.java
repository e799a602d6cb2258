/*
 * Holds lists of API documents, applications and invocation records, a total count and optional
 * error details. setIData decodes the IData arrays under api, application and transaction into
 * typed objects, and getIData encodes them back. The count is summed over an array of IData
 * records. List getters return read-only views, so mutation goes through the set, add and clear
 * methods.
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

public class APIResponse implements IDataCodable {

	private List<APIDocument> apis;
	private List<APIApplication> applications;
	private List<APIInvocation> transactions;
	private long count;
	private String errorDetails;

	public APIResponse() {
		apis = new ArrayList<APIDocument>();
		applications = new ArrayList<APIApplication>();
		transactions = new ArrayList<APIInvocation>();
		count = 0;
	}

	public List<APIDocument> getAPIList() {
		return Collections.unmodifiableList(apis);
	}

	/**
	 * A null argument clears the list instead of failing; otherwise the elements are copied in, so
	 * the caller's list is not kept and later changes to it have no effect here.
	 */
	public void setAPIList(List<APIDocument> apis) {
		if (null == apis) {
			clearAPIs();
			return;
		}
		clearAPIs();
		this.apis.addAll(apis);
	}

	public void addAPI(APIDocument api) {
		apis.add(api);
	}

	public void clearAPIs() {
		apis.clear();
	}

	public String getErrorDetails() {
		return errorDetails;
	}

	public void setErrorDetails(String errorDetails) {
		this.errorDetails = errorDetails;
	}

	/**
	 * Encodes documents in list order; an empty list gives a zero-length array rather than null.
	 */
	private IData[] getAPIs() {
		int len = (null == apis ? 0 : apis.size());
		if (len == 0) {
			return new IData[0];
		}
		IData[] data = new IData[apis.size()];
		for (int i = 0; i < len; i++) {
			APIDocument api = apis.get(i);
			data[i] = api.getIData();
		}
		return data;
	}

	/**
	 * Rebuilds the list from the array; every element must be an IData or the cast throws
	 * ClassCastException.
	 */
	private void setAPIs(Object[] apis) {
		this.apis.clear();
		if (null == apis)
			return;

		for (Object api : apis) {
			APIDocument apiDoc = new APIDocument();
			apiDoc.setIData((IData) api);
			addAPI(apiDoc);
		}
	}

	public List<APIApplication> getApplicationList() {
		return Collections.unmodifiableList(applications);
	}

	public void setApplicationList(List<APIApplication> applications) {
		if (null == applications) {
			clearApplications();
			return;
		}

		clearApplications();
		this.applications.addAll(applications);
	}

	public void addApplication(APIApplication application) {
		applications.add(application);
	}

	public void clearApplications() {
		applications.clear();
	}

	private IData[] getApplications() {
		int len = null == applications ? 0 : applications.size();
		if (len == 0) {
			return new IData[0];
		}
		IData[] data = new IData[applications.size()];
		for (int i = 0; i < len; i++) {
			APIApplication application = applications.get(i);
			data[i] = application.getIData();
		}
		return data;
	}

	/**
	 * Same decoding rule as setAPIs: a null array empties the list and each element must be an
	 * IData.
	 */
	private void setApplications(Object[] applications) {
		this.applications.clear();
		if (null == applications)
			return;

		for (Object application : applications) {
			APIApplication apiApp = new APIApplication();
			apiApp.setIData((IData) application);
			addApplication(apiApp);
		}
	}

	public List<APIInvocation> getTransactionList() {
		return Collections.unmodifiableList(transactions);
	}

	public void setTransactionList(List<APIInvocation> transactions) {
		if (null == transactions) {
			clearTransactions();
			return;
		}

		clearTransactions();
		this.transactions.addAll(transactions);
	}

	public void addTransaction(APIInvocation transaction) {
		transactions.add(transaction);
	}

	public void clearTransactions() {
		transactions.clear();
	}

	private IData[] getTransactions() {
		int len = null == transactions ? 0 : transactions.size();
		if (len == 0) {
			return new IData[0];
		}
		IData[] data = new IData[transactions.size()];
		for (int i = 0; i < len; i++) {
			APIInvocation transaction = transactions.get(i);
			data[i] = transaction.getIData();
		}
		return data;
	}

	/**
	 * Same decoding rule as setAPIs, producing invocation records in array order.
	 */
	private void setTransactions(Object[] transactions) {
		this.transactions.clear();
		if (null == transactions)
			return;

		for (Object transaction : transactions) {
			APIInvocation apiTransaction = new APIInvocation();
			apiTransaction.setIData((IData) transaction);
			addTransaction(apiTransaction);
		}
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	/**
	 * Resets the total to 0, then, when obj is an array, adds the count of each IData element that
	 * has one; a non-array value leaves 0. The cast to long needs each count to be a Long, so an
	 * Integer throws ClassCastException. For example, [{count: 3}, {}, {count: 4}] gives 7. The
	 * call setCount(0) resolves to the long overload, so it does not recurse.
	 */
	private void setCount(Object obj) {
		setCount(0);
		if (null == obj)
			return;
		if (!obj.getClass().isArray())
			return;
		for (Object cnt : (Object[]) obj) {
			IData idata = (IData) cnt;
			IDataCursor cursor = idata.getCursor();
			if (cursor.first("count")) {
				count += (long) cursor.getValue();
			}
		}
	}

	@Override
	public IData getIData() {
		// Only the three lists and errorDetails are written; a list key is omitted when its list
		// is empty and errorDetails when null, so readers must treat a missing key as empty.
		IData idata = IDataFactory.create();
		if (!apis.isEmpty())
			ValuesEmulator.put(idata, "api", getAPIs());
		if (!applications.isEmpty())
			ValuesEmulator.put(idata, "application", getApplications());
		if (!transactions.isEmpty())
			ValuesEmulator.put(idata, "transaction", getTransactions());
		if (null != errorDetails)
			ValuesEmulator.put(idata, "errorDetails", errorDetails);
		return idata;
	}

	@Override
	public void setIData(IData data) {
		// Keys that are absent keep current values; each list value must be an Object array of
		// IData.
		IDataCursor cursor = data.getCursor();
		if (cursor.first("api"))
			setAPIs((Object[]) cursor.getValue());
		if (cursor.first("application"))
			setApplications((Object[]) cursor.getValue());
		if (cursor.first("transaction"))
			setTransactions((Object[]) cursor.getValue());
		if (cursor.first("errorDetails"))
			setErrorDetails((String) cursor.getValue());
		// The value is typed Object here, so this call reaches the private summing overload rather
		// than setCount(long).
		if (cursor.first("count"))
			setCount(cursor.getValue());
		cursor.destroy();
	}
}
