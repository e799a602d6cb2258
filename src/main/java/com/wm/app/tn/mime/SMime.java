/*
 * Builds and unpacks S/MIME messages for a service pipeline. Each public service method reads its
 * inputs from an IData pipeline by key and loads any keys and certificates from bytes. It writes a
 * MimeData result back under mimeData, or an array of encoded certificates under certificates for
 * certs-only processing. The creation paths wrap a source part in iaik SignedContent or
 * EncryptedContent and place it in a fresh MimeMessage, whose Message-ID is replaced with a value
 * from getUniqueMessageIDValue. The processing paths read the part's raw, still transfer-encoded
 * stream, may cache large content in a tspace reservation and can publish a Base64 digest. init
 * registers the content handlers that decide what getContent returns for pkcs7 and
 * multipart/signed parts, and processCertsOnlyData and the signed-content checks in the encryption
 * and signing paths depend on those results.
 */
package com.wm.app.tn.mime;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.err.EXMLException;
import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;
import com.wm.net.mime.SMimeCanonicalizer;
import com.wm.security.Util;
import com.wm.security.cert.wmChainVerifier;
import com.wm.util.Base64;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;
import com.wm.util.tspace.ReservationException;

import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;
import iaik.pkcs.pkcs7.ContentInfoStream;
import iaik.pkcs.pkcs7.EncryptedContentInfoStream;
import iaik.pkcs.pkcs7.EnvelopedDataStream;
import iaik.pkcs.pkcs7.RecipientInfo;
import iaik.security.provider.IAIK;
import iaik.security.smime.SMimeParameters;
import iaik.smime.EncryptedContent;
import iaik.smime.SMimeSigned;
import iaik.smime.SignedContent;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.activation.MailcapCommandMap;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.mail.BodyPart;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParameterList;
import javax.mail.internet.ParseException;
import javax.mail.internet.SharedInputStream;

/**
 * SMime creates and processes S/MIME signed, encrypted and certs-only data
 * on top of the mime layer.
 * 
 */
public final class SMime
{
	private static final int iMajor = 1;

	// intialize iaik library
	static {
		// Configures process-wide iaik S/MIME settings once, when the class loads and before any
		// service method runs: the content type naming mode and the canonicalizer used on content
		// that is signed.
		SMimeParameters.useNewContentTypes(true);

		SMimeParameters.setCanonicalizer(new SMimeCanonicalizer());
	}

	/**
	 * Message codes handed to MimeDataUtil or SystemLog2. The verification codes are turned into
	 * ints with Integer.parseInt before SystemLog2.clientFormat gets them, so every code must stay
	 * a plain decimal string.
	 */
	private static final String ERR_BAD_CERT_INPUT = "3200";

	private static final String ERR_CERT_NOT_RECOGNIZABLE = "3201";

	private static final String ERR_CERT_AT_INDEX_NOT_RECOGNIZABLE = "3202";

	private static final String ERR_INVALID_CERT_AT_INDEX = "3203";

	private static final String ERR_MESSAGING = "3204";

	private static final String ERR_IO = "3205";

	private static final String ERR_INVALID_RECIP_CERT = "3206";

	private static final String ERR_INVALID_RECIP_CERT_AT_INDEX_NOTRECOG = "3207";

	private static final String ERR_INVALID_RECIP_CERT_AT_INDEX_NOTRECOG_2 = "3208";

	private static final String ERR_INVALID_RECIP_CERT_AT_INDEX_NOTRECOG_3 = "3209";

	private static final String ERR_INVALID_RECIP_CERT_FORMAT_ATINDEX = "3210";

	private static final String ERR_INVALID_KEYLENGTH = "3211";

	private static final String ERR_BAD_ALGORITHM = "3212";

	private static final String ERR_GET_ENCRYPTED_BAD_SRC_TYPE = "3213";

	private static final String ERR_GET_ENCRYPTED_NO_SRC = "3214";

	private static final String ERR_BAD_PRIV_KEY = "3215";

	private static final String ERR_BAD_PRIV_KEY_2 = "3216";

	private static final String ERR_INVALID_CERT_INFO = "3217";

	private static final String ERR_INVALID_SIGNER_CERT = "3218";

	private static final String ERR_SIGNER_CERT_NOT_RECOG = "3219";

	private static final String ERR_CREATE_SIGNED_BAD_MIMESRC = "3220";

	private static final String ERR_CREATE_SIGNED_NULL_MIMESRC = "3221";

	private static final String ERR_INPUTDATA_NOT_RECOG = "3222";

	private static final String ERR_INVALID_INPUTSTREAM = "3223";

	private static final String ERR_COULD_NOT_GET_CONTENT = "3224";

	private static final String ERR_ENCRYPTED_CONTENT_NOT_RECOG = "3225";

	private static final String ERR_CANNOT_DECRYPT = "3226";

	private static final String ERR_NOT_VALID_PRIVKEY = "3227";

	private static final String ERR_CANNOT_DECRYPT_SYMKEY = "3228";

	private static final String ERR_NOT_PARSED = "3229";

	private static final String ERR_INVALID_MIMEDATA = "3230";

	private static final String ERR_CERTS_ONLY_DATA_NOT_RECOG = "3231";

	private static final String ERR_INVALID_MIMESRC = "3232";

	private static final String ERR_NOT_SIGNED_CONTENT = "3233";

	private static final String ERR_INVALID_KEY = "3234";

	private static final String ERR_UNABLE_TO_SIGN = "3235";

	private static final String ERR_VERIFY_SIG_1 = "3236";

	private static final String ERR_VERIFY_SIG_2 = "3237";

	private static final String ERR_VERIFY_SIG_3 = "3238";

	private static final String ERR_VERIFY_SIG_4 = "3239";

	private static final String ERR_VERIFY_SIG_5 = "3240";

	private static final String ERR_VERIFY_SIG_6 = "3241";

	private static final String ERR_VERIFY_SIG_7 = "3242";

	private static final String ERR_UNKNOWN_MIME_PART = "3243";

	private static final String ERR_RESERVATION_EXCEPTION = "3244";

	private static final String ERR_CANT_PARSE_ENCRYPT = "3245";

	private static final String ERR_CANT_DECRYPT_KEY = "3246";

	private static final String ERR_INVALID_DECRYPTION_KEY = "3247";
	
	private static final String ERR_NULL_MICALG = "3248";
	
	private static final String ERR_UNKNOWN_MICALG = "3249";

	private static final String ERR_BAD_MPART_SIGNED = "3250";

	private static final String ERR_BAD_BODY_PART_TYPE = "3251";
	
	private static final String ERR_CANT_HANDLE_CONTENT_TYPE = "3252";

	private static final String ERR_CANT_GET_CONTENT_TYPE = "3253";

	private static final String ERR_BAD_DIGEST_ALG = "3254";

	private static final String ERR_SMIME_SIGN_PARAM_MISSING  = "3255";

	private static final String ERR_SMIME_PROC_ENCRYPT_MISSING = "3256";

	private static final String LAST_MESSAGE = "";	

	// headers not to copy from the message to the contained body part
	static public final String[] HEADERS_NOT_TO_COPY = {"Mime-Version",
														"Message-ID",
														"Content-Type",
														"Content-Transfer-Encoding"};

	/**
	 * Only these two headers are excluded by toCopy. The Content-Type and
	 * Content-Transfer-Encoding of the source part are therefore carried into the inner content
	 * headers of signed and encrypted output, together with every other header.
	 */
	static public final String[] HEADERS_NOT_TO_COPY_2 = {"Mime-Version",
														  "Message-ID"};

	/**
	 * Registers the S/MIME and generic content handlers in the default
	 * mailcap command map, unless the S/MIME handler is already registered.
	 */
	public final static void init() {
		// If the pkcs7 lookup already yields an encrypted_content_wm, the default map is left as
		// it is. Calling init again therefore does not rebuild the map or add its entries twice.
		MailcapCommandMap mccm = (MailcapCommandMap) MailcapCommandMap
				.getDefaultCommandMap();
		Object handler = mccm.createDataContentHandler("application/x-pkcs7-mime");
		if (!(handler instanceof encrypted_content_wm)) {
			// Setting the default to null makes getDefaultCommandMap build a fresh
			// MailcapCommandMap. The entries below are then added to a new map and not to
			// whichever map was installed before.
			MailcapCommandMap.setDefaultCommandMap(null);
			mccm = (MailcapCommandMap) MailcapCommandMap.getDefaultCommandMap();
			// Both the x- prefixed and the plain pkcs7 types are mapped. Mime types go to the
			// encrypted handler; signature types and multipart/signed go to the signed handler, so
			// getContent on a clear-signed message returns signed content.
			mccm.addMailcap("application/x-pkcs7-mime;;       x-java-content-handler=com.wm.app.tn.mime.encrypted_content_wm");
			mccm.addMailcap("application/pkcs7-mime;;         x-java-content-handler=com.wm.app.tn.mime.encrypted_content_wm");
			mccm.addMailcap("application/x-pkcs7-signature;;  x-java-content-handler=com.wm.app.tn.mime.signed_content_wm");
			mccm.addMailcap("application/pkcs7-signature;;    x-java-content-handler=com.wm.app.tn.mime.signed_content_wm");
			mccm.addMailcap("multipart/signed;;               x-java-content-handler=com.wm.app.tn.mime.signed_content_wm");
			mccm.addMailcap("text/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
			mccm.addMailcap("text/plain;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
			mccm.addMailcap("application/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
			mccm.addMailcap("audio/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
			mccm.addMailcap("chemical/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
			mccm.addMailcap("image/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
			mccm.addMailcap("video/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
			mccm.addMailcap("x-conference/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
			mccm.addMailcap("x-world/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
			mccm.addMailcap("message/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
			mccm.addMailcap("multipart/*;; x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
			mccm.addMailcap("Multipart/*;; x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
			// Installs the rebuilt map as the default for the whole JVM, so it affects every later
			// JavaMail content lookup and not only this class.
			MailcapCommandMap.setDefaultCommandMap(mccm);
		}
	}

	/**
	 * createCertsOnlyData internal service implementation. Creates certs-only
	 * data from signing certificates
	 * 
	 * Input: implicit
	 * 
	 * Output : Sets variable with name "mimeData" of class MimeData
	 *  
	 */
	public final static void createCertsOnlyData(IData pipeline)
			throws ServiceException {
		// creates the SignedContent data structure
		SignedContent_WM sc = new SignedContent_WM(true, "certs-only");

		// now retrieve certificate array from pipeline
		X509Certificate[] certs = null;

		// certificates is optional. It may be a single encoded certificate as byte[] or an
		// Object[] whose elements are each byte[]; any other non-null type is rejected with
		// ERR_BAD_CERT_INPUT.
		Object certsValue = ValuesEmulator.get(pipeline, "certificates");

		byte[] certBytes = null;
		Object[] certObjs = null;
		if (certsValue != null) // no certs
		{
			if (certsValue instanceof byte[])
				certBytes = (byte[]) certsValue;
			else if (certsValue instanceof Object[])
				certObjs = (Object[]) certsValue;
			else
				MimeDataUtil.throwException(1, ERR_BAD_CERT_INPUT);
		}

		// A lone byte[] gives a one-element array. Only one of certBytes and certObjs can be set,
		// because they come from the same value.
		if (certBytes != null) {
			certs = new X509Certificate[1];
			try {
				certs[0] = Util.loadCertificate(certBytes);
			} catch (CertificateException ce) {
				MimeDataUtil.wrapException(ce, 1, ERR_CERT_NOT_RECOGNIZABLE);
			}
		}

		// Elements are loaded in order and the first failure ends the work. For a certificate that
		// does not load, the failing index is passed as the message argument; a non-byte[] element
		// is reported without an index.
		if (certObjs != null) {
			certs = new X509Certificate[certObjs.length];

			for (int i = 0; i < certObjs.length; i++) {
				if (certObjs[i] instanceof byte[]) {
					try {
						certs[i] = Util.loadCertificate((byte[]) certObjs[i]);
					} catch (CertificateException ce) {
						String[] args = {String.valueOf(i)};
						MimeDataUtil.wrapException(ce, 1,
								ERR_CERT_AT_INDEX_NOT_RECOGNIZABLE, args);
					}
				} else {
					MimeDataUtil.throwException(1, ERR_INVALID_CERT_AT_INDEX);
				}
			}
		}

		// certs is still null here when the pipeline had no certificates value.
		sc.setCertificates(certs);

		// All services use the default session built from the system properties. That session also
		// supplies the local address that getUniqueMessageIDValue puts into each Message-ID.
		Properties props = System.getProperties();
		Session session = Session.getDefaultInstance(props, null);
		try {
			MimeMessage msg = new MimeMessage_WM(session);

			msg.setContent(sc, sc.getContentType()); // first set content,
														// then transfer
														// encoding.

			sc.setHeaders(msg);

			// saveChanges updates the standard headers. Any Message-ID it sets is removed and
			// replaced, so every message built here carries an id from getUniqueMessageIDValue.
			msg.saveChanges();
			msg.removeHeader("Message-ID");
			msg.setHeader("Message-ID", "<" + getUniqueMessageIDValue(session)
					+ ">");

			// Builder results are wrapped with false as the second argument. Decrypted and
			// extracted parts in the processing services use true.
			MimeData mimeData = new MimeData(msg, false);
			ValuesEmulator.put(pipeline, "mimeData", mimeData);
		} catch (MessagingException me) {
			MimeDataUtil.wrapException(me, 1, ERR_MESSAGING);
			return;
		}
	}

	/**
	 * createEncryptedData internal service implementation. Creates encrypted
	 * data from a MimePart using the recipient certificates
	 * 
	 * Input: implicit
	 * 
	 * Output : Sets variable with name "mimeData" of class MimeData
	 *  
	 */
	public final static void createEncryptedData(IData pipeline)
			throws ServiceException {
		// check recipients
		X509Certificate[] certs = null;

		// recipientCerts is required and must be an Object[] of byte[]. Unlike certificates in
		// createCertsOnlyData, a lone byte[] is rejected.
		Object recipientsValue = ValuesEmulator.get(pipeline, "recipientCerts");
		Object[] certObjs = null;

		if (recipientsValue == null
				|| (!(recipientsValue instanceof Object[]))) {
			MimeDataUtil.throwException(1, ERR_INVALID_RECIP_CERT);
		} else {
			certObjs = (Object[]) recipientsValue;
		}

		if (certObjs != null) {
			// The array is created with the iaik certificate type because each element is cast to
			// that type for addRecipient. Every certificate returned by Util.loadCertificate must
			// therefore be an iaik instance, or storing it fails with ArrayStoreException.
			certs = new iaik.x509.X509Certificate[certObjs.length];

			for (int i = 0; i < certObjs.length; i++) {
				if (certObjs[i] instanceof byte[]) {
					try {
						certs[i] = Util.loadCertificate((byte[]) certObjs[i]);
					} catch (CertificateException ce) {
						MimeDataUtil.wrapException(ce, 1,
								ERR_INVALID_RECIP_CERT_AT_INDEX_NOTRECOG);
					}
				} else {
					String[] args = {String.valueOf(i)};
					MimeDataUtil.throwException(1,
							ERR_INVALID_RECIP_CERT_FORMAT_ATINDEX, args);
				}
			}
		} else {
			MimeDataUtil.throwException(1, ERR_INVALID_RECIP_CERT);
		}

		// The defaults are Triple DES with a key length of 128. keyLength only has an effect for
		// the algorithms that are passed to setEncryptionAlgorithm further down.
		AlgorithmID algorithm = AlgorithmID.des_EDE3_CBC;

		int keyLength = 128;

		// Algorithm names are compared ignoring case. If encryptionAlg is absent, Triple DES stays
		// in place.
		String algthm = ValuesEmulator.getNonEmptyString(pipeline,
				"encryptionAlg");

		String keylength = ValuesEmulator.getNonEmptyString(pipeline,
				"keyLength");

		if (algthm != null) {
			// RC2 accepts only 40, 64 or 128 bits and keeps 128 when keyLength is absent. For
			// example, encryptionAlg RC2 with keyLength 56 is rejected with ERR_INVALID_KEYLENGTH
			// and 56 as the argument.
			if (algthm.equalsIgnoreCase("RC2")) {
				algorithm = AlgorithmID.rc2_CBC;

				// see key length
				if (keylength != null) {
					if (keylength.equalsIgnoreCase("40")) {
						keyLength = 40;
					} else if (keylength.equalsIgnoreCase("64")) {
						keyLength = 64;
					} else if (keylength.equalsIgnoreCase("128")) {
						keyLength = 128;
					} else {
						String[] args = {String.valueOf(keylength)};
						MimeDataUtil.throwException(1,
								ERR_INVALID_KEYLENGTH, args);
					}
				}
			} else if (algthm.equalsIgnoreCase("DES")) {
				// DES and TripleDES ignore any keyLength that is supplied.
				algorithm = AlgorithmID.des_CBC;
			} else if (algthm.equalsIgnoreCase("TripleDES")) {
				algorithm = AlgorithmID.des_EDE3_CBC;
			} else if (algthm.equalsIgnoreCase("AES")) {
				// For AES the key length picks the algorithm ID: 128, 192 and 256 give the
				// matching CBC variant, and any other value is rejected. Without a keyLength,
				// AES-128 is used.
				if (keylength != null) {
					if (keylength.equalsIgnoreCase("128")) {
						keyLength = 128;
						algorithm = AlgorithmID.aes_128_CBC;
					} else if (keylength.equalsIgnoreCase("192")) {
						keyLength = 192;
						algorithm = AlgorithmID.aes_192_CBC;
					} else if (keylength.equalsIgnoreCase("256")) {
						keyLength = 256;
						algorithm = AlgorithmID.aes_256_CBC;
					} else {
						String[] args = { String.valueOf(keylength) };
						MimeDataUtil.throwException(1, ERR_INVALID_KEYLENGTH, args);
					}
				} else {
					algorithm = AlgorithmID.aes_128_CBC;
				}
			} else {
				// Any other name, for example Blowfish, is rejected with ERR_BAD_ALGORITHM and the
				// name as the argument.
				String[] args = {algthm};
				MimeDataUtil.throwException(1, ERR_BAD_ALGORITHM, args);
			}
		}

		// This starts as an empty EncryptedContent marked with the S/MIME type. It is replaced
		// below when the source already holds signed content.
		EncryptedContent ec = new EncryptedContent();
		ec.setSMimeType();

		Properties props = System.getProperties();
		Session session = Session.getDefaultInstance(props, null);

		// check source
		try {
			// mimeSrc may be a MimeData, whose underlying part is used, an InputStream, which is
			// parsed as a new message, or a MimePart itself. Any other non-null type is rejected,
			// and so is null.
			Object src = ValuesEmulator.get(pipeline, "mimeSrc");
			if (src instanceof MimeData)
				src = ((MimeData) src)._thisPart;
			else if (src instanceof InputStream)
				src = new MimeMessage_WM(session, (InputStream) src);

			MimePart p = null;
			if (src instanceof MimePart) {
				p = (MimePart) src;

				Object content = p.getContent();

				// Signed content is wrapped whole in a new EncryptedContent, which gives
				// signed-then-encrypted output. A Multipart is set without a type, and any other
				// content keeps the content type of the source part.
				if (content instanceof SignedContent) {
					ec = new EncryptedContent((SignedContent) content);
					ec.setSMimeType();
				} else if (content instanceof Multipart) {
					// Multipart
					ec.setContent((Multipart) content);
				} else {
					// now set content and encoding
					ec.setContent(p.getContent(), p.getContentType());
				}

				// add encoding of the message
				String[] enc = p.getHeader("Content-Transfer-Encoding");
				// Only the first Content-Transfer-Encoding value of the source is applied to the
				// inner content.
				if (enc != null && enc.length > 0) {
					ec.setContentContentTransferEncoding(enc[0]);
				}
			} else if (src != null) {
				String[] args = {src.getClass().getName()};
				MimeDataUtil.throwException(1,
						ERR_GET_ENCRYPTED_BAD_SRC_TYPE, args);
			} else {
				MimeDataUtil.throwException(1, ERR_GET_ENCRYPTED_NO_SRC);
			}

			// add recipients
			for (int i = 0; i < certs.length; i++)
				ec.addRecipient((iaik.x509.X509Certificate) certs[i], AlgorithmID.rsaEncryption);

			// encryption algorithm and key size
			if (!algorithm.equals(AlgorithmID.des_EDE3_CBC)) {
				// The algorithm and key length are passed on only when the choice is not Triple
				// DES. For Triple DES, EncryptedContent keeps its own setting.
				ec.setEncryptionAlgorithm(algorithm, keyLength);
			}

			// The outer message carries the envelope. Its content is set first, and then
			// ec.setHeaders writes the envelope headers onto it.
			MimeMessage mimeMsg = new MimeMessage_WM(session);

			mimeMsg.setContent(ec, ec.getContentType());

			ec.setHeaders(mimeMsg);

			/*
			 * copy the non-MIME headers of the source part to the
			 * content-content of the encrypted data
			 */

			Header[] headers = toCopy(p);

			// toCopy returns null, not an empty array, when the part has no headers other than
			// Mime-Version and Message-ID; nothing is set in that case.
			if (headers != null) {
				ec.setContentContentHeaders(headers);
			}

			// Message-ID is replaced here in the same way as in createCertsOnlyData.
			mimeMsg.saveChanges();
			mimeMsg.removeHeader("Message-ID");
			mimeMsg
					.setHeader("Message-ID", "<"
							+ getUniqueMessageIDValue(session) + ">");

			MimeData mimeData = new MimeData(mimeMsg, false);
			ValuesEmulator.put(pipeline, "mimeData", mimeData);
		} catch (MessagingException me) {
			// Failures while parsing the source or building the envelope are mapped to the generic
			// messaging and I/O codes.
			MimeDataUtil.wrapException(me, 1, ERR_MESSAGING);
		} catch (IOException ioe) {
			MimeDataUtil.wrapException(ioe, 1, ERR_IO);
		}
	}

	/**
	 * createSignedAndEncryptedData internal service implementation. Creates
	 * signed and encrypted data from MimePart using the signer and recipient
	 * certificates
	 * 
	 * Input: implicit
	 * 
	 * Output : Sets variable with name "mimeData" of class MimeData
	 *  
	 */
	public final static void createSignedAndEncryptedData(IData pipeline)
			throws ServiceException {
		// Unlike createSignedData, only a MimeData source is accepted here. Streams and byte
		// arrays are rejected with ERR_CREATE_SIGNED_BAD_MIMESRC.
		Object srcValue = ValuesEmulator.get(pipeline, "mimeSrc");

		if (srcValue == null) {
			MimeDataUtil.throwException(1, ERR_CREATE_SIGNED_NULL_MIMESRC);
		} else if (!(srcValue instanceof MimeData)) {
			String[] args = {srcValue.getClass().getName()};
			MimeDataUtil
					.throwException(1, ERR_CREATE_SIGNED_BAD_MIMESRC, args);
		}

		Properties props = System.getProperties();
		Session session = Session.getDefaultInstance(props, null);

		// The cast relies on the rejections above having ended the call for null or non-MimeData
		// input.
		MimePart msg = ((MimeData) srcValue)._thisPart;

		// check signing privKey and certificate
		PrivateKey privKey = null;
		X509Certificate[] certs = null;
		X509Certificate signerCert = null;

		// privKey must be a byte[]. It is first loaded as given; if that throws anything, it is
		// Base64-decoded and loaded again, so both raw and Base64 forms of the key are accepted.
		Object keyValue = ValuesEmulator.get(pipeline, "privKey");
		byte[] priv_key = null;
		if (keyValue == null || (!(keyValue instanceof byte[])))
			MimeDataUtil.throwException(1, ERR_BAD_PRIV_KEY);
		else
			priv_key = (byte[]) keyValue;

		try {
			privKey = Util.loadRSAPrivateKey(priv_key);
		} catch (Exception e) {
			try {
				priv_key = Base64.decode(priv_key);

				privKey = Util.loadRSAPrivateKey(priv_key);
			} catch (InvalidKeyException ike) {
				MimeDataUtil.wrapException(ike, 1, ERR_BAD_PRIV_KEY_2);
			}
		}

		// check certificates
		Object certsValue = ValuesEmulator.get(pipeline, "certificates");

		// Optional extra certificates to put into the signature. When present they must be an
		// Object[] of byte[], and the failing index is reported for each element.
		Object[] certObjs = null;
		if (certsValue != null) // no certs
		{
			if (certsValue instanceof Object[])
				certObjs = (Object[]) certsValue;
			else
				MimeDataUtil.throwException(1, ERR_INVALID_CERT_INFO);
		}

		// encode certificates

		if (certObjs != null) {
			// The iaik array type is needed because signAndEncrypt casts the whole array to
			// iaik.x509.X509Certificate[] before adding it to the signed content.
			certs = new iaik.x509.X509Certificate[certObjs.length];
			for (int i = 0; i < certObjs.length; i++) {
				if (certObjs[i] instanceof byte[]) {
					try {
						certs[i] = Util.loadCertificate((byte[]) certObjs[i]);
					} catch (CertificateException ce) {
						String[] args = {String.valueOf(i)};
						MimeDataUtil.wrapException(ce, 1,
								ERR_INVALID_RECIP_CERT_AT_INDEX_NOTRECOG_2,
								args);
					}
				} else {
					String[] args = {String.valueOf(i)};
					MimeDataUtil.throwException(1,
							ERR_INVALID_RECIP_CERT_AT_INDEX_NOTRECOG_3, args);
				}
			}
		}

		// signerCert is mandatory and must be one encoded certificate given as byte[].
		Object signerCertValue = ValuesEmulator.get(pipeline, "signerCert");
		byte[] signerCertBytes = null;
		if (signerCertValue != null && (signerCertValue instanceof byte[])) {
			signerCertBytes = (byte[]) signerCertValue;
		} else {
			MimeDataUtil.throwException(1, ERR_INVALID_SIGNER_CERT);
		}

		try {
			signerCert = Util.loadCertificate(signerCertBytes);
		} catch (CertificateException ce) {
			MimeDataUtil.wrapException(ce, 1, ERR_SIGNER_CERT_NOT_RECOG);
		}

		// The key and the signer certificate must both have loaded before any MIME work starts; if
		// either is still null the call stops with ERR_SMIME_SIGN_PARAM_MISSING.
		if (privKey == null || signerCert == null) {
			MimeDataUtil.throwException(1, ERR_SMIME_SIGN_PARAM_MISSING);
		}

		// signing method is either clear or opaque

		boolean explicit = true;
		// Signing is explicit unless explicit is the string false, ignoring case and surrounding
		// spaces. Any other value, for example no, keeps explicit signing.
		String tmp = ValuesEmulator.getString(pipeline, "explicit");
		if (tmp != null && tmp.trim().equalsIgnoreCase("false")) {
			explicit = false;
		}

		// encryption parameters
		// check recipients
		X509Certificate[] rcptCerts = null;

		// Recipient parsing repeats the rules of createEncryptedData. It reuses certObjs now that
		// the signing certificates are done.
		Object recipientsValue = ValuesEmulator.get(pipeline, "recipientCerts");
		certObjs = null;

		if (recipientsValue == null
				|| (!(recipientsValue instanceof Object[]))) {
			MimeDataUtil.throwException(1, ERR_INVALID_RECIP_CERT);
		} else {
			certObjs = (Object[]) recipientsValue;
		}

		if (certObjs != null) {
			rcptCerts = new iaik.x509.X509Certificate[certObjs.length];

			for (int i = 0; i < certObjs.length; i++) {
				if (certObjs[i] instanceof byte[]) {
					try {
						rcptCerts[i] = Util.loadCertificate((byte[]) certObjs[i]);
					} catch (CertificateException ce) {
						MimeDataUtil.wrapException(ce, 1,
								ERR_INVALID_RECIP_CERT_AT_INDEX_NOTRECOG);
					}
				} else {
					MimeDataUtil.throwException(1,
							ERR_INVALID_RECIP_CERT_FORMAT_ATINDEX);
				}
			}
		} else {
			MimeDataUtil.throwException(1, ERR_INVALID_RECIP_CERT);
		}

		// The algorithm choice follows createEncryptedData with one difference: AES without a
		// keyLength leaves the Triple DES ID and the key length 128 in place.
		AlgorithmID algorithm = AlgorithmID.des_EDE3_CBC;

		int keyLength = 128;

		String algthm = ValuesEmulator.getNonEmptyString(pipeline,
				"encryptionAlg");

		String keylength = ValuesEmulator.getNonEmptyString(pipeline,
				"keyLength");

		if (algthm != null) {
			if (algthm.equalsIgnoreCase("RC2")) {
				algorithm = AlgorithmID.rc2_CBC;

				// see key length
				if (keylength != null) {
					if (keylength.equalsIgnoreCase("40")) {
						keyLength = 40;
					} else if (keylength.equalsIgnoreCase("64")) {
						keyLength = 64;
					} else if (keylength.equalsIgnoreCase("128")) {
						keyLength = 128;
					} else {
						String[] args = {String.valueOf(keylength)};
						MimeDataUtil.throwException(1,
								ERR_INVALID_KEYLENGTH, args);
					}
				}
			} else if (algthm.equalsIgnoreCase("DES")) {
				algorithm = AlgorithmID.des_CBC;
			} else if (algthm.equalsIgnoreCase("TripleDES")) {
				algorithm = AlgorithmID.des_EDE3_CBC;
			} else if (algthm.equalsIgnoreCase("AES")) {
				if (keylength != null) {
					if (keylength.equalsIgnoreCase("128")) {
						keyLength = 128;
						algorithm = AlgorithmID.aes_128_CBC;
					} else if (keylength.equalsIgnoreCase("192")) {
						keyLength = 192;
						algorithm = AlgorithmID.aes_192_CBC;
					} else if (keylength.equalsIgnoreCase("256")) {
						keyLength = 256;
						algorithm = AlgorithmID.aes_256_CBC;
					} else {
						String[] args = { String.valueOf(keylength) };
						MimeDataUtil.throwException(1, ERR_INVALID_KEYLENGTH,
								args);
					}
				}
			} else {
				String[] args = {algthm};
				MimeDataUtil.throwException(1, ERR_BAD_ALGORITHM, args);
			}
		}

		// creates the SignedContent data structure
		SignedContent_WM sc = null;

		// The constructor form is the only thing that separates explicit from implicit signing.
		// signAndEncrypt receives the flag but builds the output in the same way for both.
		if (explicit) {
			sc = new SignedContent_WM(false, null);
		} else {
			sc = new SignedContent_WM(true, "signed-data");
		}

		MimeData result = null;

		try {
			// signAndEncrypt does the signing, the encryption and the message assembly. Only its
			// returned MimeData reaches the pipeline.
			result = signAndEncrypt(session, msg, explicit, sc, certs,
					rcptCerts, privKey, signerCert, algorithm, keyLength);

			ValuesEmulator.put(pipeline, "mimeData", result);
		} catch (MessagingException me) {
			MimeDataUtil.wrapException(me, 1, ERR_MESSAGING);
		} catch (NoSuchAlgorithmException me) {
			MimeDataUtil.wrapException(me, 1, ERR_MESSAGING);
		} catch (ServiceException se) {
			// ServiceExceptions raised inside signAndEncrypt are rethrown unchanged and are not
			// wrapped in a new code.
			throw se;
		} catch (IOException ioe) {
			MimeDataUtil.wrapException(ioe, 1, ERR_IO);
		} catch (InvalidKeyException e) {
			MimeDataUtil.wrapException(e, 1, ERR_INVALID_KEY);
		} catch (SignatureException e) {
			MimeDataUtil.wrapException(e, 1, ERR_UNABLE_TO_SIGN);
		}
	}

	/**
	 * Signs msg into sc with the given key and signer certificate, wraps sc in an EncryptedContent
	 * addressed to every recipient certificate, and returns the result as a new message with its
	 * own Message-ID. The signing digest comes from the content when an earlier step has set up a
	 * digest on it; otherwise the two-argument addSigner is used. explicit is not read here,
	 * because its effect comes from how the caller built sc.
	 */
	protected static MimeData signAndEncrypt(Session session, MimePart msg,
			boolean explicit, SignedContent sc, X509Certificate[] certs,
			X509Certificate[] rcptCerts, PrivateKey privKey,
			X509Certificate signerCert, AlgorithmID algorithm, int keyLength)
			throws ServiceException, MessagingException, IOException,
			InvalidKeyException, SignatureException, NoSuchAlgorithmException {

		// check to see if we need to create a digest.		
		Object content = msg.getContent();
		
		// The encoding is read before the content moves into sc. It is applied only to
		// non-multipart content below, and it may be null.
		String encoding = msg.getEncoding();

		// get all non-MIME headers
		Header[] headers = toCopy(msg);

		// digestAlg stays null unless the content is one of the digest-aware types below and
		// carries a digest. For example, a digest wrapper built with SHA-256 makes SHA-256 the
		// signing digest.
		String digestAlg = null;

		// this can be MimeData, SMimeMultipart_WM, or MimeMessage_WM, or MimeBodyPart_WM
		if (content instanceof MimeMessage_WM) {
			MessageDigestOutputStream digestStream = ((MimeMessage_WM) content)
					.getDigestWrapper();
			if (digestStream != null) {
				MessageDigest msgDigest = digestStream.getDigestObject();
				if (msgDigest != null) {
					digestAlg = msgDigest.getAlgorithm();
				}
			}
		} else if (content instanceof SMimeMultipart_WM) {
			MessageDigestOutputStream digestStream = ((SMimeMultipart_WM) content)
					.getDigestWrapper();
			if (digestStream != null) {
				MessageDigest msgDigest = digestStream.getDigestObject();
				if (msgDigest != null) {
					digestAlg = msgDigest.getAlgorithm();
				}
			}
		} else if (content instanceof MimeBodyPart_WM) {
			MessageDigestOutputStream digestStream = ((MimeBodyPart_WM) content)
					.getDigestWrapper();
			if (digestStream != null) {
				MessageDigest msgDigest = digestStream.getDigestObject();
				if (msgDigest != null) {
					digestAlg = msgDigest.getAlgorithm();
				}
			}
		} else if (content instanceof DigestableInputStream) {
			// Stream contents expose the algorithm name as a field, rather than through a digest
			// wrapper.
			digestAlg = ((DigestableInputStream) content)._algorithm;
		} else if (content instanceof SharedTSpaceInputStream_WM) {
			digestAlg = ((SharedTSpaceInputStream_WM) content)._algorithm;
		}

		// A Multipart is set as it is. Any other content is set with the source content type and
		// the source transfer encoding.
		if (content instanceof Multipart) {
			sc.setContent((Multipart) content);
		} else {
			sc.setContent(msg.getContent(), msg.getContentType());

			sc.setContentContentTransferEncoding(encoding);
		}

		// Extra certificates are optional. The cast needs the array to have been created with the
		// iaik type, as both callers do.
		if (certs != null)
			sc.setCertificates((iaik.x509.X509Certificate[]) certs);

		// A blank or all-space digest name falls back to the two-argument addSigner. Otherwise
		// Sign.getAlgorithmId turns the name into an algorithm ID.
		if (digestAlg != null && digestAlg.trim().length() > 0) {
			// specify digest algorithm
			sc.addSigner(privKey, (iaik.x509.X509Certificate) signerCert,
					Sign.getAlgorithmId(digestAlg), null);
		} else {
			sc.addSigner(privKey, (iaik.x509.X509Certificate) signerCert);
		}

		// add the headers to the signed container
		if (headers != null)
			sc.setContentContentHeaders(headers);

		// create encrypted data
		EncryptedContent ec = new EncryptedContent(sc);
		ec.setSMimeType();

		// add recipients
		for (int i = 0; i < rcptCerts.length; i++)
			ec.addRecipient((iaik.x509.X509Certificate) rcptCerts[i], AlgorithmID.rsaEncryption);

		// encryption algorithm and key size
		if (!algorithm.equals(AlgorithmID.des_EDE3_CBC)) {
			// The same rule as in createEncryptedData applies: Triple DES is the only choice that
			// is not passed on.
			ec.setEncryptionAlgorithm(algorithm, keyLength);
		}

		// A plain MimeMessage is used here, while the other builders use MimeMessage_WM.
		MimeMessage mimeMsg = new MimeMessage(session);

		mimeMsg.setContent(ec, ec.getContentType());

		ec.setHeaders(mimeMsg);

		mimeMsg.saveChanges();
		mimeMsg.removeHeader("Message-ID");
		mimeMsg.setHeader("Message-ID", "<"
				+ getUniqueMessageIDValue(session) + ">");

		return new MimeData(mimeMsg, false);
	}

	/**
	 * createSignedData internal service implementation. Creates signed data
	 * from MimePart
	 * 
	 * Input: implicit
	 * 
	 * Output : Sets variable with name "mimeData" of class MimeData
	 *  
	 */
	public final static void createSignedData(IData pipeline)
			throws ServiceException {
		Properties props = System.getProperties();
		Session session = Session.getDefaultInstance(props, null);

		// check signing privKey and certificate
		PrivateKey privKey = null;
		X509Certificate[] certs = null;
		X509Certificate signerCert = null;

		Object keyValue = ValuesEmulator.get(pipeline, "privKey");
		byte[] priv_key = null;
		if (keyValue == null || (!(keyValue instanceof byte[]))) {
			// no privkey
			MimeDataUtil.throwException(1, ERR_BAD_PRIV_KEY);
		} else {
			// get bytes form pipeline
			priv_key = (byte[]) keyValue;
		}

		try {
			// try with plain bytes first
			privKey = Util.loadRSAPrivateKey(priv_key);
		} catch (Exception e) {
			// Any failure of the raw attempt, not only a key error, leads to the Base64 retry.
			// Only an InvalidKeyException from the retry is mapped to ERR_BAD_PRIV_KEY_2.
			try {
				priv_key = Base64.decode(priv_key);

				privKey = Util.loadRSAPrivateKey(priv_key);
			} catch (java.security.InvalidKeyException ike) {
				MimeDataUtil.wrapException(ike, 1, ERR_BAD_PRIV_KEY_2);
			}
		}

		// check certificates
		Object certsValue = ValuesEmulator.get(pipeline, "certificates");

		Object[] certObjs = null;
		if (certsValue != null) // no certs
		{
			if (certsValue instanceof Object[])
				certObjs = (Object[]) certsValue;
			else
				MimeDataUtil.throwException(1, ERR_INVALID_CERT_INFO);
		}

		// encode certificates
		if (certObjs != null) {
			// The rules for certificates and signerCert below are the same as in
			// createSignedAndEncryptedData, including the index passed as the argument on failure.
			certs = new iaik.x509.X509Certificate[certObjs.length];
			for (int i = 0; i < certObjs.length; i++) {
				if (certObjs[i] instanceof byte[]) {
					try {
						certs[i] = Util.loadCertificate((byte[]) certObjs[i]);
					} catch (CertificateException ce) {
						String[] args = {String.valueOf(i)};
						MimeDataUtil.wrapException(ce, 1,
								ERR_INVALID_RECIP_CERT_AT_INDEX_NOTRECOG_2,
								args);
					}
				} else {
					String[] args = {String.valueOf(i)};
					MimeDataUtil.throwException(1,
							ERR_INVALID_RECIP_CERT_AT_INDEX_NOTRECOG_3, args);
				}
			}
		}

		Object signerCertValue = ValuesEmulator.get(pipeline, "signerCert");
		byte[] signerCertBytes = null;
		if (signerCertValue != null && (signerCertValue instanceof byte[])) {
			signerCertBytes = (byte[]) signerCertValue;
		} else {
			MimeDataUtil.throwException(1, ERR_INVALID_SIGNER_CERT);
		}

		try {
			signerCert = Util.loadCertificate(signerCertBytes);
		} catch (CertificateException ce) {
			MimeDataUtil.wrapException(ce, 1, ERR_SIGNER_CERT_NOT_RECOG);
		}

		if (privKey == null || signerCert == null) {
			MimeDataUtil.throwException(1, ERR_SMIME_SIGN_PARAM_MISSING);
		}

		// signing method is either clear or opaque
		boolean explicit = true;
		// This is the same explicit rule as in createSignedAndEncryptedData: only false, in any
		// case and with any spacing, selects implicit signing.
		String tmp = ValuesEmulator.getString(pipeline, "explicit");
		if (tmp != null && tmp.trim().equalsIgnoreCase("false")) {
			explicit = false;
		}

		SignedContent_WM sc = null;

		// creates the SignedContent data structure
		if (explicit) {
			sc = new SignedContent_WM(false, null);
		} else {
			sc = new SignedContent_WM(true, "signed-data");
		}

		MimePart msg = null;

		// check source
		try {
			// mimeSrc may be an InputStream or a byte[], both parsed into a new MimeMessage_WM, or
			// a MimeData. Every other type, and null, is rejected.
			Object src = ValuesEmulator.get(pipeline, "mimeSrc");

			msg = null;

			if (src instanceof InputStream) {
				msg = new MimeMessage_WM(session, (InputStream) src);
			} else if (src instanceof byte[]) {
				ByteArrayInputStream bin = new ByteArrayInputStream(
						(byte[]) src);
				msg = new MimeMessage_WM(session, bin);
			} else if (src instanceof MimeData) {
				msg = ((MimeData) src)._thisPart;
			} else if (src != null) {
				String[] args = {src.getClass().getName()};
				MimeDataUtil.throwException(1, ERR_CREATE_SIGNED_BAD_MIMESRC,
						args);
			} else {
				MimeDataUtil.throwException(1, ERR_CREATE_SIGNED_NULL_MIMESRC);
			}

			// signData builds the signed message and returns it as a new MimeData. The source part
			// supplies the data handler that sc shares.
			MimeData mimeData = signData(session, sc, msg, explicit, certs,
					privKey, signerCert);

			ValuesEmulator.put(pipeline, "mimeData", mimeData);
		} catch (MessagingException me) {
			MimeDataUtil.wrapException(me, 1, ERR_MESSAGING);
		} catch (NoSuchAlgorithmException me) {
			// A NoSuchAlgorithmException, for example from an unknown digest name, is reported
			// with the messaging code.
			MimeDataUtil.wrapException(me, 1, ERR_MESSAGING);
		} catch (IOException ioe) {
			MimeDataUtil.wrapException(ioe, 1, ERR_IO);
		} catch (java.security.InvalidKeyException e) {
			MimeDataUtil.wrapException(e, 1, ERR_INVALID_KEY);
		}
	}

	/**
	 * Collects every header of msg except Mime-Version and Message-ID, in the order
	 * getNonMatchingHeaders returns them. It returns null rather than an empty array when none
	 * remain, and every caller tests for null before setting the inner headers.
	 */
	protected static Header[] toCopy(MimePart msg)
			throws MessagingException {
		List track = new ArrayList();
		// go through message headers and copy them to the content/content of
		// the process data
		Enumeration headers = msg.getNonMatchingHeaders(HEADERS_NOT_TO_COPY_2);

		while (headers.hasMoreElements()) {
			Header header = (Header) headers.nextElement();
			track.add(header);
		}

		int size = track.size();

		Header[] headers1 = null;

		if (size > 0) {
			headers1 = new Header[size];
			track.toArray(headers1);
		}

		return headers1;
	}

	/**
	 * certs certificates that can be used to verify the signature represented
	 * by the SignedData this argument is optional. If null, no certificates
	 * should be added
	 * @exception ServiceException error occurred in service
	 * @exception MessagingException
	 * @exception IOException
	 * @exception InvalidKeyException
	 */
	protected static MimeData signData(Session session, SignedContent sc,
			MimePart msg, boolean explicit, X509Certificate[] certs,
			PrivateKey privKey, X509Certificate signerCert)
			throws MessagingException, IOException, InvalidKeyException,
			ServiceException, NoSuchAlgorithmException {

		// check to see if we need to create a digest.
		Object content = msg.getContent();
		// Digest detection is the same as in signAndEncrypt: only digest-aware content types
		// supply an algorithm name.
		String digestAlg = null;
		if (content instanceof MimeMessage_WM) {
			MessageDigestOutputStream digestStream = ((MimeMessage_WM) content)
					.getDigestWrapper();
			if (digestStream != null) {
				MessageDigest msgDigest = digestStream.getDigestObject();
				if (msgDigest != null) {
					digestAlg = msgDigest.getAlgorithm();
				}
			}
		} else if (content instanceof SMimeMultipart_WM) {
			MessageDigestOutputStream digestStream = ((SMimeMultipart_WM) content)
					.getDigestWrapper();
			if (digestStream != null) {
				MessageDigest msgDigest = digestStream.getDigestObject();
				if (msgDigest != null) {
					digestAlg = msgDigest.getAlgorithm();
				}
			}
		} else if (content instanceof MimeBodyPart_WM) {
			MessageDigestOutputStream digestStream = ((MimeBodyPart_WM) content)
					.getDigestWrapper();
			if (digestStream != null) {
				MessageDigest msgDigest = digestStream.getDigestObject();
				if (msgDigest != null) {
					digestAlg = msgDigest.getAlgorithm();
				}
			}
		} else if (content instanceof DigestableInputStream) {
			digestAlg = ((DigestableInputStream) content)._algorithm;
		} else if (content instanceof SharedTSpaceInputStream_WM) {
			digestAlg = ((SharedTSpaceInputStream_WM) content)._algorithm;
		}

		// The encoding is read from the source before sc takes the data handler. A null encoding
		// becomes 7bit, so the inner content always has an explicit transfer encoding.
		String encoding = msg.getEncoding();

		// get all non-MIME headers
		Header[] headers = toCopy(msg);

		// now set content and encoding
		sc.setDataHandler(msg.getDataHandler());

		if (encoding == null)
			encoding = "7bit";

		sc.setContentContentTransferEncoding(encoding);

		if (certs != null)
			sc.setCertificates((iaik.x509.X509Certificate[]) certs);

		// Digest selection is the same as in signAndEncrypt: a non-blank name picks the
		// four-argument addSigner.
		if (digestAlg != null && digestAlg.trim().length() > 0) {
			// specify digest algorithm
			sc.addSigner(privKey, (iaik.x509.X509Certificate) signerCert,
					Sign.getAlgorithmId(digestAlg), null);
		} else {
			sc.addSigner(privKey, (iaik.x509.X509Certificate) signerCert);
		}

		// add the headers to the signed container
		if (headers != null)
			sc.setContentContentHeaders(headers);

		// The outer message holds the signed structure. sc writes its headers only after the
		// content is set.
		MimeMessage mimeMsg = new MimeMessage_WM(session);

		mimeMsg.setContent(sc, sc.getContentType());
		sc.setHeaders(mimeMsg);
		MimeBodyPart mbp = null;
		// As in every builder, Message-ID is replaced after saveChanges.
		mimeMsg.saveChanges();
		mimeMsg.removeHeader("Message-ID");
		mimeMsg.setHeader("Message-ID", "<"
				+ getUniqueMessageIDValue(session) + ">");

		return new MimeData(mimeMsg, false);
	}

	/**
	 * processEncryptedData internal service implementation. Decrypts the
	 * encrypted data with the recipient certificate and private key.
	 * 
	 * Input: implicit
	 * 
	 * Output : Sets variable with name "mimeData" of class MimeData
	 *  
	 */
	public final static void processEncryptedData(IData pipeline)
			throws ServiceException {
		Object srcValue = ValuesEmulator.get(pipeline, "mimeSrc");

		Properties props = System.getProperties();
		Session session = Session.getDefaultInstance(props, null);

		MimePart msg = null;

		MimeData md = null;
		// createDigest must be yes, in any case, to turn on the digest. digestAlgorithm is then
		// taken exactly as given and is null when absent, so callers need to supply it together
		// with createDigest.
		boolean makeDigest = false;
		boolean useTSpace = false;
		boolean delayDigest = false;
		String digestAlgorithm = "SHA-1";

		// useTSpace must be the string true, in any case. It selects the explicit PKCS#7 parsing
		// path, which may also cache a large plaintext in a tspace reservation.
		if ("true".equalsIgnoreCase((String)ValuesEmulator.get(pipeline, "useTSpace"))) {
			useTSpace = true;
		}
		
		if ("yes".equalsIgnoreCase((String) ValuesEmulator.get(pipeline,
				"createDigest"))) {
			makeDigest = true;
			digestAlgorithm = (String) ValuesEmulator.get(pipeline, "digestAlgorithm");
		}

		// A byte array is wrapped so that it takes the stream path below.
		if (srcValue instanceof byte[]) {
			srcValue = new ByteArrayInputStream((byte[]) srcValue);
		}

		// The stream is parsed first as a full message. If that throws, it is parsed as a body
		// part, and if that fails too the input is rejected.
		if (srcValue instanceof InputStream) {
			InputStream in_stream = (InputStream) srcValue;
			try {
				msg = new MimeMessage_WM(session, in_stream);
			} catch (Exception me) {
				try {
					msg = new MimeBodyPart_WM(in_stream);
				} catch (Exception e) {
					MimeDataUtil.wrapException(e, 1, ERR_INPUTDATA_NOT_RECOG);
				}
			}
		} else if (srcValue instanceof MimeData) {
			// A MimeData source must already be parsed. Its part is used directly, and md is kept
			// so that its size can decide on caching.
			md = (MimeData) srcValue;
			if (!(md.isParsed())) {
				MimeDataUtil.throwException(1, ERR_NOT_PARSED);
			}
			msg = md._thisPart;
		} else {
			MimeDataUtil.throwException(1, ERR_INVALID_INPUTSTREAM);
		}

		EncryptedContent ec = null;

		// verify recipient certificate
		X509Certificate cert = null;

		// check recipients
		PrivateKey privKey = null;

		// recipientCert selects which recipient entry of the envelope is decrypted. It must be one
		// encoded certificate given as byte[].
		Object recipientCertValue = ValuesEmulator.get(pipeline, "recipientCert");
		byte[] certBytes = null;
		if (recipientCertValue != null
				&& (recipientCertValue instanceof byte[])) {
			certBytes = (byte[]) recipientCertValue;
		} else
			MimeDataUtil.throwException(1, ERR_INVALID_RECIP_CERT);
		try {
			cert = Util.loadCertificate(certBytes);
		} catch (CertificateException ce) {
			MimeDataUtil.wrapException(ce, 1, ERR_CERT_NOT_RECOGNIZABLE);
		}

		// verify recipient private key
		Object keyValue = ValuesEmulator.get(pipeline, "privKey");
		// The private key is loaded raw first and Base64-decoded on any failure, as in the signing
		// services.
		byte[] priv_key = null;

		if (keyValue == null || (!(keyValue instanceof byte[]))) {
			MimeDataUtil.throwException(1, ERR_BAD_PRIV_KEY);
		} else {
			priv_key = (byte[]) keyValue;
		}

		try {
			privKey = Util.loadRSAPrivateKey(priv_key);
		} catch (Exception e) {
			try {
				// try decoding it (assuming it's base64 encoded)
				priv_key = Base64.decode(priv_key);

				privKey = Util.loadRSAPrivateKey(priv_key);
			} catch (java.security.InvalidKeyException ike) {
				MimeDataUtil.wrapException(ike, 1, ERR_BAD_PRIV_KEY);
			}
		}

		// Both the certificate and the key must have loaded before decryption is attempted.
		if (privKey == null || cert == null) {
			MimeDataUtil.throwException(1, ERR_SMIME_PROC_ENCRYPT_MISSING);
		}

		try {

			// turn off the provider's old MD5 handling
			IAIK.setUseOldMd5(false);
			InputStream myContent = null;

			// Decryption works on the raw bytes of the part, which are still transfer-encoded.
			// Each path below therefore undoes the encoding itself.
			if (msg instanceof MimeMessage) {
				myContent = ((MimeMessage) msg).getRawInputStream();
			} else if (msg instanceof MimeBodyPart) {
				myContent = ((MimeBodyPart) msg).getRawInputStream();
			} else {
				String[] args = {(msg == null ? "null" : msg.getClass().getName())};
				MimeDataUtil.throwException(1, ERR_UNKNOWN_MIME_PART, args);
			}

			InputStream clearStream = null;

			String contentEncoding = msg.getEncoding();

			Digestable digest = null;

			Reservation reservation = null;

			// There are three paths: tspace parses the envelope explicitly and may cache; a shared
			// raw stream gets a SharedDecryptionStream; any other stream is parsed explicitly
			// without caching.
			if (useTSpace) {
				InputStream in = myContent;
				if (contentEncoding != null) {
					in = MimeUtility.decode(myContent, contentEncoding);
				}

				// build encrypted stream info from contentinputstream
				ContentInfoStream cinfo = new ContentInfoStream(in);

				// get encrypted data
				EnvelopedDataStream info = new EnvelopedDataStream(cinfo
						.getContentInputStream());

				// recipient?
				RecipientInfo recipientInfo = info
						.getRecipientInfo((iaik.x509.X509Certificate) cert);
				// If the certificate matches no recipient in the envelope, the call ends with a
				// ServiceException.
				if (recipientInfo == null) {
					String message = SystemLog2.clientFormat(1, 3259);
					throw new ServiceException(message);
				}

				SecretKey secretKey = null;
				EncryptedContentInfoStream eci = null;

				// decrypt the content encryption key with the private key
				secretKey = recipientInfo.decryptKey(privKey);

				// getParameters sets up the content cipher with the recovered key. The returned
				// stream then yields plaintext.
				eci = getParameters(info, secretKey);

				// With a digest, the plaintext flows through a DigestableInputStream that hashes
				// it as it is read, set up for MimeBodyPart_WM.HEADERS_FOR_DIGEST. Without one,
				// the envelope's own input stream is read.
				if (makeDigest) {
					DigestableInputStream in_stream = null;
					
					in_stream = new DigestableInputStream(eci.getInputStream());
					in_stream.setDigestInfo(digestAlgorithm, true,MimeBodyPart_WM.HEADERS_FOR_DIGEST);
					digest = in_stream;					
					clearStream = new BufferedInputStream(in_stream, 2048);									
				} else {
					clearStream = new BufferedInputStream(info.getInputStream(), 2048);
				}

				// large documents are cached in tspace
				if (md != null && md.getSize() > Const.getLargeDocSize() && Const.getLargeDocSize() > -1) {
					ReservationAgent agent = ReservationAgent.current();
					reservation = agent.createReservation(md.getSize() + 5000);
					OutputStream out = reservation.getOutputStream();
					int read = -1;
					byte[] buf = new byte[2048];
					// The whole plaintext is copied now, so any digest is complete when this loop
					// ends. A read that returns 0 also ends the loop.
					while ((read = clearStream.read(buf)) > 0) {
						out.write(buf, 0, read);
					}
					out.close();
					// Later readers get the cached plaintext from the reservation instead of the
					// cipher stream.
					clearStream = new SharedTSpaceInputStream_WM(reservation);
				}
			} else if (myContent instanceof SharedInputStream) {
				Object syncObj = null;
				// syncObj is passed as null. The stream receives the shared raw stream, the
				// encoding, the certificate and the key.
				clearStream = new SharedDecryptionStream(
						(SharedInputStream) myContent, contentEncoding,
						(iaik.x509.X509Certificate) cert, privKey, syncObj);
				// On this path the decryption stream itself is the digest source.
				if (makeDigest) {
					digest = (SharedDecryptionStream) clearStream;
					digest.setDigestInfo(digestAlgorithm, true,MimeBodyPart_WM.HEADERS_FOR_DIGEST);
				}
			} else {
				// Same parsing as the tspace path, but without caching.
				InputStream in = myContent;
				if (contentEncoding != null) {
					in = MimeUtility.decode(myContent, contentEncoding);
				}

				// build encrypted stream info from contentinputstream
				ContentInfoStream cinfo = new ContentInfoStream(in);

				// get encrypted data
				EnvelopedDataStream info = new EnvelopedDataStream(
						cinfo.getContentInputStream());

				// recipient?
				RecipientInfo recipientInfo = info
						.getRecipientInfo((iaik.x509.X509Certificate) cert);

				SecretKey secretKey = null;
				EncryptedContentInfoStream eci = null;

				// decrypt the content encryption key with the private key
				secretKey = recipientInfo.decryptKey(privKey);

				eci = getParameters(info, secretKey);

				if (makeDigest) {
					DigestableInputStream in_stream = null;

					in_stream = new DigestableInputStream(eci.getInputStream());
					in_stream.setDigestInfo(digestAlgorithm, true,MimeBodyPart_WM.HEADERS_FOR_DIGEST);
					
					clearStream = new BufferedInputStream(in_stream, 2048);									
					digest = in_stream;										
				} else {
					clearStream = new BufferedInputStream(info.getInputStream(), 2048);
				}
			}
			
			// wrap in mime body part
			MimeBodyPart mimeMsg = new MimeBodyPart_WM(clearStream);

			// setAltDigest receives the digest source, which is null when no digest was requested.
			MimeData mimeData = new MimeData(mimeMsg, true);
			mimeData.setAltDigest(digest);

			// after mimeData is set, check SMime headers.
			Mime.checkSMime(mimeData, pipeline);

			// mimeData is published last, after the S/MIME header check on the decrypted part.
			ValuesEmulator.put(pipeline, "mimeData", mimeData);
		} catch (ReservationException ioe) {
			// Each library failure maps to its own code; parameter and algorithm problems share
			// ERR_CANT_PARSE_ENCRYPT.
			MimeDataUtil.wrapException(ioe, 1, ERR_RESERVATION_EXCEPTION);
		} catch (MessagingException e) {
			MimeDataUtil.wrapException(e, 1, ERR_MESSAGING);
		} catch (IOException e) {
			MimeDataUtil.wrapException(e, 1, ERR_IO);
		} catch (PKCSParsingException e) {
			MimeDataUtil.wrapException(e, 1, ERR_CANT_PARSE_ENCRYPT);
		} catch (InvalidAlgorithmParameterException e) {
			MimeDataUtil.wrapException(e, 1, ERR_CANT_PARSE_ENCRYPT);
		} catch (InvalidKeyException e) {
			MimeDataUtil.wrapException(e, 1, ERR_INVALID_DECRYPTION_KEY);
		} catch (PKCSException e) {
			MimeDataUtil.wrapException(e, 1, ERR_CANT_DECRYPT_KEY);
		} catch (NoSuchAlgorithmException e) {
			MimeDataUtil.wrapException(e, 1, ERR_CANT_PARSE_ENCRYPT);
		}
	}

	/**
	 * processCertsOnlyData internal service implementation. processes
	 * certs-only data and returns the encoded certificates it contains
	 * 
	 * Input: implicit
	 * 
	 * Output : Sets variable with name "certificates"
	 *  
	 */
	public final static void processCertsOnlyData(IData pipeline)
			throws ServiceException {
		MimePart msg = null;

		// The input key here is mimeData, not mimeSrc as in the other services. An InputStream or
		// an already parsed MimeData is accepted.
		Object dataObj = ValuesEmulator.get(pipeline, "mimeData");

		Properties props = System.getProperties();
		Session session = Session.getDefaultInstance(props, null);

		if (dataObj instanceof InputStream) {
			InputStream in_stream = (InputStream) dataObj;
			try {
				// Only a MessagingException leads to the body-part fallback here, while
				// processEncryptedData retries on any exception.
				msg = new MimeMessage_WM(session, in_stream);
			} catch (MessagingException me) {
				try {
					msg = new MimeBodyPart_WM(in_stream);
				} catch (Exception e) {
					MimeDataUtil.wrapException(e, 1, ERR_INPUTDATA_NOT_RECOG);
				}
			}
		} else if (dataObj instanceof MimeData) {
			MimeData md = (MimeData) dataObj;
			if (!md.isParsed()) {
				MimeDataUtil.throwException(1, ERR_NOT_PARSED);
			}

			msg = md._thisPart;
		} else {
			MimeDataUtil.throwException(1, ERR_INVALID_MIMEDATA);
		}

		boolean verify = false;
		int errorCode = 0;
		SignedContent sc = null;
		Certificate[] certs = null;

		try {
			// getContent goes through the registered handlers. Certs-only data must come back as
			// one of the two iaik SignedContent types; anything else is rejected.
			dataObj = ((Part) msg).getContent();
		} catch (Exception e) {
			MimeDataUtil.wrapException(e, 1, ERR_COULD_NOT_GET_CONTENT);
		}

		if (dataObj instanceof SignedContent) {
			sc = (SignedContent) dataObj;
			certs = sc.getCertificates();
		} else if (dataObj instanceof iaik.security.smime.SignedContent) {
			iaik.security.smime.SignedContent securitySC = (iaik.security.smime.SignedContent) dataObj;
			certs = securitySC.getCertificates();
		} else
			MimeDataUtil.throwException(1, ERR_CERTS_ONLY_DATA_NOT_RECOG);

		// get encoded certificates
		Object[] encodedCerts = null;
		try {
			// Each certificate is returned in its getEncoded form. The output is null, not an
			// empty array, when the data holds no certificates.
			if (certs != null && certs.length > 0) {
				encodedCerts = new Object[certs.length];
				for (int i = 0; i < certs.length; i++)
					encodedCerts[i] = certs[i].getEncoded();
			}
		} catch (Exception e) {
			// Encoding failures surface as EXMLException rather than as a coded ServiceException.
			throw new EXMLException("encoding", e);
		}
		// now set it in the pipeline
		ValuesEmulator.put(pipeline, "certificates", encodedCerts);
	}

	/**
	 * processSignedData internal service implementation. processes signed data
	 * into the content that was signed. and verifies signatures.
	 * 
	 * Input: implicit
	 *  
	 */
	public final static void processSignedData(IData pipeline)
			throws ServiceException {
		boolean verify = false;
		int errorCode = 0;

		SMimeSigned signed_data = null;
		MimeData md = null;
		InputStream sigStream = null;
		boolean makeDigest = false;
		byte[] digest = null;
		String digestAlgorithm = "SHA-1";

		// The digest settings are read as in processEncryptedData. For multipart/signed input,
		// micalg later overrides digestAlgorithm for the SHA family.
		if ("yes".equalsIgnoreCase((String)ValuesEmulator.get(pipeline, "createDigest"))) {
			makeDigest = true;
			digestAlgorithm = (String)ValuesEmulator.get(pipeline, "digestAlgorithm");
		}

		// The source may be an InputStream, tried as a message and then as a body part, or a
		// parsed MimeData.
		Object srcValue = ValuesEmulator.get(pipeline, "mimeSrc");

		MimePart msg = null;

		Properties props = System.getProperties();
		Session session = Session.getDefaultInstance(props, null);

		if (srcValue instanceof InputStream) {
			InputStream in_stream = (InputStream) srcValue;
			try {
				msg = new MimeMessage_WM(session, in_stream);
			} catch (MessagingException me) {
				try {
					msg = new MimeBodyPart_WM(in_stream);
				} catch (Exception e) {
					MimeDataUtil.wrapException(e, 1, ERR_INPUTDATA_NOT_RECOG);
				}
			}
		} else if (srcValue instanceof MimeData) {
			MimeData srcData = (MimeData) srcValue;
			if (!srcData.isParsed()) {
				MimeDataUtil.throwException(1, ERR_NOT_PARSED);
			}
			msg = srcData._thisPart;
		} else {
			MimeDataUtil.throwException(1, ERR_INVALID_MIMESRC);
		}

		try {
			InputStream myContent = null;

			if (msg instanceof MimeMessage) {
				myContent = ((MimeMessage) msg).getRawInputStream();
			} else if (msg instanceof MimeBodyPart) {
				myContent = ((MimeBodyPart) msg).getRawInputStream();
			} else {
				String[] args = {(msg == null ? "null" : msg.getClass().getName())};
				MimeDataUtil.throwException(1, ERR_UNKNOWN_MIME_PART, args);
			}

			// The content type decides the mode. multipart/signed is explicit, with data and
			// signature in separate parts; pkcs7-mime is implicit, with one stream parsed as a
			// whole; anything else is rejected.
			String ct = msg.getContentType();
			ContentType contentType = new ContentType(ct);

			contentType.getBaseType();
			StringBuffer sb = new StringBuffer();
			boolean explicit = false;

			if (contentType.match("multipart/signed")) {
				explicit = true;
				ParameterList params = contentType.getParameterList();
				// micalg is mandatory for multipart/signed and picks the algorithm passed to
				// SMimeSigned. For example, micalg=SHA256 gives sha256 and a digestAlgorithm of
				// SHA-256.
				String micalg = params.get("micalg");
				if (micalg == null) {
					MimeDataUtil.throwException(1, ERR_NULL_MICALG);
				}
				// map the micalg parameter to the digest algorithm
				AlgorithmID algorithmid = null;
				if (micalg.equalsIgnoreCase("SHA")
						|| micalg.equalsIgnoreCase("SHA-1")
						|| micalg.equalsIgnoreCase("SHA1")
						|| micalg.equalsIgnoreCase("RSA-SHA1")) {
					algorithmid = AlgorithmID.sha1;
					digestAlgorithm = "SHA-1";					
				} else if (micalg.equalsIgnoreCase("SHA-256") || micalg.equalsIgnoreCase("SHA256")) {
					algorithmid = AlgorithmID.sha256;
					digestAlgorithm = "SHA-256";
				} else if (micalg.equalsIgnoreCase("SHA-384") || micalg.equalsIgnoreCase("SHA384")) {
					algorithmid = AlgorithmID.sha384;
					digestAlgorithm = "SHA-384";					
				} else if (micalg.equalsIgnoreCase("SHA-512") || micalg.equalsIgnoreCase("SHA512")) {
					algorithmid = AlgorithmID.sha512;					
					digestAlgorithm = "SHA-512";
				} else if (micalg.equalsIgnoreCase("MD5") || micalg.equalsIgnoreCase("RSA-MD5")) {
					// MD5 sets the algorithm ID but leaves digestAlgorithm as it was.
					algorithmid = AlgorithmID.md5;
				} else {					
					String[] args = {micalg};
					MimeDataUtil.throwException(1, ERR_UNKNOWN_MICALG, args);
				}

				// smime sigs must keep existing content and transfer encoding
				// headers
				Enumeration e = msg.getAllHeaders();
				// Rebuilds a header block so the body can be parsed again. For the Content-Type
				// header, a copy with subtype related is written first; then every header except
				// Message-ID and Mime-Version is appended as it is.
				while (e.hasMoreElements()) {
					Header h = (Header) e.nextElement();
					if (h.getName().equalsIgnoreCase("content-type")) {
						contentType.setSubType("related");
						sb.append("Content-Type: " + contentType.toString());
						sb.append("\r\n");
					}
					if (!h.getName().equalsIgnoreCase("Message-id")
							&& !h.getName().equalsIgnoreCase("Mime-Version")) {
						sb.append(h.getName() + ": " + h.getValue());
						sb.append("\r\n");
					}
				}
				// A blank line ends the header block before the raw body.
				sb.append("\r\n");

				byte[] prefixBytes = (sb.toString()).getBytes("UTF8");
				InputStream msg2src = null;

				// A shared raw stream is joined to the prefix through SharedSequencedInputStream,
				// so the result stays shareable. Other streams are joined with SequenceInputStream
				// and buffered.
				if (myContent instanceof SharedInputStream) {
					msg2src = new SharedSequencedInputStream(prefixBytes,
							(SharedInputStream) myContent);
				} else {
					msg2src = new BufferedInputStream(new SequenceInputStream(
							new ByteArrayInputStream(prefixBytes), myContent));
				}

				// msg2 is a MimeMessage_WM, so we will be able to read the
				// multipart prefix
				// and set up the correct content-type headers
				MimeMessage msg2 = new MimeMessage_WM(session, msg2src);
				// Because the rebuilt type is multipart/related, getContent resolves through the
				// multipart handlers rather than the multipart/signed entry, and it must return a
				// MimeMultipart.
				Object content = msg2.getContent();

				if (!(content instanceof MimeMultipart)) {
					MimeDataUtil.throwException(1, ERR_BAD_MPART_SIGNED);
				}

				// dataBodyPart is a MimeBodyPart
				MimeMultipart signedParts = (MimeMultipart) content;

				// Part 0 holds the signed data and part 1 the signature.
				BodyPart dataBodyPart = signedParts.getBodyPart(0);

				// now create a MimeData using this body part because the method
				// checkSMime needs
				// to be able to read headers from it.
				md = new MimeData((MimePart) dataBodyPart, true);
				ValuesEmulator.put(pipeline, "mimeData", md);

				InputStream rawContentStream = null;
				if (dataBodyPart instanceof MimeBodyPart)
					rawContentStream = ((MimeBodyPart) dataBodyPart).getRawInputStream();
				else {
					String[] args = {(dataBodyPart == null ? "null" : dataBodyPart.getClass().getName())};
					MimeDataUtil.throwException(1,
							ERR_BAD_BODY_PART_TYPE, args);
				}

				// The signed bytes are the header lines of the data part, each ended with CRLF,
				// then a blank line, then the part's raw body.
				sb = new StringBuffer();
				Enumeration e1 = ((MimePart) dataBodyPart).getAllHeaderLines();
				while (e1.hasMoreElements()) {
					sb.append((String) e1.nextElement());
					sb.append("\r\n");
				}
				sb.append("\r\n");
				prefixBytes = sb.toString().getBytes("UTF8");

				InputStream dataStream = null;
				if (rawContentStream instanceof SharedInputStream) {
					dataStream = new SharedSequencedInputStream(prefixBytes,
							(SharedInputStream) rawContentStream);
				} else {
					dataStream = new BufferedInputStream(
							new SequenceInputStream(new ByteArrayInputStream(
									prefixBytes), rawContentStream));
				}
				BodyPart sigBodyPart = signedParts.getBodyPart(1);
				sigStream = sigBodyPart.getInputStream();
				// SMimeSigned is built over the data stream with the single micalg algorithm. The
				// signature is decoded only after the data has been read.
				signed_data = new SMimeSigned(dataStream,new AlgorithmID[] { algorithmid });
			} else if (contentType.match("application/x-pkcs7-mime")
					|| contentType.match("application/pkcs7-mime")) {
				// An implicit signature is first decoded from its transfer encoding. Without an
				// encoding, the raw stream is used as it is.
				String contentEncoding = msg.getEncoding();

				InputStream decoder = null;

				if (contentEncoding != null) {
					decoder = MimeUtility.decode(myContent, contentEncoding);
				} else {
					decoder = myContent;
				}

				signed_data = new SMimeSigned(decoder);
			} else {
				String[] args = {contentType.getBaseType()};
				MimeDataUtil.throwException(1, ERR_CANT_HANDLE_CONTENT_TYPE, args);
			}

			// Each branch below reads dataIs to its end before the signature is decoded or
			// verified.
			InputStream dataIs = signed_data.getInputStream();

			// read everything getting the signer cert
			byte[] buf = new byte[2048];
			int read = -1;

			if (!explicit) {
				Reservation res= null;
				InputStream msgSrc = null;
				// For implicit signatures the extracted content becomes mimeData. It is cached in
				// tspace when the raw stream reports more bytes available than the limit and the
				// limit is not -1.
				if (myContent.available() > Const.getLargeDocSize() && Const.getLargeDocSize() > -1) {
					ReservationAgent agent = ReservationAgent.current();
					res = agent.createReservation(myContent.available());
					OutputStream out = res.getOutputStream();

					if (makeDigest) {
						// The digest wrapper sits in front of the reservation stream, so the
						// digest covers exactly the bytes that are stored.
						out = new MessageDigestOutputStream(out, digestAlgorithm);
					}
					while ((read = dataIs.read(buf)) > 0) {
						out.write(buf, 0, read);
					}
					out.close();
					if (makeDigest) {
						// The cast works because out was wrapped above whenever makeDigest is
						// true.
						digest = ((MessageDigestOutputStream)out).getDigest();
					}
					msgSrc = new SharedTSpaceInputStream_WM(res);
				} else {
					ByteArrayOutputStream out = new ByteArrayOutputStream();

					MessageDigestOutputStream dout = null;
					if (makeDigest) {
						dout = new MessageDigestOutputStream(out, digestAlgorithm);
					} else {
						// A wrapper is created even without a digest; its digest is read only when
						// makeDigest is true.
						dout = new MessageDigestOutputStream(out, null);
					}

					while ((read = dataIs.read(buf)) > 0) {
						dout.write(buf, 0, read);
					}
					if (makeDigest) {
						digest = dout.getDigest();
					}
					msgSrc = new ByteArrayInputStream(out.toByteArray());
				}

				// The extracted content is parsed into a new MimeData, which becomes the
				// pipeline's mimeData.
				md = new MimeData(msgSrc);
				ValuesEmulator.put(pipeline, "mimeData", md);
			} else {
				if (makeDigest == true) {
					// For explicit signatures the data stays in the original part. The stream is
					// only hashed, with a null target, or read and dropped.
					MessageDigestOutputStream out = new MessageDigestOutputStream(null, digestAlgorithm);
					while ((read = dataIs.read(buf)) > 0) {
						out.write(buf, 0, read);
					}
					digest = out.getDigest();
				} else {
					while ((read = dataIs.read(buf)) > 0) {
					}
				}
				// The detached signature is decoded only now, after the data stream has been fully
				// read.
				signed_data.decode(sigStream);
			}
			// check SMime headers of the extracted content
			if (md != null) {
				// This check is skipped when md was never set.
				Mime.checkSMime(md, pipeline);
			}
			if (digest != null) {
				// The digest is published as Base64 text, decoded as UTF-8.
				ValuesEmulator.put(pipeline, "messageDigest", new String(Base64.encode(digest,false),"UTF8"));
			}
		} catch (ParseException e) {
			MimeDataUtil.wrapException(e, 1, ERR_CANT_GET_CONTENT_TYPE);
		} catch (IOException e) {
			MimeDataUtil.wrapException(e, 1, ERR_IO);
		} catch (ReservationException e) {
			MimeDataUtil.wrapException(e, 1, ERR_RESERVATION_EXCEPTION);
		} catch (NoSuchAlgorithmException e) {
			String[] args = {(digestAlgorithm == null ? "null" : digestAlgorithm)};
			MimeDataUtil.wrapException(e, 1, ERR_BAD_DIGEST_ALG,args);
		} catch (MessagingException e) {
			MimeDataUtil.wrapException(e,1,ERR_MESSAGING);		
		}

		// From here on, failures are reported through errorCode and errorMessage, not exceptions.
		// verify reflects only the signature check: chain and trust failures below set an
		// errorCode but leave verify true.
		ValuesEmulator.put(pipeline, "verify", "false");

		X509Certificate[] certs = null;

		// signerCertChain is optional. When present it must be an Object[] of byte[]; a value of
		// another type gives errorCode 1 and ends the call.
		Object chainValue = ValuesEmulator.get(pipeline, "signerCertChain");
		Object[] certObjs = null;

		if (chainValue != null) // no certs
		{
			if (chainValue instanceof Object[]) {
				certObjs = (Object[]) chainValue;
			} else {
				ValuesEmulator.put(pipeline, "errorCode", "1");

				ValuesEmulator.put(pipeline, "errorMessage", SystemLog2
						.clientFormat(1, Integer.parseInt(ERR_VERIFY_SIG_1)));
				return;
			}
		}

		// encode certificates
		if (certObjs != null) {
			certs = new iaik.x509.X509Certificate[certObjs.length];
			for (int i = 0; i < certObjs.length; i++) {
				// The boxed index is the message argument for codes 2 and 3.
				Object[] args = {i};

				if (certObjs[i] instanceof byte[]) {
					try {
						certs[i] = Util.loadCertificate((byte[]) certObjs[i]);
					} catch (CertificateException ce) {
						ValuesEmulator.put(pipeline, "errorCode", "2");
						String message = SystemLog2.clientFormat(1,
								Integer.parseInt(ERR_VERIFY_SIG_2), args);
						ValuesEmulator.put(pipeline, "errorMessage", message);
						return;
					}
				} else {
					ValuesEmulator.put(pipeline, "errorCode", "3");
					String message = SystemLog2.clientFormat(1, Integer
							.parseInt(ERR_VERIFY_SIG_3), args);
					ValuesEmulator.put(pipeline, "errorMessage", message);
					return;
				}
			}
		}

		X509Certificate signer = null;

		// These are the certificates embedded in the signature. They are replaced by the
		// callback's result when an InternalCertCallback sits in the pipeline under
		// --certCallBack--.
		X509Certificate[] certificates = signed_data.getX509Certificates();
		
		Object callback = ValuesEmulator.get(pipeline,"--certCallBack--");
		if (callback != null && callback instanceof InternalCertCallback) {
			InternalCertCallback iCallback = (InternalCertCallback)callback;
			certificates = iCallback.getSignerCerts(md);
		}
			
		try {
			// verify() returns the signer certificate it used. On SignatureException, the first
			// certificate of signerCertChain is tried as the signer; without a chain the call ends
			// with errorCode 4.
			signer = signed_data.verify();
			ValuesEmulator.put(pipeline, "verify", "true");
		} catch (SignatureException e) {
			// try and find certificate
			if (certs == null) { // error condition
				SystemLog2.log(10, "Certs == null!");
				ValuesEmulator.put(pipeline, "errorCode", "4");
				ValuesEmulator.put(pipeline, "errorMessage", SystemLog2
						.clientFormat(1, Integer.parseInt(ERR_VERIFY_SIG_4)));
				return;
			} else {
				try {
					// Only certs[0] is tried, so the supplied chain must start with the signer.
					signed_data.verify(certs[0].getPublicKey());

					signer = certs[0];

					ValuesEmulator.put(pipeline, "verify", "true");
				} catch (SignatureException se) {
					se.printStackTrace();
					ValuesEmulator.put(pipeline, "errorCode", "4");
					ValuesEmulator.put(pipeline, "errorMessage", SystemLog2
							.clientFormat(1, Integer
									.parseInt(ERR_VERIFY_SIG_4)));
					return;
				}
			}
		}

		if (signer != null) {
			// signerCert is overwritten with the verified certificate object, replacing any input
			// of that name.
			ValuesEmulator.put(pipeline, "signerCert", signer);

			/*
			 * verify certificate path for signer certificate and check that
			 * the chain is trusted
			 */
			wmChainVerifier verifier = wmChainVerifier.getDefault();
			// Choosing the chain: the supplied signerCertChain wins whenever it is present, and
			// the embedded or callback certificates are used only without it. With neither,
			// totalCerts stays null.
			X509Certificate[] totalCerts = null;

			// choose the list of certs

			if (certificates != null && certs != null) {
				totalCerts = certs;
			} else if (certs != null && certificates == null) {
				totalCerts = certs;
			} else if (certs == null && certificates != null) {
				totalCerts = certificates;
			}

			try {
				// A chain is built from the signer and totalCerts and then checked. An expired
				// certificate gives errorCode 5, and any other failure gives 6.
				certs = Util.buildCertificateChain(signer, totalCerts);

				verifier = wmChainVerifier.getDefault();

				verifier.verifyChain(certs); 
			} catch (CertificateExpiredException cee) {
				ValuesEmulator.put(pipeline, "errorCode", "5");

				ValuesEmulator.put(pipeline, "errorMessage", SystemLog2
						.clientFormat(1, Integer.parseInt(ERR_VERIFY_SIG_5)));
				return;
			} catch (Exception e) {
				e.printStackTrace();
				ValuesEmulator.put(pipeline, "errorCode", "6");

				ValuesEmulator.put(pipeline, "errorMessage", SystemLog2
						.clientFormat(1, Integer.parseInt(ERR_VERIFY_SIG_6)));
				return;
			}

			try {
				// Trust is checked separately from validity. An exception and an untrusted chain
				// both give errorCode 7.
				verify = verifier.isTrustedChain(certs);
			} catch (Exception e) {
				ValuesEmulator.put(pipeline, "errorCode", "7");
				ValuesEmulator.put(pipeline, "errorMessage", SystemLog2
						.clientFormat(1, Integer.parseInt(ERR_VERIFY_SIG_7)));
				return;
			}

			if (!verify) {
				ValuesEmulator.put(pipeline, "errorCode", "7");
				ValuesEmulator.put(pipeline, "errorMessage", SystemLog2
						.clientFormat(1, Integer.parseInt(ERR_VERIFY_SIG_7)));
				return;
			}
			return;
		}
	}

	/**
	 * Reads the first createDigest entry with a cursor and needs exactly yes, case included,
	 * unlike the case-insensitive checks in the processing services. The cursor is destroyed
	 * before the method returns.
	 */
	protected static final boolean createDigest(IData pipeline) {
		boolean retval = false;
		IDataCursor cur = pipeline.getCursor();
		if (cur.first("createDigest")) {
			if ("yes".equals((String) cur.getValue())) {
				retval = true;
			}
		}

		cur.destroy();
		return retval;
	}

	/**
	 * Falls back to MD5 when digestAlgorithm is absent or null, while the processing services
	 * start from SHA-1.
	 */
	protected static final String getDigestAlgorithm(IData pipeline) {
		String retval = "MD5";
		IDataCursor cur = pipeline.getCursor();
		if (cur.first("digestAlgorithm")) {
			String val = (String) cur.getValue();
			if (val != null) {
				retval = val;
			}
		}

		cur.destroy();
		return retval;
	}

	/**
	 * Retrieves parameters from EnvelopedDataStream.
	 * 
	 * @param info
	 *            EnvelopedDataStream
	 * @param secretKey
	 *            SecretKey
	 * @exception NoSuchAlgorithmException
	 * @exception InvalidKeyException
	 */
	protected final static EncryptedContentInfoStream getParameters(
			EnvelopedDataStream info, SecretKey secretKey)
			throws NoSuchAlgorithmException, InvalidKeyException,
			InvalidAlgorithmParameterException, PKCSException {
		// Picks cipher parameters from the envelope's content-encryption algorithm and sets up the
		// cipher on the returned stream, so that reading its input stream yields plaintext.
		AlgorithmParameterSpec params = null;

		// initialize with defaults
		boolean useParams = true;

		EncryptedContentInfoStream eci = info
				.getEncryptedContentInfo();

		// get the algorithm used for the creating the Ciphertext
		AlgorithmID contentEA = eci.getContentEncryptionAlgorithm();

		if (contentEA.equals(AlgorithmID.rc2_CBC)) {
			// RC2 parameters are a SEQUENCE holding a version number and an IV. The version maps
			// to effective key bits: 58 gives 128, 120 gives 64 and 160 gives 40; any other
			// version is rejected with message 3258.
			SEQUENCE seq = (SEQUENCE) contentEA.getParameter();
			OCTET_STRING oct = (OCTET_STRING) seq.getComponentAt(1);

			int rc2ParameterVersion = ((BigInteger) seq.getComponentAt(0)
					.getValue()).intValue();

			int effective_key_bits = 32;
			switch (rc2ParameterVersion) {
			case 58:
				effective_key_bits = 128;
				break;
			case 120:
				effective_key_bits = 64;
				break;
			case 160:
				effective_key_bits = 40;
				break;
			default:
				String[] args = { String.valueOf(rc2ParameterVersion) };

				String message = SystemLog2.clientFormat(1, 3258, args);

				throw new NoSuchAlgorithmException(message);
			}

			// The IV bytes come from component 1 of the sequence.
			params = new RC2ParameterSpec(effective_key_bits, (byte[]) seq
					.getComponentAt(1).getValue());
		} else if (contentEA.equals(AlgorithmID.rc5_CBC)) {
			// For RC5, the parameter itself is the IV octet string.
			OCTET_STRING oct = (OCTET_STRING) contentEA.getParameter();
			params = new IvParameterSpec((byte[]) oct.getValue());
		} else if (contentEA.equals(AlgorithmID.rc4)) {
			// rc4 has no parameters
			params = null;
		} else if (contentEA.equals(AlgorithmID.des_EDE3_CBC)) {
			// DES, Triple DES and the AES variants use the setupCipher form without parameters,
			// which leaves the parameters to the library.
			useParams = false;
		} else if (contentEA.equals(AlgorithmID.des_CBC)) {
			useParams = false;
		} else if (contentEA.equals(AlgorithmID.aes_128_CBC)
				|| contentEA.equals(AlgorithmID.aes_192_CBC)
				|| contentEA.equals(AlgorithmID.aes_256_CBC)) {
			useParams = false;
		} else if (contentEA.equals(AlgorithmID.cast5_CBC)) {
			// CAST5 takes its IV from component 0 of the parameter sequence.
			SEQUENCE seq = (SEQUENCE) contentEA.getParameter();
			OCTET_STRING oct = (OCTET_STRING) seq.getComponentAt(0);
			params = new IvParameterSpec((byte[]) oct.getValue());
		} else {
			// Unlisted algorithms are refused with message 3257 and the algorithm name as the
			// argument.
			String[] args = {contentEA.toString()};
			String message = SystemLog2.clientFormat(1, 3257, args);
			throw new NoSuchAlgorithmException(message);
		}

		// RC4 also takes this branch, with null params.
		if (useParams) {
			eci.setupCipher(secretKey, params);
		} else {
			eci.setupCipher(secretKey);
		}
		return eci;
	}

	/**
	 * A counter shared by all calls and guarded by the synchronized getUniqueMessageIDValue. It
	 * restarts at 0 each time the class is loaded.
	 */
	private static long id = 0L;

	/**
	 * Creates a unique message-id value.
	 * 
	 */
	public static synchronized String getUniqueMessageIDValue(Session ssn) {
		// Get the hostname for the localhost
		String suffix = null;

		// The local address comes from the session. When none is found, a fixed default suffix is
		// used.
		InternetAddress addr = InternetAddress.getLocalAddress(ssn);

		if (addr != null) {
			suffix = addr.getAddress();
		} else {
			suffix = "javamailuser@localhost"; // worst-case default
		}

		// The first value appended is the identity hash of this new StringBuffer, because
		// StringBuffer does not override hashCode. Id and time are joined without a separator:
		// hash 1234, id 7 and time 5000 give 1234.75000.JavaMail.javamailuser@localhost.
		StringBuffer s = new StringBuffer();

		// Unique string is <hashcode>.<id><currentTimeMillis>.JavaMail.<suffix>
		s.append(s.hashCode()).append('.').append(id++).append(
				System.currentTimeMillis()).append('.').append("JavaMail.")
				.append(suffix);
		return s.toString();
	}

	/**
	 * Lets a caller supply signer certificates to processSignedData through the --certCallBack--
	 * pipeline entry. It receives the extracted data as MimeData, and its result replaces the
	 * certificates embedded in the signature.
	 */
	public static interface InternalCertCallback {
		public X509Certificate[] getSignerCerts(MimeData data)
				throws ServiceException;
	}
}
