package com.wm.app.tn.util;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.User;

/**
 * TN's licence check. A TN licence would come from the host's licence key;
 * the Integration Server TN runs in has none, and TN reads no other source,
 * so TN runs restricted: it is not a licensed TN server, it may hold one
 * partner profile besides its own, and every feature guarded by isDisabled
 * is disabled (a document type, for instance, goes in only in audit mode).
 * No key, setting, flag, date or class lifts this.
 */
public final class TNSecurity {

	/** Partner profiles allowed besides the server's own without a TN licence. */
	public static final int UNLICENSED_MAX_PARTNERS = 1;

	/** True only with a TN server licence key, which the host does not have. */
	public static boolean isTNServer() {
		return false;
	}

	/** True when TN runs inside a running Integration Server (a B2B server). */
	public static boolean isServer() {
		return Server.isRunning();
	}

	/** The number of partner profiles allowed besides the server's own. */
	public static int getMaxPartners() {
		return UNLICENSED_MAX_PARTNERS;
	}

	/** Whether the licensed feature is disabled for the user: without a licence every one is. */
	public static boolean isDisabled(int feature, User user) {
		return true;
	}
}
