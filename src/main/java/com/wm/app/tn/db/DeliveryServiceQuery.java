package com.wm.app.tn.db;

/**
 * A query for registered delivery services.
 */
public class DeliveryServiceQuery extends Query {
	/** the result columns, in the order of the "deliver.svc.query" select */
	public static final String[] VISIBLE_COLS = {"ServiceName", "B2BInterface", "B2BService", "ScheduledDelivery",
			"RemoteLocation", "RemoteUser"};

	@Override
	public String toSql() {
		return SimpleDocQuery.sql("deliver.svc.query") + " ORDER BY ServiceName";
	}

	/** the DELETE statement for the services this query selects */
	public String toDeletingSql() {
		return SimpleDocQuery.sql("deliver.svc.delete.query");
	}
}
