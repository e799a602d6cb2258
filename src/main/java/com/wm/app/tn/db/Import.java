package com.wm.app.tn.db;

import com.wm.data.IData;

/** The importer of init.xml (Datastore.checkAndLoadInitXML): com.wm.app.tn.data.Import, written to the database. */
public class Import {

	public static IData installData(IData data, boolean dbop, boolean force, String ruleImportOptions, boolean print) throws Exception {
		return com.wm.app.tn.data.Import.installData(data, dbop, force, ruleImportOptions, print, false, null);
	}
}
