package com.zallador.app.tn.eda.processors;

import com.wm.app.b2b.server.Service;
import com.wm.app.tn.data.TuplePair;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;

/**
 * TN's service wm.tn.portal.eda:receive, to which ERFProcessorRegistrar subscribes
 * the event processors: hands a received event to ERFStub, as its header and its
 * body in XML (each value an element named by its key).
 */
public final class EDAReceiveService {

	public static final String NAME = "wm.tn.portal.eda:receive";

	/** Registers the service with the host. */
	public static void register() {
		Service.register(NAME, EDAReceiveService::receive);
	}

	private static IData receive(IData pipeline) throws Exception {
		IData event = (IData) ValuesEmulator.get(pipeline, "event");
		StringBuilder xml = new StringBuilder("<Event>");
		append(xml, (IData) ValuesEmulator.get(event, "evt:Body"));
		ERFStub.getInstance().process(new TuplePair<IData, String>(
				(IData) ValuesEmulator.get(event, "evt:Header"), xml.append("</Event>").toString()));
		return pipeline;
	}

	// the event types have already encoded the text values that need it
	private static void append(StringBuilder xml, IData data) {
		IDataCursor c = data.getCursor();
		while (c.next()) {
			Object value = c.getValue();
			for (Object v : value instanceof Object[] ? (Object[]) value : new Object[] { value }) {
				if (v == null)
					continue;
				xml.append('<').append(c.getKey()).append('>');
				if (v instanceof IData)
					append(xml, (IData) v);
				else
					xml.append(v);
				xml.append("</").append(c.getKey()).append('>');
			}
		}
		c.destroy();
	}
}
