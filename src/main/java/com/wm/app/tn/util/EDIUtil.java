package com.wm.app.tn.util;

import com.wm.app.b2b.server.Service;
import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

/**
 * Access to the EDI module's document schemas.
 */
public class EDIUtil {

	/** The EDI module's service that finds (and with createIfNotFound=true creates) the schema of an EDI transaction. */
	public static final String SCHEMA_SERVICE_IFC = "wm.b2b.edi.util";
	public static final String SCHEMA_SERVICE = "getEDISchema";

	/**
	 * Makes the EDI module load (or create) the schema of the EDI document type
	 * named by the input's standard, version and transaction; returns the
	 * module's output, or null when the input names none or the module fails
	 * (which is logged).
	 */
	public static IData getEDISchema(IData input) {
		if (input == null)
			return null;
		String standard = ValuesEmulator.getString(input, "standard");
		String version = ValuesEmulator.getString(input, "version");
		String transaction = ValuesEmulator.getString(input, "transaction");
		if (standard == null || version == null || transaction == null)
			return null;
		try {
			return Service.doInvoke(SCHEMA_SERVICE_IFC, SCHEMA_SERVICE, input);
		} catch (Exception e) {
			SystemLog2.logError(1, 9013, standard, version, transaction);
			SystemLog2.log(8, e);
			return null;
		}
	}
}
