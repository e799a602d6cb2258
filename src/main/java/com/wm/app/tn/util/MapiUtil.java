/*
 * Lazily builds one monitor data collector from a Mapi configured with the mapi.jms.provider.url
 * system property and caches it statically.
 */
package com.wm.app.tn.util;

import com.webmethods.common.mapi.IMonitorDataCollector;
import com.webmethods.optimize.management.Mapi;

public class MapiUtil {

    static private IMonitorDataCollector _instance = null;

    static public IMonitorDataCollector getMapiInstance() {
        // Built on the first call and then returned unchanged.
        if (_instance == null) {
            Mapi mapiInstance =
                new Mapi(System.getProperty("mapi.jms.provider.url"));
            _instance = mapiInstance.getMonitorDC();
        }
        return _instance;
    }
}
