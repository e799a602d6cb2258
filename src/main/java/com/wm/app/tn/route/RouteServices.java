/*
 * Drives a document from recognition through its processing rule to a final status. receive calls
 * preProcess, alert, invoke and deliver in that fixed order, and each step records problems
 * through log, which adds error entries to the document and also writes entries to the database
 * once the document is stored with an activity-log persist option. invoke and deliver report
 * whether they started a background job (a RoutingJob or DeliveryJob); if either did, receive
 * leaves the system status alone instead of setting a final one. Storing happens in preProcess and
 * must come first, because reliable invocation and every delivery path need doc.isPersisted().
 * invokeWrapper is the service the RoutingJob calls, reading the "TNservice" and "serviceInput"
 * keys that invoke stores in the job's pipeline.
 */
package com.wm.app.tn.route;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.User;
import com.wm.app.tn.db.BizDocStore;
import com.wm.app.tn.db.Counter;
import com.wm.app.tn.db.DeliveryStore;
import com.wm.app.tn.delivery.DeliveryJob;
import com.wm.app.tn.delivery.DeliveryService;
import com.wm.app.tn.delivery.DeliveryUtils;
import com.wm.app.tn.delivery.JobMgr;
import com.wm.app.tn.delivery.RoutingJob;
import com.wm.app.tn.delivery.ServiceMgr;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.app.tn.doc.impl.BizDocTypeRegFactory;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.manage.ServerManager;
import com.wm.app.tn.profile.Contact;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileSummary;
import com.wm.app.tn.util.ServiceMapper;
import com.wm.app.tn.util.ValuesEmulatorUtil;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.zallador.app.tn.eda.AbstractEventFactory;
import com.zallador.app.tn.eda.EDAClientInterface;
import com.zallador.app.tn.eda.EdaUtils;
import com.zallador.app.tn.eda.EventTypes;

import java.util.Collections;
import java.util.List;

/**
 * TN's receive and processing services, registered at TN's start:
 * wm.tn:receive recognises the document of the pipeline (the host's parsed
 * XML "node", or "xmldata"), refuses a deleted or disabled sender and a
 * disabled or deleted receiver (ABORTED), marks a
 * sender that is not one of the posting user's partners, picks the first
 * processing rule that matches it and carries out the rule (pre-processing,
 * user status, alert, service, delivery), publishing each step's event, then
 * sets the document's final status and answers the "bizdoc" (and the rule's
 * response message, through the host's pub.flow:setResponse, as the HTTP answer);
 * wm.tn.route:invokeWrapper runs the service of a reliable service-execution
 * task (RoutingJob): its "TNservice" with its "serviceInput", answering
 * "serviceOutput" (status success or fail).
 */
public class RouteServices {

	/**
	 * Binds the two service names to the static handlers below; the invokeWrapper name must match
	 * the folder and service that invoke passes to DeliveryService.
	 */
	public static void register() {
		Service.register("wm.tn:receive", RouteServices::receive);
		Service.register("wm.tn.route:invokeWrapper", RouteServices::invokeWrapper);
	}

	static IData receive(IData pipe) throws Exception {
		// The host's parsed XML arrives as "node"; it is moved to "$document" for
		// recognizeAndCreate, then removed right after recognition so the answered pipeline does
		// not carry it.
		Object node = ValuesEmulator.remove(pipe, "node");
		if (node != null)
			ValuesEmulator.put(pipe, "$document", node);
		BizDocEnvelope doc = BizDocTypeRegFactory.getBizDocTypeReg(ServerManager.getInstallMode(), false).recognizeAndCreate(pipe);
		ValuesEmulator.remove(pipe, "$document");
		// A deleted sender stops processing before the receiver is looked up: the document is
		// aborted and answered with no rule applied. A null summary (no profile) falls through and
		// is allowed.
		ProfileSummary sender = ProfileStore.getProfileSummary(doc.getSenderId());
		if (sender != null && sender.isDeleted()) {
			SystemLog2.logWarning(5, 4059, doc.getSenderId(), null, doc.getInternalId());
			log(doc, ActivityLogEntry.TYPE_ERROR, SystemLog2.serverFormat(5, 4060), SystemLog2.serverFormat(5, 4058, doc.getSenderId()));
			BizDocStore.changeStatus(doc, RoutingConstants.STAT_ABORTED, null);
			ValuesEmulator.put(pipe, "bizdoc", doc);
			return pipe;
		}
		ProfileSummary receiver = ProfileStore.getProfileSummary(doc.getReceiverId());
		// abort holds the message number of the first failing check, 0 meaning none. An inactive
		// sender is checked before any receiver problem, and a receiver with no summary passes.
		// For example, an active sender with a deleted receiver gives 4163, and an active sender
		// with an existing inactive receiver gives 4162.
		int abort = sender != null && !sender.isActive() ? 4164
				: receiver == null ? 0 : receiver.isDeleted() ? 4163 : receiver.isActive() ? 0 : 4162;
		if (abort != 0) {
			// The same message serves as both the brief and the full text.
			log(doc, ActivityLogEntry.TYPE_ERROR, SystemLog2.serverFormat(5, abort), SystemLog2.serverFormat(5, abort));
			BizDocStore.changeStatus(doc, RoutingConstants.STAT_ABORTED, null);
			ValuesEmulator.put(pipe, "bizdoc", doc);
			return pipe;
		}
		// partners holds the partner IDs tied to the posting user. When the user has any and the
		// sender is not among them, the mismatch is logged as an error but processing continues,
		// so this check never aborts. partners[0] is only named in the message.
		User user = InvokeState.getCurrentUser();
		String[] partners = user == null ? null : ProfileStore.getIDsForUsername(user.getName());
		if (partners != null && ProfileStore.getIDsForUsername(user.getName(), doc.getSenderId()) == null) {
			SystemLog2.logWarning(5, 4056, doc.getSenderId(), partners[0], doc.getInternalId());
			log(doc, ActivityLogEntry.TYPE_ERROR, SystemLog2.serverFormat(5, 4057), SystemLog2.serverFormat(5, 4055, doc.getSenderId(), partners[0]));
		}
		// rule is dereferenced below without a null check.
		RoutingRule rule = RoutingRuleStore.getFirstMatch(doc);
		SystemLog2.log(6, 5, 4082, rule.getName());
		publish(EventTypes.RoutingRuleSelectedEventType, doc.getInternalId(), rule);
		// preProcess must run before the service and delivery steps, because it is where the
		// document is stored and both of those steps skip unstored documents.
		preProcess(doc, rule);
		// A failed user-status change is logged on the document and does not stop the remaining
		// actions.
		if (rule.getIntendedUserStatus() != null) {
			SystemLog2.log(6, 5, 4036, doc.getInternalId(), rule.getIntendedUserStatus());
			try {
				BizDocStore.changeStatus(doc, null, rule.getIntendedUserStatus());
			} catch (Exception e) {
				log(doc, ActivityLogEntry.TYPE_ERROR, SystemLog2.serverFormat(5, 4039),
						SystemLog2.serverFormat(5, 4038, doc.getInternalId(), SystemLog2.getMessage(e)));
			}
		}
		if (rule.getAlertPartner() != null)
			alert(doc, rule);
		// The service runs before delivery, and deliver is attempted whatever invoke returned. |=
		// keeps a true from invoke even when delivery starts no job.
		boolean task = rule.getServiceName() != null && invoke(doc, rule);
		task |= rule.getSendTo() != null && deliver(doc, rule);
		// Only a document still NEW gets a final status here, so a status another step already set
		// is kept. The choice is STAT_DONE_ERR when any TYPE_ERROR entry was collected, including
		// those logged by the steps above.
		if (!task && RoutingConstants.STAT_NEW.equals(doc.getSystemStatus()))
			BizDocStore.changeStatus(doc, hasErrors(doc) ? RoutingConstants.STAT_DONE_ERR : RoutingConstants.STAT_DONE, null);
		SystemLog2.log(6, 5, 4043, doc.getInternalId());
		// The completion event has its own switch, separate from the per-step events gated in
		// publish.
		if (EdaUtils.isTransactionCompleteEventsPublishable())
			EDAClientInterface.publish(AbstractEventFactory.createFactory(EventTypes.DocumentProcessingCompleteEventType), doc);
		ValuesEmulator.put(pipe, "bizdoc", doc);
		// Element 0 of the response message is the content type and element 1 the text. It is set
		// only after the final status and "bizdoc" are in place.
		if (rule.getResponseMessage() != null)
			Service.doInvoke("pub.flow", "setResponse", IDataFactory.create(new Object[][] {
					{"contentType", rule.getResponseMessage()[0]}, {"responseString", rule.getResponseMessage()[1]}}));
		return pipe;
	}

	/** a rule step's event, when transaction events are published */
	private static void publish(EventTypes type, Object... data) {
		if (EdaUtils.isTransactionEventsPublishable())
			EDAClientInterface.publish(AbstractEventFactory.createFactory(type), data);
	}

	/** the rule's flag, or the document type's where the rule leaves it to the type */
	private static String flag(String rule, String type) {
		// For example, a rule flag of DONT_CARE with a type flag of MUST gives MUST, while a rule
		// flag of MUST_NOT with a type flag of MUST gives MUST_NOT.
		return rule == null || RoutingConstants.DONT_CARE.equals(rule) ? type : rule;
	}

	/**
	 * Verify, validate, check for duplicates (a custom check service answers
	 * "duplicate", true for a duplicate) and persist, as the rule's and the
	 * type's flags say.
	 */
	private static void preProcess(BizDocEnvelope doc, RoutingRule rule) throws Exception {
		PreRoutingFlags rf = rule.getPreRoutingFlags(), tf = doc.getDocType().getPreRoutingFlags();
		String name = doc.getDocType().getName();
		// A merged MUST logs one error entry naming the type and publishes a VerificationEventType
		// carrying that single message.
		if (RoutingConstants.MUST.equals(flag(rf.getVerify(), tf.getVerify()))) {
			String error = SystemLog2.serverFormat(1, 5008, name);
			log(doc, ActivityLogEntry.TYPE_ERROR, SystemLog2.serverFormat(1, 5009), error);
			publish(EventTypes.VerificationEventType, doc.getInternalId(), Collections.singletonList(error));
		}
		if (RoutingConstants.MUST.equals(flag(rf.getValidate(), tf.getValidate()))) {
			// Only XML document types pass with no errors; any other type gets one error message
			// and a logged entry. The event is published either way, with an empty list for XML.
			List<String> errors = doc.getDocType() instanceof XMLDocType ? Collections.<String>emptyList()
					: Collections.singletonList(SystemLog2.serverFormat(1, 5032, "validation"));
			if (!errors.isEmpty())
				log(doc, ActivityLogEntry.TYPE_ERROR, SystemLog2.serverFormat(1, 6012), errors.get(0));
			publish(EventTypes.ValidationEventType, doc.getInternalId(), errors);
		}
		String unique = flag(rf.getUniqueOption(), tf.getUniqueOption());
		boolean dup = false;
		// The rule's mapping takes precedence over the type-name mapping. The service receives the
		// document as "bizdoc", and Boolean.parseBoolean on its "duplicate" string means anything
		// other than case-insensitive "true" (a missing value included) is not a duplicate. A
		// failing service is logged and also counts as not a duplicate.
		if (RoutingConstants.UNQ_CUSTOM.equals(unique)) {
			String svc = ServiceMapper.getDupCheckMapping(rule) != null ? ServiceMapper.getDupCheckMapping(rule) : ServiceMapper.getDupCheckMapping(name);
			IData in = IDataFactory.create();
			ValuesEmulator.put(in, "bizdoc", doc);
			try {
				dup = Boolean.parseBoolean(ValuesEmulator.getString(Service.doInvoke(NSName.create(svc), in), "duplicate"));
			} catch (Exception e) {
				log(doc, ActivityLogEntry.TYPE_ERROR, SystemLog2.serverFormat(0, 3018), SystemLog2.serverFormat(0, 3019, svc));
			}
		} else {
			// The array position is the check kind passed to checkUnique, so the order must match
			// BizDocStore's numbering. For the kind equal to U_DST the last argument is the type
			// ID, otherwise it is the receiver ID. A count above 0 marks a duplicate, and any
			// option not listed leaves dup false.
			String[] options = {RoutingConstants.UNQ_DOCID, RoutingConstants.UNQ_DOCID_SENDER, RoutingConstants.UNQ_DOCID_SNDRCV, RoutingConstants.UNQ_DOCID_SNDTYP};
			for (int which = 0; which < options.length; which++)
				if (options[which].equals(unique))
					dup = BizDocStore.checkUnique(which, doc.getInternalId(), doc.getDocumentId(), doc.getSenderId(),
							which == BizDocStore.U_DST ? doc.getDocType().getId() : doc.getReceiverId()) > 0;
		}
		if (dup)
			log(doc, ActivityLogEntry.TYPE_ERROR, SystemLog2.serverFormat(0, 3020), SystemLog2.serverFormat(0, 3020));
		String persist = flag(rf.getPersist(), tf.getPersist());
		// MUST_NOT always skips storing, and ONLY_IF_UNIQUE skips it for a duplicate. Both return
		// before insertDocument, so later reliable invocation and delivery see an unstored
		// document.
		if (RoutingConstants.MUST_NOT.equals(persist) || dup && RoutingConstants.ONLY_IF_UNIQUE.equals(persist))
			return;
		// The rule's persist option is applied only when the rule itself sets persistence; with
		// the rule's DONT_CARE the document keeps its own option.
		if (!RoutingConstants.DONT_CARE.equals(rf.getPersist()))
			doc.setPersistOption(rf.getPersistOption());
		try {
			// A failed insert is logged but not rethrown, so the rule's actions still run on an
			// unstored document.
			BizDocStore.insertDocument(doc, false);
		} catch (Exception e) {
			log(doc, ActivityLogEntry.TYPE_ERROR, SystemLog2.serverFormat(5, 4136, doc.getInternalId()), SystemLog2.getMessage(e));
		}
	}

	/** e-mail the rule's alert to the alert partner's contact through the host's mail client (pub.client:smtp) */
	private static void alert(BizDocEnvelope doc, RoutingRule rule) {
		// to is declared outside the try so the catch can name the address, which is still null if
		// the failure came before the contact was read.
		String partner = rule.getAlertPartner(), type = rule.getAlertContactType(), to = null;
		SystemLog2.log(6, 5, 4065, partner, type);
		try {
			Contact c = ProfileStore.getPartnerContact(partner, type);
			to = c == null ? null : c.getEmail();
			if (to == null) {
				log(doc, ActivityLogEntry.TYPE_ERROR, SystemLog2.serverFormat(5, 4050), SystemLog2.serverFormat(5, 4051, partner, type));
				return;
			}
			IData mail = IDataFactory.create();
			ValuesEmulator.put(mail, "to", to);
			// Sender and mail host come from system properties and are null when unset.
			ValuesEmulator.put(mail, "from", System.getProperty("tn.mail.from"));
			ValuesEmulator.put(mail, "mailhost", System.getProperty("watt.server.smtpServer"));
			ValuesEmulator.put(mail, "subject", rule.getAlertSubject());
			ValuesEmulator.put(mail, "body", rule.getAlertMessage());
			// The event and the success entry are written only after smtp returns; any exception
			// is caught below, so a failed alert never stops processing.
			Service.doInvoke("pub.client", "smtp", mail);
			publish(EventTypes.AlertEmailEventType, doc.getInternalId(), to);
			log(doc, ActivityLogEntry.TYPE_MESSAGE, SystemLog2.serverFormat(5, 4073), SystemLog2.serverFormat(5, 4072, type, rule.getAlertSubject()));
		} catch (Exception e) {
			log(doc, ActivityLogEntry.TYPE_ERROR, SystemLog2.serverFormat(5, 4052),
					SystemLog2.serverFormat(5, 4053, to, rule.getAlertSubject(), SystemLog2.getMessage(e)));
		}
	}

	/** run the rule's service (sync, async, or reliable as a RoutingJob); true when a task was started */
	private static boolean invoke(BizDocEnvelope doc, RoutingRule rule) throws Exception {
		String svc = rule.getServiceName(), how = rule.getServiceInvokeType();
		IData in = IDataFactory.create();
		ValuesEmulator.put(in, "bizdoc", doc);
		ValuesEmulator.put(in, "sender", summary(doc.getSenderId()));
		ValuesEmulator.put(in, "receiver", summary(doc.getReceiverId()));
		SystemLog2.log(6, 5, 4083, svc);
		publish(EventTypes.ServiceInvokeEventType, doc.getInternalId(), svc, how);
		// Only a stored document becomes a RoutingJob. A reliable request for an unstored document
		// falls to the thread-invoke branch below, which logs 4154 first.
		if (RoutingConstants.TYPE_RELIABLE.equals(how) && doc.isPersisted()) {
			IData job = IDataFactory.create();
			ValuesEmulator.put(job, "bizdoc", doc);
			ValuesEmulator.put(job, "TNservice", svc);
			ValuesEmulator.put(job, "serviceInput", in);
			// Wait time, retry limit and retry factor come from the document's profile limits,
			// with the factor narrowed to int. The job's pipeline holds the keys invokeWrapper
			// reads.
			IData limits = DeliveryUtils.getProfileLimits(doc);
			JobMgr.getJobMgr().startJob(new RoutingJob(Counter.next(), JobMgr.getJobMgr().getServerId(),
					new DeliveryService(RoutingConstants.ASYNC_ROUTE, "wm.tn.route", "invokeWrapper"), job,
					ValuesEmulatorUtil.getLong(limits, "ttw"), ValuesEmulator.getInt(limits, "retryLimit"),
					(int) ValuesEmulatorUtil.getLong(limits, "retryFactor")), false);
			return true;
		}
		// Any type other than TYPE_SYNC, including an unknown one, runs on another thread and is
		// not awaited, so its errors never reach the document and no job is reported.
		if (!RoutingConstants.TYPE_SYNC.equals(how)) {
			if (RoutingConstants.TYPE_RELIABLE.equals(how))
				SystemLog2.log(6, 5, 4154, doc.getInternalId(), svc);
			SystemLog2.log(6, 5, 4021, svc);
			Service.doThreadInvoke(NSName.create(svc), in);
			return false;
		}
		// The elapsed milliseconds go into the success message. A failing service is logged with
		// its exception class and the input pipeline's text, and processing continues.
		long start = System.currentTimeMillis();
		try {
			Service.doInvoke(NSName.create(svc), in);
			log(doc, ActivityLogEntry.TYPE_MESSAGE, SystemLog2.serverFormat(5, 4009, svc),
					SystemLog2.serverFormat(5, 4006, svc, null, null, null, Long.toString(System.currentTimeMillis() - start)));
		} catch (Exception e) {
			log(doc, ActivityLogEntry.TYPE_ERROR, SystemLog2.serverFormat(5, 4012),
					SystemLog2.serverFormat(5, 4011, e.getClass().getName(), SystemLog2.getMessage(e), svc, in.toString()));
		}
		return false;
	}

	/** deliver the document by the rule's method, queue it, or make it pollable; true when a task was started */
	private static boolean deliver(BizDocEnvelope doc, RoutingRule rule) throws Exception {
		String method = rule.getSendTo();
		// Every delivery path needs a stored document; an unstored one is only logged.
		if (!doc.isPersisted()) {
			SystemLog2.log(6, 5, 4155, doc.getInternalId(), method);
			return false;
		}
		try {
			if (RoutingConstants.PREFERRED.equals(method)) {
				// PREFERRED is replaced by the receiver's preferred protocol, and a null result
				// leads to polling below.
				method = ProfileStore.getProfileSummary(doc.getReceiverId()).getPreferredProtocol();
				SystemLog2.log(6, 5, 4022, doc.getInternalId(), null, method);
			}
			if (method == null || RoutingConstants.POLL.equals(method)) {
				BizDocStore.queueForPolling(doc);
				log(doc, ActivityLogEntry.TYPE_MESSAGE, SystemLog2.serverFormat(5, 4062), SystemLog2.serverFormat(5, 4061, doc.getReceiverId()));
				return false;
			}
			if (RoutingConstants.QUEUE_DELIV.equals(method)) {
				String queue = rule.getDeliveryQueue();
				// DEFAULT_RECEIVERQUEUE, in any case, means the receiver profile's own queue. When
				// no queue is found, the document is queued for polling instead of raising an
				// error.
				if (RoutingConstants.DEFAULT_RECEIVERQUEUE.equalsIgnoreCase(queue))
					queue = ProfileStore.getProfile(doc.getReceiverId()).getCorporation().getDeliveryQueue();
				if (queue == null) {
					SystemLog2.log(6, 5, 4133, doc.getInternalId());
					BizDocStore.queueForPolling(doc);
					return false;
				}
				// The job is stored for the queue and the document is marked queued, yet false is
				// returned, so receive treats the document as having no running job and may set
				// its final status.
				DeliveryStore.insertJob(DeliveryUtils.createQueuedJob(doc, queue));
				BizDocStore.queueForDelivery(doc);
				log(doc, ActivityLogEntry.TYPE_MESSAGE, SystemLog2.serverFormat(5, 4127), SystemLog2.serverFormat(5, 4126, queue, doc.getSenderId()));
				return false;
			}
			SystemLog2.log(6, 5, 4110, doc.getInternalId(), method);
			IData limits = DeliveryUtils.getProfileLimits(doc);
			// Any other method is looked up as a registered delivery service and started as a
			// DeliveryJob with the same profile limits as reliable invocation. This is the only
			// path that returns true.
			DeliveryJob job = new DeliveryJob(Counter.next(), JobMgr.getJobMgr().getServerId(),
					ServiceMgr.create().getRegisteredService(method), doc, ValuesEmulatorUtil.getLong(limits, "ttw"),
					ValuesEmulator.getInt(limits, "retryLimit"), (int) ValuesEmulatorUtil.getLong(limits, "retryFactor"), null, null);
			JobMgr.getJobMgr().startJob(job, false);
			log(doc, ActivityLogEntry.TYPE_MESSAGE, SystemLog2.serverFormat(5, 4046, method),
					SystemLog2.serverFormat(5, 4045, doc.getReceiverId(), method, job.getJobId()));
			return true;
		} catch (Exception e) {
			log(doc, ActivityLogEntry.TYPE_ERROR, SystemLog2.serverFormat(5, 4041), SystemLog2.serverFormat(5, 4040, method, SystemLog2.getMessage(e)));
			return false;
		}
	}

	/** wm.tn.route:invokeWrapper: the reliable task's service, answered as a delivery service's output */
	static IData invokeWrapper(IData pipe) {
		// Failures of the wrapped service never propagate: they become status "fail" with
		// "statusMessage", and a success puts the service's pipeline under "output".
		IData out = IDataFactory.create();
		try {
			ValuesEmulator.put(out, "output", Service.doInvoke(NSName.create(ValuesEmulator.getString(pipe, "TNservice")),
					(IData) ValuesEmulator.get(pipe, "serviceInput")));
			ValuesEmulator.put(out, "status", "success");
		} catch (Exception e) {
			ValuesEmulator.put(out, "status", "fail");
			ValuesEmulator.put(out, "statusMessage", SystemLog2.getMessage(e));
		}
		ValuesEmulator.put(pipe, "serviceOutput", out);
		return pipe;
	}

	/**
	 * A lookup failure is logged and yields null, so the service still runs with a missing sender
	 * or receiver.
	 */
	private static Object summary(String partnerId) {
		try {
			return ProfileStore.getProfileSummary(partnerId);
		} catch (Exception e) {
			SystemLog2.logError(e);
			return null;
		}
	}

	/**
	 * Only TYPE_ERROR entries count, and a null array means no errors.
	 */
	private static boolean hasErrors(BizDocEnvelope doc) {
		ActivityLogEntry[] errs = doc.getErrors();
		for (int i = 0; errs != null && i < errs.length; i++)
			if (errs[i].getEntryType() == ActivityLogEntry.TYPE_ERROR)
				return true;
		return false;
	}

	/** a processing entry about the document: one of its errors, and in the activity log once it is stored */
	private static void log(BizDocEnvelope doc, int type, String brief, String full) {
		ActivityLogEntry e = new ActivityLogEntry(type, ActivityLogEntry.CLASS_PROCESSING, brief, full);
		if (type == ActivityLogEntry.TYPE_ERROR)
			doc.addError(e);
		// An empty option on the document defers to the type's option. Entries reach the database
		// only once the document is stored and that option includes the activity log, so entries
		// logged before the insert stay only on the document.
		String option = "".equals(doc.getPersistOption()) ? doc.getDocType().getPreRoutingFlags().getPersistOption() : doc.getPersistOption();
		if (doc.isPersisted() && PreRoutingFlags.isPersistActLog(option)) {
			e.setRelatedDocId(doc.getInternalId());
			e.setRelatedPartnerId(doc.getSenderId());
			SystemLog2.dbLog(e);
		}
	}
}
