package com.wm.app.tn.route;

import com.webmethods.common.mapi.Event;
import com.wm.app.tn.db.BizDocStore;
import com.wm.app.tn.db.DatastoreException;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocTypeReg;
import com.wm.app.tn.err.SystemLog2;

/**
 * Processing actions that delivery jobs share with processing rules: the
 * business activity monitoring of a processed document.
 */
public class RoutingActions {

	/**
	 * Fetch a stored document (with its attributes) and prepare its monitoring data.
	 *
	 * @return the document, or null if it is not stored
	 */
	public static BizDocEnvelope mapMonitoredAttributes(String docId) throws DatastoreException {
		BizDocEnvelope env = BizDocStore.getDocument(docId, true);
		if (env != null) {
			BizDocTypeReg.mapMonitoredAttributes(null, env);
		}
		return env;
	}

	/** log a monitoring event about to be sent */
	public static void writeEventDetails(Event evt) {
		SystemLog2.log(9, SystemLog2.serverFormat(5, 4159) + evt);
	}
}
