package com.wm.app.tn.mime;

import com.wm.app.tn.err.SystemLog2;

import iaik.pkcs.PKCSException;
import iaik.pkcs.pkcs7.ContentInfoStream;
import iaik.pkcs.pkcs7.EnvelopedDataStream;
import iaik.pkcs.pkcs7.RecipientInfo;
import iaik.x509.X509Certificate;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

import javax.crypto.SecretKey;
import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.SharedInputStream;

/**
 * SharedDecryptionStream reads the decrypted content of S/MIME enveloped data
 * held in a shared stream, and is itself a shared stream: each stream made by
 * newStream decrypts the data again up to its start, so that no decrypted copy
 * is kept.
 */
public class SharedDecryptionStream extends BufferedInputStream implements
		SharedInputStream, Digestable
{
	private final SharedInputStream _src;

	private final String _encoding;

	private final SecretKey _key;

	private final Object _lock;

	private final long _start;

	private final long _end;

	private final SharedSequencedInputStream.Window _window;

	private String _algorithm;

	private String[] _digestHeaders;

	/**
	 * src holds the enveloped data in the transfer encoding given (null: none);
	 * the content key is decrypted here with the recipient's private key.
	 * Opening the source is synchronized on syncObj (null: on src).
	 */
	public SharedDecryptionStream(SharedInputStream src, String encoding,
			X509Certificate cert, PrivateKey privKey, Object syncObj)
			throws IOException, MessagingException, PKCSException,
			InvalidKeyException {
		this(src, encoding, contentKey(src, encoding, cert, privKey),
				syncObj == null ? src : syncObj, 0, -1);
	}

	private SharedDecryptionStream(SharedInputStream src, String encoding,
			SecretKey key, Object lock, long start, long end) {
		super(new SharedSequencedInputStream.Window(() -> {
			synchronized (lock) {
				EnvelopedDataStream env = envelope(src, encoding);
				SMime.getParameters(env, key);
				InputStream in = env.getInputStream();
				in.skipNBytes(start);
				return in;
			}
		}, start, end));
		_src = src;
		_encoding = encoding;
		_key = key;
		_lock = lock;
		_start = start;
		_end = end;
		_window = (SharedSequencedInputStream.Window) in;
	}

	private static EnvelopedDataStream envelope(SharedInputStream src,
			String encoding) throws IOException, MessagingException,
			PKCSException {
		InputStream in = src.newStream(0, -1);
		if (encoding != null)
			in = MimeUtility.decode(in, encoding);
		return new EnvelopedDataStream(new ContentInfoStream(in)
				.getContentInputStream());
	}

	private static SecretKey contentKey(SharedInputStream src, String encoding,
			X509Certificate cert, PrivateKey privKey) throws IOException,
			MessagingException, PKCSException, InvalidKeyException {
		RecipientInfo ri = envelope(src, encoding).getRecipientInfo(cert);
		if (ri == null)
			throw new PKCSException(SystemLog2.clientFormat(1, 3259));
		return ri.decryptKey(privKey);
	}

	public long getPosition() {
		return _window.consumed() - (count - pos);
	}

	public InputStream newStream(long start, long end) {
		return new SharedDecryptionStream(_src, _encoding, _key, _lock, _start
				+ start, end < 0 ? _end : _start + end);
	}

	public void setDigestInfo(String algorithm, boolean parseHeaders,
			String[] headers) throws NoSuchAlgorithmException {
		MessageDigest.getInstance(algorithm);
		_algorithm = algorithm;
		_digestHeaders = parseHeaders ? headers : null;
	}

	/** The digest of all the decrypted data of this stream. */
	public byte[] getDigest() throws IOException {
		return _algorithm == null ? null : MessageDigestOutputStream.digest(
				newStream(0, -1), _algorithm, _digestHeaders);
	}
}
