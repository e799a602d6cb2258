package com.wm.app.tn.delivery;

import com.wm.app.b2b.server.Service;
import com.wm.app.tn.db.DeliveryStore;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.Constants;
import com.wm.app.tn.route.RoutingConstants;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.zallador.app.tn.eda.AbstractEventFactory;
import com.zallador.app.tn.eda.EDAClientInterface;
import com.zallador.app.tn.eda.EdaUtils;
import com.zallador.app.tn.eda.EventTypes;

/**
 * TN's default delivery services (wm.tn.transport): primaryHttp, secondaryHttp,
 * primaryHttps and secondaryHttps post the document to the receiver's primary or
 * secondary destination of its protocol through pub.client:http and answer with
 * "serviceOutput" (status "success" for a 2xx reply, else "fail"; statusMessage,
 * transportTime, and the reply as output). primarySmtp and secondarySmtp mail it
 * through pub.client:smtp; primaryFtp, secondaryFtp, primaryFtps and
 * secondaryFtps put it through pub.client:ftp (FTPS: AUTH TLS, data channel
 * protected), "success" for a 2xx reply; primarySftp and secondarySftp put it
 * through pub.client.sftp (login with the destination's SFTP user alias, cd,
 * put, logout); activeTransfer hands it to the ActiveTransfer server
 * (wm.mft.external.tn:deliverDocument), "success" when that answers success
 * "true". batchFtp is the scheduled service of a queue ("queue"): it delivers
 * each task dequeued from the queue by FTP to the receiver's primary FTP
 * destination and updates the task, publishing BatchDeliveryComplete for each
 * delivered document when delivery task events are on.
 */
public class TransportServices {

	/** Registers the services with the host; called at TN's start. */
	public static void register() {
		String ifc = RoutingConstants.DEFAULT_DEL_SVC_IFC + ":";
		Service.register(ifc + "primaryHttp", p -> post(p, true, "http"));
		Service.register(ifc + "secondaryHttp", p -> post(p, false, "http"));
		Service.register(ifc + "primaryHttps", p -> post(p, true, "https"));
		Service.register(ifc + "secondaryHttps", p -> post(p, false, "https"));
		Service.register(ifc + "primarySmtp", p -> mail(p, true));
		Service.register(ifc + "secondarySmtp", p -> mail(p, false));
		Service.register(ifc + "primaryFtp", p -> ftp(p, true, "ftp"));
		Service.register(ifc + "secondaryFtp", p -> ftp(p, false, "ftp"));
		Service.register(ifc + "primaryFtps", p -> ftp(p, true, "ftps"));
		Service.register(ifc + "secondaryFtps", p -> ftp(p, false, "ftps"));
		Service.register(ifc + "primarySftp", p -> sftp(p, true));
		Service.register(ifc + "secondarySftp", p -> sftp(p, false));
		Service.register(ifc + "activeTransfer", TransportServices::activeTransfer);
		Service.register(ifc + "batchFtp", TransportServices::batchFtp);
	}

	private static IData input(IData pipe, boolean primary, String protocol) throws DeliveryException {
		return DeliveryUtils.createServiceData((BizDocEnvelope) ValuesEmulator.get(pipe, "bizdoc"), primary,
				protocol, ValuesEmulator.getString(pipe, "username"), ValuesEmulator.getString(pipe, "password"));
	}

	/** Puts "serviceOutput" into the pipeline: status, statusMessage, transportTime since start, output. */
	private static IData answer(IData pipe, boolean success, String message, long start, IData output) {
		IData out = IDataFactory.create();
		ValuesEmulator.put(out, "status", success ? "success" : "fail");
		ValuesEmulator.put(out, "statusMessage", message);
		ValuesEmulator.put(out, "transportTime", Long.toString(System.currentTimeMillis() - start));
		ValuesEmulator.put(out, "output", output);
		ValuesEmulator.put(pipe, "serviceOutput", out);
		return pipe;
	}

	private static IData mail(IData pipe, boolean primary) throws Exception {
		IData in = input(pipe, primary, "smtp");
		long start = System.currentTimeMillis();
		String status = ValuesEmulator.getString(Service.doInvoke("pub.client", "smtp", in), "status");
		IData output = IDataFactory.create();
		ValuesEmulator.put(output, "status", status);
		return answer(pipe, true, status, start, output);
	}

	private static IData ftp(IData pipe, boolean primary, String protocol) throws Exception {
		IData in = input(pipe, primary, protocol);
		long start = System.currentTimeMillis();
		IData output = putFtp(in, protocol);
		String code = ValuesEmulator.getString(output, "returncode");
		return answer(pipe, code.startsWith("2"), ValuesEmulator.getString(output, "returnmsg"), start, output);
	}

	/** pub.client:ftp with the prepared input (over TLS for ftps); answers its returncode and returnmsg. */
	private static IData putFtp(IData in, String protocol) throws Exception {
		if (protocol.equals("ftps")) {
			IData secure = IDataFactory.create();
			ValuesEmulator.put(secure, "auth", "TLS");
			ValuesEmulator.put(secure, "securedata", "true");
			ValuesEmulator.put(in, "secure", secure);
		}
		IData reply = Service.doInvoke("pub.client", "ftp", in);
		IData output = IDataFactory.create();
		ValuesEmulator.put(output, "returncode", ValuesEmulator.getString(reply, "returncode"));
		ValuesEmulator.put(output, "returnmsg", ValuesEmulator.getString(reply, "returnmsg"));
		return output;
	}

	private static IData sftp(IData pipe, boolean primary) throws Exception {
		IData in = input(pipe, primary, "sftp");
		long start = System.currentTimeMillis();
		IData session = Service.doInvoke("pub.client.sftp", "login", in);
		try {
			Service.doInvoke("pub.client.sftp", "cd", session);
			Service.doInvoke("pub.client.sftp", "put", session);
		} finally {
			Service.doInvoke("pub.client.sftp", "logout", session);
		}
		String file = ValuesEmulator.getString(in, "path") + "/" + ValuesEmulator.getString(in, "remoteFile");
		IData output = IDataFactory.create();
		ValuesEmulator.put(output, "remoteFile", file);
		return answer(pipe, true, file, start, output);
	}

	private static IData activeTransfer(IData pipe) throws Exception {
		BizDocEnvelope env = (BizDocEnvelope) ValuesEmulator.get(pipe, "bizdoc");
		IData in = input(pipe, true, "activeTransfer");
		long start = System.currentTimeMillis();
		boolean remoteLarge = env.isLargeDocument()
				&& System.getProperty(DeliveryUtils.AT_SERVER_ALIASES_SYSTEM_PROPERTY, "").trim().length() > 0;
		IData output = DeliveryUtils.invokeActiveTransfer(Constants.ACTIVE_TRANSFER_SERVICENAME, in, false, remoteLarge);
		answer(pipe, "true".equals(ValuesEmulator.getString(output, "success")), ValuesEmulator.getString(output, "message"),
				start, output);
		ValuesEmulator.put((IData) ValuesEmulator.get(pipe, "serviceOutput"), "vfsPath", ValuesEmulator.getString(in, "vfsPath"));
		return pipe;
	}

	private static IData batchFtp(IData pipe) throws Exception {
		String queue = ValuesEmulator.getString(pipe, "queue");
		GuaranteedJob[] jobs = DeliveryStore.dequeueOldestJobs(queue, Integer.MAX_VALUE);
		SystemLog2.log(6, 5, jobs == null || jobs.length == 0 ? 6006 : 6008, queue);
		for (int i = 0; jobs != null && i < jobs.length; i++) {
			boolean ok = false;
			try {
				IData output = putFtp(DeliveryUtils.createServiceData(jobs[i].getBizDocEnvelope(), true, "ftp", null, null), "ftp");
				jobs[i].setTransportStatusMessage(ValuesEmulator.getString(output, "returnmsg"));
				ok = ValuesEmulator.getString(output, "returncode").startsWith("2");
			} catch (Exception e) {
				jobs[i].setTransportStatusMessage(SystemLog2.getMessage(e));
			}
			jobs[i].setTransportStatus(ok ? "success" : "fail");
			QueuingUtils.updateStatus(jobs[i], ok);
			if (ok && EdaUtils.isDeliveryTasksEventsPublishable())
				EDAClientInterface.publish(AbstractEventFactory.createFactory(EventTypes.BatchDeliveryCompleteEventType),
						jobs[i].getBizDocEnvelope().getInternalId());
		}
		return pipe;
	}

	private static IData post(IData pipe, boolean primary, String protocol) throws Exception {
		IData in = input(pipe, primary, protocol);
		if (protocol.equals("https"))
			DeliveryUtils.setSslKeyAndChain(((BizDocEnvelope) ValuesEmulator.get(pipe, "bizdoc")).getReceiverId());
		long start = System.currentTimeMillis();
		IData reply = Service.doInvoke("pub.client", "http", in);
		IData header = (IData) ValuesEmulator.get(reply, "header");
		String status = ValuesEmulator.getString(header, "status");
		IData output = IDataFactory.create();
		ValuesEmulator.put(output, "header", header);
		ValuesEmulator.put(output, "body", ValuesEmulator.get(reply, "body"));
		return answer(pipe, status != null && status.startsWith("2"), status + " " + ValuesEmulator.getString(header, "statusMessage"),
				start, output);
	}
}
