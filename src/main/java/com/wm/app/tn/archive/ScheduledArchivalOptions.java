package com.wm.app.tn.archive;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;

/**
 * The custom options of a scheduled archival service: which tables an
 * archive or delete run covers, as ArchiveOperations reads them ("BizDoc",
 * "BizDocContent", "BizDocAttribute", "BizDocArrayAttribute",
 * "BizDocRelationship", "DeliveryJob", "ActivityLog", "BizDocUniqueKeys",
 * "EDITracking", each "true" or "false").
 */
public class ScheduledArchivalOptions implements IDataCodable, Serializable {

	private static final long serialVersionUID = 1L;

	private IData data = IDataFactory.create();

	public IData getIData() {
		return data;
	}

	public void setIData(IData data) {
		this.data = data == null ? IDataFactory.create() : data;
	}
}
