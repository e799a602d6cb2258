package com.wm.app.tn.doc;

import com.webmethods.optimize.management.intf.IEventCallback;

/**
 * Callback handed to the monitoring data collector with each business
 * activity monitoring event of a document.
 */
public class TNCallbackImpl implements IEventCallback {
}
