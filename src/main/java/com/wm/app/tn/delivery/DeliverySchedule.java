package com.wm.app.tn.delivery;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;

/**
 * When the documents of a queue (or of a scheduled archival) are delivered,
 * and by which registered delivery service. The schedule is held as the
 * Integration Server scheduler takes it: "type" ("once", "repeat" or
 * "complex"), "startDate"/"endDate" (YYYY/MM/DD), "startTime"/"endTime"
 * (hh:mm:ss), "interval" (minutes, for repeat), "doNotOverlap", and for complex
 * schedules "minutes", "hours", "daysOfMonth", "daysOfWeek" and "months"
 * (String arrays); "service" names the delivery service.
 */
public class DeliverySchedule implements IDataCodable, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TYPE_ONCE = "once";
	public static final String TYPE_REPEAT = "repeat";
	public static final String TYPE_COMPLEX = "complex";

	private IData data = IDataFactory.create();

	public IData getIData() {
		return data;
	}

	public void setIData(IData data) {
		this.data = data == null ? IDataFactory.create() : data;
	}

	/** The name of the delivery service that delivers on this schedule. */
	public String getService() { return ValuesEmulator.getString(data, "service"); }
	public String getType() { return ValuesEmulator.getString(data, "type"); }
	public String getStartDate() { return ValuesEmulator.getString(data, "startDate"); }
	public String getStartTime() { return ValuesEmulator.getString(data, "startTime"); }
	public String getEndDate() { return ValuesEmulator.getString(data, "endDate"); }
	public String getEndTime() { return ValuesEmulator.getString(data, "endTime"); }
	public String getInterval() { return ValuesEmulator.getString(data, "interval"); }

	/** The entries of the schedule, "key=value" separated by ", ". */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		IDataCursor c = data.getCursor();
		while (c.next()) {
			Object v = c.getValue();
			if (v instanceof Object[])
				v = java.util.Arrays.toString((Object[]) v);
			sb.append(sb.length() > 0 ? ", " : "").append(c.getKey()).append('=').append(v);
		}
		c.destroy();
		return sb.toString();
	}
}
