/*
 * Eagerly created Sybase singleton that reports the Sybase type code. Its live read-only check
 * always throws UnsupportedOperationException, so callers must rely on the property-based
 * isReadOnly.
 */
package com.wm.app.tn.db.dbspecifics;

import com.wm.app.tn.db.Datastore;

public class SybaseCharacteristics extends AbstractDBCharacteristics {
	private static SybaseCharacteristics instance = new SybaseCharacteristics();

	private SybaseCharacteristics()
	{
		
	}
	
	public synchronized static SybaseCharacteristics getInstance()
	{
		return instance;
	}
	
	@Override
	public boolean isReadOnlyDB() throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getType() {
		return Datastore.DBTYPE_SYBASE;
	}

}
