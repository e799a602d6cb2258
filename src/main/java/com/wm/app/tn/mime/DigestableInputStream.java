package com.wm.app.tn.mime;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

/**
 * DigestableInputStream digests what is read from it, once setDigestInfo
 * named the algorithm.
 */
public class DigestableInputStream extends FilterInputStream implements
		Digestable
{
	String _algorithm;

	private MessageDigestOutputStream _sink;

	public DigestableInputStream(InputStream in) {
		super(in);
	}

	public void setDigestInfo(String algorithm, boolean parseHeaders,
			String[] headers) throws NoSuchAlgorithmException {
		_sink = new MessageDigestOutputStream(null, algorithm,
				parseHeaders ? headers : null);
		_algorithm = algorithm;
	}

	public int read() throws IOException {
		int b = in.read();
		if (b >= 0 && _sink != null)
			_sink.write(b);
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		if (n > 0 && _sink != null)
			_sink.write(b, off, n);
		return n;
	}

	/** Skipped bytes are read, so that they are digested. */
	public long skip(long n) throws IOException {
		byte[] buf = new byte[(int) Math.min(n, 2048)];
		long done = 0;
		int r;
		while (done < n && (r = read(buf, 0, (int) Math.min(buf.length, n - done))) > 0)
			done += r;
		return done;
	}

	public boolean markSupported() {
		return false;
	}

	/** The digest of the bytes read so far. */
	public byte[] getDigest() {
		return _sink == null ? null : _sink.getDigest();
	}
}
