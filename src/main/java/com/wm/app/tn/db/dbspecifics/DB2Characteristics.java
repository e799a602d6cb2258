/*
 * Eagerly created singleton that reports the DB2 type code; its live read-only database check
 * always throws UnsupportedOperationException.
 */
package com.wm.app.tn.db.dbspecifics;

import com.wm.app.tn.db.Datastore;

public class DB2Characteristics extends AbstractDBCharacteristics{
	/**
	 * Built at class load, so getInstance returns the same object on every call.
	 */
	private static DB2Characteristics instance = new DB2Characteristics();

	private DB2Characteristics()
	{
		
	}
	
	public synchronized static DB2Characteristics getInstance()
	{
		return instance;
	}
	
	@Override
	public boolean isReadOnlyDB() throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getType() {
		return Datastore.DBTYPE_DB2;
	}
}
