package com.wm.app.tn.util;

import java.util.UUID;

/**
 * Makes unique identifiers (32 hex digits).
 */
public class IDMaker {

	public static String get() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
