package com.wm.app.tn.doc;

import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;

import java.io.IOException;

/**
 * Stands in for a stored document type whose Java class cannot be loaded, so
 * that its documents can still be listed and their content read. It never
 * recognizes a document and cannot create envelopes or pipelines.
 */
public class MissingDocType extends BizDocType {
	private static final long serialVersionUID = -8772345669719695974L; // types stored before stay readable

	public MissingDocType() {
		super();
		setDescription(SystemLog2.serverFormat(1, 2094));
	}

	@Override
	public boolean isType(IData in) {
		return false;
	}

	@Override
	public boolean recognize(IData in) {
		return false;
	}

	@Override
	public BizDocEnvelope createEnvelope(IData in) throws BizDocTypeException {
		throw new BizDocTypeException(SystemLog2.clientFormat(1, 2093));
	}

	/** the first content part */
	private static BizDocContentPart first(BizDocEnvelope env) {
		BizDocContentPart[] parts = env.getContentParts();
		return parts == null || parts.length == 0 ? null : parts[0];
	}

	@Override
	public byte[] getContentBytes(BizDocEnvelope env) {
		BizDocContentPart p = first(env);
		return p == null ? null : p.getBytes();
	}

	@Override
	public Object getDeliveryContent(BizDocEnvelope env) throws IOException {
		BizDocContentPart p = first(env);
		return p == null ? null : p.getContent();
	}

	@Override
	public String getContentType(BizDocEnvelope env) {
		BizDocContentPart p = first(env);
		return p == null ? "application/octet-stream" : p.getMimeType();
	}
}
