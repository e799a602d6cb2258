package com.wm.app.tn.doc;

import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileStoreException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.xml.Document;
import com.wm.util.tspace.Reservation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;

/**
 * Document type for XML documents. A document is of this type when its root
 * element has the type's root tag and every identify query (an XPath
 * expression) finds something in it. Envelope queries (SenderID, ReceiverID,
 * DocumentID, GroupID, ConversationID) and attribute queries are XPath
 * expressions too.
 * <p>
 * The pipeline holds the XML as "xmldata" (String or byte[]), as a parsed
 * "$document", or, for a large document, in a TSpace "$reservation".
 */
public class XMLDocType extends BizDocType {
	private static final long serialVersionUID = 6601738199147989375L; // types stored before stay readable
	private static final String PART = "xmldata";
	/**
	 * This matches only an encoding declared in a prolog at the start, after optional whitespace,
	 * with a quoted name of letters, digits, '.', '_' or '-'.
	 */
	private static final Pattern ENCODING = Pattern.compile("^\\s*<\\?xml[^>]*encoding\\s*=\\s*[\"']([A-Za-z0-9._\\-]+)[\"']");
	private static final String[] ENVELOPE_FIELDS = {"SenderID", "ReceiverID", "DocumentID", "GroupID", "ConversationID"};

	/**
	 * These indexes follow the order of the rows passed to super in the constructor: RootTag,
	 * IdentifyQueries, EnvelopeQueries. Reordering either breaks the getters.
	 */
	private static final int ROOT_IDX = 11;
	private static final int IDENTIFY_IDX = 12;
	private static final int ENVQ_IDX = 13;

	public XMLDocType() {
		super(new Object[][] {
				{"RootTag", null},
				{"IdentifyQueries", null},
				{"EnvelopeQueries", IDataFactory.create()}
		});
	}

	public String getRootTag() { return (String) get(ROOT_IDX); }
	public String[] getIdentifyQueries() { return (String[]) get(IDENTIFY_IDX); }

	/** @return the XPath that finds an envelope field (SenderID, ReceiverID, DocumentID, GroupID, ConversationID) */
	public String getEnvelopeQuery(String field) {
		return ValuesEmulator.getString((IData) get(ENVQ_IDX), field);
	}

	// ---- pipeline helpers ----

	/** does the pipeline hold an XML document? */
	public static boolean s_isType(IData in) {
		// A pipeline holding only "$reservation" is not recognized as XML here.
		return ValuesEmulator.get(in, "xmldata") != null || ValuesEmulator.get(in, "$document") != null;
	}

	/** @return the XML bytes of the pipeline's document (not for a document held in TSpace) */
	public static byte[] getDocumentContent(IData in) throws UnsupportedEncodingException {
		Object x = ValuesEmulator.get(in, "xmldata");
		// Bytes are returned as given. A String is encoded in its declared encoding so the bytes
		// agree with the prolog, and an unknown name throws UnsupportedEncodingException.
		if (x instanceof byte[]) {
			return (byte[]) x;
		}
		if (x != null) {
			String enc = getDocumentEncoding(in);
			return x.toString().getBytes(enc == null ? "UTF-8" : enc);
		}
		// With neither key present, this answers null.
		return getDocumentContent((Document) ValuesEmulator.get(in, "$document"));
	}

	/** @return the bytes a parsed document was read from */
	public static byte[] getDocumentContent(Document doc) {
		return doc == null ? null : doc.getBytes();
	}

	/** @return the encoding of the pipeline's document, or null if none is declared */
	public static String getDocumentEncoding(IData in) {
		Object x = ValuesEmulator.get(in, "xmldata");
		if (x instanceof byte[]) {
			return getEncodingFromXML((byte[]) x);
		}
		if (x != null) {
			// "xmldata" wins over "$document".
			Matcher m = ENCODING.matcher(x.toString());
			return m.find() ? m.group(1) : null;
		}
		Document doc = (Document) ValuesEmulator.get(in, "$document");
		return doc == null ? null : doc.getDocumentEncoding();
	}

	/** @return the encoding declared in the XML prolog of the bytes, or null */
	public static String getEncodingFromXML(byte[] data) {
		if (data == null) {
			return null;
		}
		// Only the first 2048 bytes are scanned. ISO-8859-1 maps every byte to one char, so an
		// ASCII prolog reads the same whatever the real encoding. A UTF-16 prolog, with zero bytes
		// between its characters, does not match.
		Matcher m = ENCODING.matcher(new String(data, 0, Math.min(data.length, 2048), java.nio.charset.StandardCharsets.ISO_8859_1));
		return m.find() ? m.group(1) : null;
	}

	/** @return a pipeline holding the envelope's XML as "xmldata", or null if it has none */
	public static IData s_createPipeline(BizDocEnvelope env) throws BizDocTypeException {
		BizDocContentPart part = env.getContentPart(PART);
		if (part == null) {
			return null;
		}
		try {
			byte[] b = part.getBytes();
			if (b == null) {
				// Content not held in memory is read from its stream, which readAll closes.
				b = readAll(part.getInputStream());
			}
			String enc = charset(part.getMimeType());
			IData pipe = IDataFactory.create();
			// The charset comes from the part's MIME type, defaulting to UTF-8. "UTF8" is what
			// createEnvelope writes when none is declared, so javaName maps it back.
			ValuesEmulator.put(pipe, "xmldata", new String(b, enc == null ? "UTF-8" : javaName(enc)));
			ValuesEmulator.put(pipe, "$contentType", part.getMimeType());
			return pipe;
		} catch (IOException e) {
			throw new BizDocTypeException(SystemLog2.clientFormat(1, 2085, env.getInternalId()), e);
		}
	}

	private static String charset(String mime) {
		int i = mime == null ? -1 : mime.toLowerCase().indexOf("charset=");
		// Everything after "charset=" is taken. For example, "text/xml; charset=ISO-8859-1" gives
		// "ISO-8859-1".
		return i < 0 ? null : mime.substring(i + 8).trim();
	}

	/** "UTF8" (as TN writes it) and other names Java knows under an alias */
	private static String javaName(String enc) {
		return "UTF8".equalsIgnoreCase(enc) ? "UTF-8" : enc;
	}

	static byte[] readAll(InputStream is) throws IOException {
		try {
			return is.readAllBytes();
		} finally {
			is.close();
		}
	}

	/** parse the pipeline's XML (from TSpace when it is a large document) */
	private static org.w3c.dom.Document parse(IData in) throws Exception {
		Reservation r = (Reservation) ValuesEmulator.get(in, "$reservation");
		// A TSpace reservation wins over "xmldata" and "$document".
		InputStream is = r != null ? r.getInputStream() : new ByteArrayInputStream(getDocumentContent(in));
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Without namespaces, the root's node name keeps its prefix as written, and recognize
		// compares the root tag against that.
		f.setNamespaceAware(false);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", false);
		f.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
		f.setFeature("http://xml.org/sax/features/external-general-entities", false);
		f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		f.setXIncludeAware(false);
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		f.setExpandEntityReferences(false);
		try {
			javax.xml.parsers.DocumentBuilder b = f.newDocumentBuilder();
			// DefaultHandler ignores warnings and recoverable errors but throws on fatal ones.
			b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
			return b.parse(is);
		} finally {
			// The stream is closed even when parsing fails, including a reservation's stream.
			is.close();
		}
	}

	/** @return the text of every node the expression finds (or its string value) */
	private static String[] query(org.w3c.dom.Document dom, String xpath) throws Exception {
		XPath xp = XPathFactory.newInstance().newXPath();
		try {
			NodeList nodes = (NodeList) xp.evaluate(xpath, dom, XPathConstants.NODESET);
			String[] v = new String[nodes.getLength()];
			for (int i = 0; i < v.length; i++) {
				v[i] = nodes.item(i).getTextContent().trim();
			}
			return v;
		} catch (javax.xml.xpath.XPathExpressionException e) {
			// An expression that is not a node set, such as a count, is evaluated again as a
			// string. An empty string yields no values, and a second failure propagates.
			String s = xp.evaluate(xpath, dom);
			return s == null || s.length() == 0 ? new String[0] : new String[] {s};
		}
	}

	// ---- the document type ----

	@Override
	public boolean isType(IData in) {
		return s_isType(in);
	}

	@Override
	public boolean recognize(IData in) throws BizDocTypeException {
		String root = getRootTag();
		String[] ids = getIdentifyQueries();
		// A type with neither a root tag nor identify queries never recognizes a document.
		if (root == null && (ids == null || ids.length == 0)) {
			return false;
		}
		org.w3c.dom.Document dom;
		try {
			dom = parse(in);
		} catch (Exception e) {
			// Unparseable input throws rather than answering false.
			throw CorruptXMLException.badXmlHeader(in, e);
		}
		// The root tag is compared exactly, case and prefix included.
		if (root != null && !root.equals(dom.getDocumentElement().getNodeName())) {
			SystemLog2.log(9, 1, 2009, new String[] {getName(), root, dom.getDocumentElement().getNodeName()});
			return false;
		}
		for (int i = 0; ids != null && i < ids.length; i++) {
			try {
				// Every identify query must find something; the first that finds nothing rejects
				// the document.
				if (query(dom, ids[i]).length == 0) {
					SystemLog2.log(9, 1, 2008, ids[i]);
					return false;
				}
			} catch (Exception e) {
				throw CorruptXMLException.queryFailed(in, ids[i], e);
			}
		}
		SystemLog2.log(8, 1, 2001, getName());
		return true;
	}

	@Override
	public BizDocEnvelope createEnvelope(IData in) throws BizDocTypeException {
		SystemLog2.log(8, 1, 2038, getName());
		BizDocEnvelope env = newEnvelope();
		org.w3c.dom.Document dom;
		try {
			Reservation r = (Reservation) ValuesEmulator.get(in, "$reservation");
			String enc = getDocumentEncoding(in);
			// The MIME type records the encoding so that s_createPipeline can later decode the
			// part with it.
			String mime = "text/xml; charset=" + (enc == null || enc.length() == 0 ? "UTF8" : enc);
			if (r == null) {
				byte[] content = getDocumentContent(in);
				env.addContentPart(PART, mime, content, 0);
				env.setContent(content);
			} else {
				env.addContentPart(PART, mime, 0, -1, BizDocContentPart.STORAGE_TSPACE, r);
			}
			// Parsing happens after the content part is added. A failure in either step throws the
			// same exception.
			dom = parse(in);
		} catch (Exception e) {
			throw new BizDocTypeException(SystemLog2.clientFormat(1, 2061), e);
		}
		for (int i = 0; i < ENVELOPE_FIELDS.length; i++) {
			String q = getEnvelopeQuery(ENVELOPE_FIELDS[i]);
			if (q == null) {
				continue;
			}
			try {
				String[] v = query(dom, q);
				if (v.length == 0) {
					SystemLog2.log(7, 1, 6007, new String[] {ENVELOPE_FIELDS[i], getName(), q});
				} else {
					// Only the first value found is used.
					setEnvelopeField(env, ENVELOPE_FIELDS[i], v[0]);
				}
			} catch (Exception e) {
				// A failing envelope query is recorded in the error set, and the envelope is still
				// built.
				env.getErrorSet().addError("Recognition", SystemLog2.serverFormat(1, 2058),
						SystemLog2.serverFormat(1, 6008, ENVELOPE_FIELDS[i], getName(), e.getLocalizedMessage()), e);
			}
		}
		for (Enumeration<String> e = getAttributeIds(); e.hasMoreElements();) {
			String id = e.nextElement();
			String q = getAttributeQuery(id);
			String[] v = null;
			try {
				v = q == null ? null : query(dom, q);
			} catch (Exception x) {
				env.getErrorSet().addError("Recognition", SystemLog2.serverFormat(1, 2058),
						SystemLog2.serverFormat(1, 6019, id, getName(), q, x.getLocalizedMessage()), x);
			}
			// This is called even when the query is missing or failed, with null values.
			setAttributeValues(env, id, v);
		}
		setReceiveSvc(in, env);
		return env;
	}

	/** the sender and receiver are the partners that hold the external IDs (default ID type), else the Unknown partner */
	static void setEnvelopeField(BizDocEnvelope env, String field, String value) throws ProfileStoreException {
		// Field names other than these five are ignored.
		if ("SenderID".equals(field)) {
			env.setSenderId(internalID(value));
		} else if ("ReceiverID".equals(field)) {
			env.setReceiverId(internalID(value));
		} else if ("DocumentID".equals(field)) {
			env.setDocumentId(value);
		} else if ("GroupID".equals(field)) {
			env.setGroupId(value);
		} else if ("ConversationID".equals(field)) {
			env.setConversationId(value);
		}
	}

	private static String internalID(String extID) throws ProfileStoreException {
		String id = ProfileStore.getInternalID(extID, ProfileStore.getDefaultIDType());
		return id == null ? "000000000000000000000000" : id;
	}

	@Override
	public byte[] getContentBytes(BizDocEnvelope env) {
		BizDocContentPart part = env.getContentPart(PART);
		return part == null ? null : part.getBytes();
	}

	@Override
	public Object getDeliveryContent(BizDocEnvelope env) throws IOException {
		BizDocContentPart part = env.getContentPart(PART);
		return part == null ? null : part.getContent();
	}

	@Override
	public String getContentType(BizDocEnvelope env) {
		BizDocContentPart part = env.getContentPart(PART);
		// Without the part, this still answers "text/xml".
		return part == null ? "text/xml" : part.getMimeType();
	}
}
