/*
 * Contract for database-specific traits: a read-only flag and a Datastore type code.
 */
package com.wm.app.tn.db.dbspecifics;

public interface IDbCharacteristics {	
	public boolean isReadOnly() throws Exception;
	
	int getType();
}
