package com.wm.app.tn.doc;

import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.tspace.Reservation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * Document type for flat files. Flat files carry no recognizable structure:
 * the sender names the type in "TN_parms" (DocumentTypeName or
 * DocumentTypeID) and supplies the envelope fields (SenderID, ReceiverID,
 * DocumentID, GroupID, ConversationID) and attribute values (by attribute
 * name, or by the attribute's query) there too. The content is "ffdata"
 * (InputStream, byte[] or String) or, for a large document, "$reservation".
 */
public class FFDocType extends BizDocType {
	private static final long serialVersionUID = 7554937915191665575L; // types stored before stay readable
	private static final String PART = "ffdata";
	private static final String[] ENVELOPE_FIELDS = {"SenderID", "ReceiverID", "DocumentID", "GroupID", "ConversationID"};

	public FFDocType() {
		super();
	}

	/** does the pipeline hold a flat file? */
	public static boolean s_isType(IData in) {
		return ValuesEmulator.get(in, "ffdata") != null;
	}

	/** @return the content type the sender declared ("$contentType"), by default text/plain */
	public static String getContentTypeFromPipe(IData in) {
		String ct = ValuesEmulator.getString(in, "$contentType");
		return ct == null || ct.length() == 0 ? "text/plain" : ct;
	}

	/** read the flat file of the pipeline; a stream that was read is replaced by the bytes */
	public static byte[] getDocumentContent(IData in, BizDocEnvelope env) throws IOException {
		Object ff = ValuesEmulator.get(in, "ffdata");
		String type = env.getDocType() == null ? null : env.getDocType().getName();
		if (ff == null) {
			throw new IOException(SystemLog2.serverFormat(1, 2083, type));
		}
		if (ff instanceof byte[]) {
			return (byte[]) ff;
		}
		if (ff instanceof String) {
			return ((String) ff).getBytes("UTF-8");
		}
		try {
			byte[] b = XMLDocType.readAll((InputStream) ff);
			ValuesEmulator.put(in, "ffdata", new ByteArrayInputStream(b));
			return b;
		} catch (IOException e) {
			throw new IOException(SystemLog2.serverFormat(1, 2071, type, e.getClass().getName(), e.getLocalizedMessage()), e);
		}
	}

	/** @return a pipeline holding the envelope's flat file as "ffdata" (an InputStream), or null if it has none */
	public static IData s_createPipeline(BizDocEnvelope env) throws BizDocTypeException {
		BizDocContentPart part = env.getContentPart(PART);
		if (part == null) {
			return null;
		}
		try {
			IData pipe = IDataFactory.create();
			ValuesEmulator.put(pipe, "ffdata", part.getInputStream());
			ValuesEmulator.put(pipe, "$contentType", part.getMimeType());
			return pipe;
		} catch (IOException e) {
			throw new BizDocTypeException(SystemLog2.clientFormat(1, 2084, env.getDocType().getName(), env.getInternalId()), e);
		}
	}

	private static IData parms(IData in) {
		Object p = ValuesEmulator.get(in, "TN_parms");
		return p instanceof IData ? (IData) p : IDataFactory.create();
	}

	@Override
	public boolean isType(IData in) {
		return s_isType(in);
	}

	/** the sender names the type in TN_parms */
	@Override
	public boolean recognize(IData in) {
		IData p = parms(in);
		boolean match = getId() != null && getId().equals(ValuesEmulator.getString(p, "DocumentTypeID"))
				|| getName() != null && getName().equals(ValuesEmulator.getString(p, "DocumentTypeName"));
		SystemLog2.log(9, 1, 2064, getName());
		return match;
	}

	@Override
	public BizDocEnvelope createEnvelope(IData in) throws BizDocTypeException {
		BizDocEnvelope env = newEnvelope();
		IData p = parms(in);
		Reservation r = (Reservation) ValuesEmulator.get(in, "$reservation");
		if (r == null) {
			try {
				byte[] content = getDocumentContent(in, env);
				env.addContentPart(PART, getContentTypeFromPipe(in), content, 0);
				env.setContent(content);
			} catch (IOException e) {
				throw new BizDocTypeException(SystemLog2.clientFormat(1, 2070, getName()), e);
			}
		} else {
			env.addContentPart(PART, getContentTypeFromPipe(in), 0, -1, BizDocContentPart.STORAGE_TSPACE, r);
		}
		for (int i = 0; i < ENVELOPE_FIELDS.length; i++) {
			String v = ValuesEmulator.getString(p, ENVELOPE_FIELDS[i]);
			try {
				if (v != null) {
					XMLDocType.setEnvelopeField(env, ENVELOPE_FIELDS[i], v);
				}
			} catch (Exception e) {
				env.getErrorSet().addError("Recognition", SystemLog2.serverFormat(1, 2058),
						SystemLog2.serverFormat(1, 6008, ENVELOPE_FIELDS[i], getName(), e.getLocalizedMessage()), e);
			}
		}
		for (Enumeration<String> e = getAttributeIds(); e.hasMoreElements();) {
			String id = e.nextElement();
			String q = getAttributeQuery(id);
			Object v = ValuesEmulator.get(p, q != null ? q : id);
			String[] values = v == null ? null : v instanceof String[] ? (String[]) v : new String[] {v.toString()};
			setAttributeValues(env, id, values);
		}
		setReceiveSvc(in, env);
		return env;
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
		return part == null ? "text/plain" : part.getMimeType();
	}

	@Override
	public String getFtpFileExtension(BizDocEnvelope env) {
		return "txt";
	}
}
