/*
 * Reads a tspace reservation as a javax.mail shared stream whose parts read the reservation again
 * instead of copying bytes. Each instance wraps a SharedSequencedInputStream.Window that opens the
 * reservation on first use, skips to its start and counts the bytes it hands out, with
 * BufferedInputStream buffering on top. newStream offsets are relative to this stream's own start,
 * so nested substreams add up to absolute reservation offsets. Digest settings are kept per
 * instance, and the digest is computed over a fresh substream of the whole range.
 */
package com.wm.app.tn.mime;

import com.wm.util.tspace.Reservation;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.mail.internet.SharedInputStream;

/**
 * SharedTSpaceInputStream_WM reads the content kept in a tspace reservation as
 * a shared stream: parts parsed out of it read the reservation again rather
 * than holding copies.
 */
public class SharedTSpaceInputStream_WM extends BufferedInputStream implements
		SharedInputStream, Digestable
{
	String _algorithm;

	private String[] _digestHeaders;

	private final Reservation _reservation;

	private final long _start;

	private final long _end;

	private final SharedSequencedInputStream.Window _window;

	public SharedTSpaceInputStream_WM(Reservation reservation) {
		this(reservation, 0, -1);
	}

	private SharedTSpaceInputStream_WM(Reservation reservation, long start,
			long end) {
		// The reservation is opened only when the window is first read, so a substream that is
		// never read never opens it; skipNBytes throws EOFException if the reservation holds fewer
		// than start bytes.
		super(new SharedSequencedInputStream.Window(() -> {
			InputStream in = reservation.getInputStream();
			in.skipNBytes(start);
			return in;
		}, start, end));
		_reservation = reservation;
		_start = start;
		_end = end;
		_window = (SharedSequencedInputStream.Window) in;
	}

	public long getPosition() {
		// The position is the number of bytes the window has handed to the buffer minus those
		// still buffered and unread; e.g. 8192 consumed with count 8192 and pos 100 gives 100.
		return _window.consumed() - (count - pos);
	}

	public InputStream newStream(long start, long end) {
		// On a substream starting at 1000, newStream(10, 20) covers reservation bytes 1010 to
		// 1020; an end of -1 keeps this stream's own end.
		return new SharedTSpaceInputStream_WM(_reservation, _start + start,
				end < 0 ? _end : _start + end);
	}

	public void setDigestInfo(String algorithm, boolean parseHeaders,
			String[] headers) throws NoSuchAlgorithmException {
		// The algorithm is looked up only so that an unknown name throws NoSuchAlgorithmException
		// before anything is stored.
		MessageDigest.getInstance(algorithm);
		_algorithm = algorithm;
		_digestHeaders = parseHeaders ? headers : null;
	}

	/** The digest of all the data of this stream. */
	public byte[] getDigest() throws IOException {
		// Reading a new substream of the whole range leaves this stream's own position untouched.
		return _algorithm == null ? null : MessageDigestOutputStream.digest(
				newStream(0, -1), _algorithm, _digestHeaders);
	}
}
