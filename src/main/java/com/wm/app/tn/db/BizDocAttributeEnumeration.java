/*
 * Filters another enumeration of attribute definitions lazily by staying one match ahead in next.
 * That makes hasMoreElements a plain null check.
 */
package com.wm.app.tn.db;

import com.wm.app.tn.doc.BizDocAttribute;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates attribute definitions, skipping disabled (deleted) ones unless
 * asked to include them.
 */
class BizDocAttributeEnumeration implements Enumeration<BizDocAttribute> {
	private final Enumeration<BizDocAttribute> all;
	private final boolean includeDeleted;
	private BizDocAttribute next;

	BizDocAttributeEnumeration(Enumeration<BizDocAttribute> all, boolean includeDeleted) {
		this.all = all;
		this.includeDeleted = includeDeleted;
		// Looks ahead once here so the first hasMoreElements call is already correct.
		advance();
	}

	private void advance() {
		next = null;
		while (next == null && all.hasMoreElements()) {
			BizDocAttribute a = all.nextElement();
			if (includeDeleted || !a.isDeleted()) {
				next = a;
			}
		}
	}

	public boolean hasMoreElements() {
		return next != null;
	}

	public BizDocAttribute nextElement() {
		if (next == null) {
			throw new NoSuchElementException();
		}
		BizDocAttribute a = next;
		// Advances before returning, so the underlying enumeration is always read one match ahead
		// of the caller.
		advance();
		return a;
	}
}
