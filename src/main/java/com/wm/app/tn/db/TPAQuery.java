package com.wm.app.tn.db;

/**
 * A query for trading partner agreements.
 */
public class TPAQuery extends Query {
	@Override
	public String toSql() {
		return SimpleDocQuery.sql("tpa.query") + " ORDER BY AgreementID";
	}
}
