package com.wm.app.tn.mime;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.concurrent.Callable;

import javax.mail.internet.SharedInputStream;

/**
 * SharedSequencedInputStream reads a prefix of bytes followed by a shared
 * stream, and is itself a shared stream: javax.mail parses parts out of it
 * without copying their data.
 */
public class SharedSequencedInputStream extends BufferedInputStream implements
		SharedInputStream
{
	private final byte[] _prefix;

	private final SharedInputStream _body;

	private final long _start;

	private final long _end;

	private final Window _window;

	public SharedSequencedInputStream(byte[] prefix, SharedInputStream body) {
		this(prefix, body, 0, -1);
	}

	private SharedSequencedInputStream(byte[] prefix, SharedInputStream body,
			long start, long end) {
		super(new Window(() -> open(prefix, body, start, end), start, end));
		_prefix = prefix;
		_body = body;
		_start = start;
		_end = end;
		_window = (Window) in;
	}

	private static InputStream open(byte[] prefix, SharedInputStream body,
			long start, long end) {
		int p = prefix.length;
		if (start >= p)
			return body.newStream(start - p, end < 0 ? -1 : end - p);
		return new SequenceInputStream(new ByteArrayInputStream(prefix,
				(int) start, p - (int) start), body.newStream(0, -1));
	}

	public long getPosition() {
		return _window.consumed() - (count - pos);
	}

	public InputStream newStream(long start, long end) {
		return new SharedSequencedInputStream(_prefix, _body, _start + start,
				end < 0 ? _end : _start + end);
	}

	/**
	 * The bytes of a source from start to end (-1: its end), the source
	 * opened at start on first use; counts the bytes it hands out, from which
	 * the shared streams built on it tell their position.
	 */
	static final class Window extends InputStream
	{
		private final Callable<InputStream> _source;

		private final long _length;

		private InputStream _in;

		private long _read;

		Window(Callable<InputStream> source, long start, long end) {
			_source = source;
			_length = end < 0 ? -1 : end - start;
		}

		private InputStream in() throws IOException {
			if (_in == null) {
				try {
					_in = _source.call();
				} catch (IOException e) {
					throw e;
				} catch (Exception e) {
					throw new IOException(e.getMessage(), e);
				}
			}
			return _in;
		}

		private long left() {
			return _length < 0 ? Long.MAX_VALUE : _length - _read;
		}

		/** The bytes handed out so far. */
		long consumed() {
			return _read;
		}

		public int read() throws IOException {
			if (left() <= 0)
				return -1;
			int b = in().read();
			if (b >= 0)
				_read++;
			return b;
		}

		public int read(byte[] b, int off, int len) throws IOException {
			if (left() <= 0)
				return -1;
			int n = in().read(b, off, (int) Math.min(len, left()));
			if (n > 0)
				_read += n;
			return n;
		}

		public long skip(long n) throws IOException {
			long s = in().skip(Math.min(n, left()));
			_read += s;
			return s;
		}

		public int available() throws IOException {
			return (int) Math.min(in().available(), left());
		}

		public void close() throws IOException {
			if (_in != null)
				_in.close();
		}
	}
}
