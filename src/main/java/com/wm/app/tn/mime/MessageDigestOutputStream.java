package com.wm.app.tn.mime;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MessageDigestOutputStream digests the bytes written to it and passes them
 * on to the stream it wraps (none: it only digests). Given header names, the
 * bytes are a mime entity and only the named headers, the empty line and the
 * body are digested.
 */
public class MessageDigestOutputStream extends FilterOutputStream
{
	private final MessageDigest _digest;

	private final String[] _headers;

	private ByteArrayOutputStream _line; // the header line being read; null in the body

	private boolean _keep; // whether the current header enters the digest

	private byte[] _result;

	/** algorithm null: nothing is digested. */
	public MessageDigestOutputStream(OutputStream out, String algorithm)
			throws NoSuchAlgorithmException {
		this(out, algorithm, null);
	}

	public MessageDigestOutputStream(OutputStream out, String algorithm,
			String[] headers) throws NoSuchAlgorithmException {
		super(out);
		_digest = algorithm == null ? null : MessageDigest.getInstance(algorithm);
		_headers = headers;
		reset(out);
	}

	/** Starts a new digest of what is written next, passed on to out. */
	public void reset(OutputStream out) {
		this.out = out;
		if (_digest != null)
			_digest.reset();
		_line = _headers == null ? null : new ByteArrayOutputStream();
		_keep = false;
		_result = null;
	}

	public void write(int b) throws IOException {
		if (out != null)
			out.write(b);
		if (_digest != null)
			digest((byte) b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		if (out != null)
			out.write(b, off, len);
		if (_digest == null)
			return;
		int i = off;
		for (; i < off + len && _line != null; i++)
			digest(b[i]);
		_digest.update(b, i, off + len - i);
	}

	private void digest(byte b) {
		if (_line == null) {
			_digest.update(b);
			return;
		}
		_line.write(b);
		if (b != '\n')
			return;
		byte[] line = _line.toByteArray();
		_line.reset();
		if (line.length == 1 || (line.length == 2 && line[0] == '\r')) {
			_digest.update(line); // end of the headers
			_line = null;
			return;
		}
		if (line[0] != ' ' && line[0] != '\t') {
			String text = new String(line, StandardCharsets.ISO_8859_1);
			int colon = text.indexOf(':');
			String name = (colon < 0 ? text : text.substring(0, colon)).trim();
			_keep = false;
			for (int i = 0; i < _headers.length; i++)
				_keep |= _headers[i].equalsIgnoreCase(name);
		}
		if (_keep)
			_digest.update(line);
	}

	public MessageDigest getDigestObject() {
		return _digest;
	}

	/** The digest of what was written since the start, null without algorithm. */
	public byte[] getDigest() {
		if (_result == null && _digest != null)
			_result = _digest.digest();
		return _result;
	}

	public void flush() throws IOException {
		if (out != null)
			out.flush();
	}

	public void close() throws IOException {
		if (out != null)
			out.close();
	}

	/** The digest of the rest of the stream, which is closed. */
	static byte[] digest(InputStream in, String algorithm, String[] headers)
			throws IOException {
		try {
			MessageDigestOutputStream d = new MessageDigestOutputStream(null,
					algorithm, headers);
			in.transferTo(d);
			in.close();
			return d.getDigest();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
