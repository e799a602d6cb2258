package com.wm.app.tn.mime;

/**
 * Const holds the settings of the mime package.
 */
public final class Const
{
	/** Setting: size in bytes above which S/MIME content is kept in tspace. */
	public static final String LARGE_DOC_SIZE = "tn.BigDocThreshold";

	/** The large document size in bytes; -1 (the default) keeps all content in memory. */
	public static long getLargeDocSize() {
		return Long.getLong(LARGE_DOC_SIZE, -1L).longValue();
	}
}
