package com.wm.app.tn.mime;

import com.wm.app.tn.err.SystemLog2;

import iaik.asn1.structures.AlgorithmID;

import java.security.NoSuchAlgorithmException;

/**
 * Sign names the digest algorithms that signatures can be made with.
 */
public final class Sign
{
	/**
	 * The algorithm id of a digest algorithm name (SHA-1, SHA1 or SHA, SHA-256,
	 * SHA-384, SHA-512, MD5; any case, dash optional).
	 */
	public static AlgorithmID getAlgorithmId(String digestAlg)
			throws NoSuchAlgorithmException {
		String name = digestAlg.trim().toUpperCase().replace("-", "");
		if (name.equals("SHA") || name.equals("SHA1"))
			return AlgorithmID.sha1;
		if (name.equals("SHA256"))
			return AlgorithmID.sha256;
		if (name.equals("SHA384"))
			return AlgorithmID.sha384;
		if (name.equals("SHA512"))
			return AlgorithmID.sha512;
		if (name.equals("MD5"))
			return AlgorithmID.md5;
		throw new NoSuchAlgorithmException(SystemLog2.clientFormat(1, 3301,
				digestAlg));
	}
}
