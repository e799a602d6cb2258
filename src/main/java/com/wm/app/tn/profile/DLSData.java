package com.wm.app.tn.profile;

import com.wm.app.tn.db.DLSOperations;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Access to the data-level security rules of the profile store.
 */
public class DLSData {

	/** The ID and name of every rule. */
	public static Vector<DLSInfo> getAllDLS() throws SQLException {
		return DLSOperations.getRules();
	}
}
