package com.wm.app.tn.db;

/**
 * A query for registered delivery services by name and by scheduled (batch)
 * or immediate delivery. Unset criteria match every service; the same
 * criteria select the services to delete.
 */
public class DeliveryServiceQuery extends Query {
	/** the result columns, in the order of the "deliver.svc.query" select */
	public static final String[] VISIBLE_COLS = {"ServiceName", "B2BInterface", "B2BService", "ScheduledDelivery",
			"RemoteLocation", "RemoteUser"};

	private String serviceName;
	private Boolean scheduled;

	public void setServiceName(String name) { serviceName = name; }
	/** only scheduled (true) or only immediate (false) services */
	public void setScheduledDelivery(boolean b) { scheduled = Boolean.valueOf(b); }

	private String where() {
		StringBuffer w = new StringBuffer();
		SimpleDocQuery.eq(w, "ServiceName", serviceName);
		if (scheduled != null)
			SimpleDocQuery.and(w).append("ScheduledDelivery = ").append(scheduled.booleanValue() ? 1 : 0);
		return w.length() > 0 ? " WHERE " + w : "";
	}

	@Override
	public String toSql() {
		return SimpleDocQuery.sql("deliver.svc.query") + where() + " ORDER BY ServiceName";
	}

	/** the DELETE statement for the services this query selects */
	public String toDeletingSql() {
		return SimpleDocQuery.sql("deliver.svc.delete.query") + where();
	}
}
