package com.wm.app.tn.mime;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * Data that can be digested as it passes (read or written), e.g. for the MIC
 * of an AS2 receipt.
 */
public interface Digestable
{
	/**
	 * Digests the data with the algorithm. With parseHeaders the data is a
	 * mime entity: of its headers only those named (in any case) enter the
	 * digest, then the empty line and the body; else all of it does.
	 */
	public void setDigestInfo(String algorithm, boolean parseHeaders,
			String[] headers) throws NoSuchAlgorithmException;

	/** The digest of the data, null when none was asked for. */
	public byte[] getDigest() throws IOException;
}
