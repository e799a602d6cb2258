package com.wm.app.tn.delivery;

import com.wm.app.b2b.server.Service;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.route.RoutingConstants;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

/**
 * TN's default HTTP(S) delivery services (wm.tn.transport primaryHttp,
 * secondaryHttp, primaryHttps, secondaryHttps): each posts the document to the
 * receiver's primary or secondary destination of its protocol through
 * pub.client:http and answers with "serviceOutput" (status "success" for a 2xx
 * reply, else "fail"; statusMessage, transportTime, and the reply as output).
 */
public class TransportServices {

	/** Registers the services with the host; called at TN's start. */
	public static void register() {
		String ifc = RoutingConstants.DEFAULT_DEL_SVC_IFC + ":";
		Service.register(ifc + "primaryHttp", p -> post(p, true, "http"));
		Service.register(ifc + "secondaryHttp", p -> post(p, false, "http"));
		Service.register(ifc + "primaryHttps", p -> post(p, true, "https"));
		Service.register(ifc + "secondaryHttps", p -> post(p, false, "https"));
	}

	private static IData post(IData pipe, boolean primary, String protocol) throws Exception {
		IData in = DeliveryUtils.createServiceData((BizDocEnvelope) ValuesEmulator.get(pipe, "bizdoc"), primary,
				protocol, ValuesEmulator.getString(pipe, "username"), ValuesEmulator.getString(pipe, "password"));
		long start = System.currentTimeMillis();
		IData reply = Service.doInvoke("pub.client", "http", in);
		IData header = (IData) ValuesEmulator.get(reply, "header");
		String status = ValuesEmulator.getString(header, "status");
		IData output = IDataFactory.create();
		ValuesEmulator.put(output, "header", header);
		ValuesEmulator.put(output, "body", ValuesEmulator.get(reply, "body"));
		IData out = IDataFactory.create();
		ValuesEmulator.put(out, "status", status != null && status.startsWith("2") ? "success" : "fail");
		ValuesEmulator.put(out, "statusMessage", status + " " + ValuesEmulator.getString(header, "statusMessage"));
		ValuesEmulator.put(out, "transportTime", Long.toString(System.currentTimeMillis() - start));
		ValuesEmulator.put(out, "output", output);
		ValuesEmulator.put(pipe, "serviceOutput", out);
		return pipe;
	}
}
