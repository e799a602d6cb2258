/*
 * Base class for per-database traits. isReadOnly reads only the tn.db.readonly system property,
 * true for "true" in any case, without querying the database.
 */
package com.wm.app.tn.db.dbspecifics;

public abstract class AbstractDBCharacteristics implements IDbCharacteristics{
	private static final String PROP_DBREADONLY = "tn.db.readonly";

	public boolean isReadOnly() {
		String readonly = System.getProperty(PROP_DBREADONLY);
		if (readonly != null) {
			return "true".equalsIgnoreCase(readonly);
		}
		return false;
	}

	public abstract boolean isReadOnlyDB() throws Exception;
}
