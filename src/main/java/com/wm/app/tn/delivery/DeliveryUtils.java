package com.wm.app.tn.delivery;

import com.zallador.app.tn.eda.AbstractEventFactory;
import com.zallador.app.tn.eda.EDAClientInterface;
import com.zallador.app.tn.eda.EdaUtils;
import com.zallador.app.tn.eda.EventTypes;
import com.zallador.net.IPAddressUtil;
import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.server.Group;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ServiceThread;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.app.tn.data.ServerConfig;
import com.wm.app.tn.db.BizDocStore;
import com.wm.app.tn.db.Counter;
import com.wm.app.tn.db.DeliveryOperations;
import com.wm.app.tn.db.DeliveryStore;
import com.wm.app.tn.db.QueueOperations;
import com.wm.app.tn.doc.BizDocContentPart;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.Destination;
import com.wm.app.tn.profile.Profile;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileStoreException;
import com.wm.app.tn.profile.ProfileSummary;
import com.wm.app.tn.util.I18NUtil;
import com.wm.app.tn.util.IDataCodingUtil;
import com.wm.app.tn.util.ISRemoteServer;
import com.wm.app.tn.util.ValuesEmulatorUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataJSONCoder;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;
import com.wm.util.tspace.ReservationException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang.StringUtils;

public class DeliveryUtils
{
  private static String   mailFrom;
  private static String   mailHost;
  private static String   mailSubject;

  public static final String AT_SERVER_ALIASES_SYSTEM_PROPERTY = "tn.delivery.active.transfer.server.aliases";
  
  public static volatile BlockingQueue<String>  activeTransferAliasQueue = new LinkedBlockingQueue<String>();

  private static final String USERALIAS = "User Alias";
  private static final String LOCATION = "Location";

  private static final int READ_BUFFER_SIZE = 40000;
  private static final String ADMINISTRATOR = "Administrator";
  private static final String PING_MFT = "wm.mft.portal.admin:pingMFTServer";

  private static final String HTTP = "http";
  private static final String HTTPS = "https";
  private static final String URL = "url";
  private static final String USE_JSSE = "useJSSE";
  private static final String TYPE = "type";
  private static final String USER = "user";
  private static final String PASS = "pass";
  private static final String AUTH = "auth";
  private static final String BASIC = "Basic";
  private static final String CONTENT_TYPE = "Content-type";
  private static final String TEXT_OR_HTML = "text/html";
  private static final String COLON = ":";
  private static final String TRANSFER_ENCODING = "Transfer-Encoding";
  private static final String CHUNKED = "chunked";
  private static final String HEADERS = "headers";
  private static final String ACCEPT = "Accept";
  private static final String APPLICATION_OR_JSON = "application/json";
  private static final String BYTES = "bytes";
  private static final String BODY = "body";
  private static final String TRUE = "true";
  private static final String PUB_CLIENT = "pub.client";
  private static final String CALL_THREAD = "callThread";
  private static final String DATA = "data";
  private static final String POST = "post";
  private static final String CONTENT_LENGTH = "Content-Length";
  private static final String STREAM = "stream";
  private static final String METHOD = "method";
  private static final String LOAD_AS = "loadAs";

  /**
* Initialize Delivery service constants.
*/
  public static void init()
          throws DeliveryException {

    mailHost = System.getProperty("watt.server.smtpServer");
    mailFrom = System.getProperty("tn.mail.from");
    mailSubject = System.getProperty("tn.mail.subject");
    activeTransferAliasQueue.clear();
    for (String alias : System.getProperty(AT_SERVER_ALIASES_SYSTEM_PROPERTY, "").split(","))
      if (alias.trim().length() > 0) activeTransferAliasQueue.offer(alias.trim());

    SystemLog2.log(6, 5, 1031,
                   new String[]{
                           mailHost,
                           mailFrom,
                           mailSubject});

    if (mailHost == null) {
      SystemLog2.logInfo(5, 1057,
              SystemLog2.serverFormat(5, 1083));
    }

  }

  /**
* Higher level method that will create transport specific protocol
* properties for both HTTP(S), FTP, and SMTP protocols.
*
* @param env      Document containing the payload.
* @param primary  Whether to deliver(primary address) the document or send
*                 just a link(secondary address).
* @param protocol The protocol to be used to deliver the document.
*/
  public static IData createServiceData(BizDocEnvelope env, boolean primary,
                                        String protocol, String username,
                                        String password)
          throws DeliveryException {

    return createServiceData(env, primary, protocol, null, username, password);
  }

  /**
* Higher level method that will create transport specific protocol
* properties for both HTTP(S), FTP, SMTP, and Web Service protocols.
*
* @param env      Document containing the payload.
* @param primary  Whether to deliver(primary address) the document or send
*                 just a link(secondary address).
* @param protocol The protocol to be used to deliver the document.
* @param service  A registered service to execute (used only in Web Service deliveries)
*/
  public static IData createServiceData(BizDocEnvelope env, boolean primary,
                                        String protocol, String service,
                                        String username, String password)
          throws DeliveryException {

    Destination dest = null;
    ProfileSummary summary = null;
    String errMsgServer = null;
    String errMsgClient = null;
    IData svcInput = null;

    String recvId = env.getReceiverId();

    SystemLog2.log(8, 5, 1043,
                   new String[]{recvId, Boolean.toString(primary), protocol});

    // check that the profile exists and is active
    try {
      summary = ProfileStore.getProfileSummary(recvId);
      SystemLog2.log(8, 5, 1058, recvId);
    } catch (ProfileStoreException e) {
      String excMsg = SystemLog2.clientFormat(5,
              1005, recvId, e.getLocalizedMessage());

      SystemLog2.logInfo(5, 1005, recvId, e.getLocalizedMessage());

      throw new DeliveryException(excMsg, e);
    }

    // do not allow the receiverId to equal the senderId
    if (summary.isSelf()) {
      String excMsg = SystemLog2.clientFormat(5,
              1027, recvId,
              SystemLog2.clientFormat(5, 1084));

      SystemLog2.logInfo(5, 1027, recvId,
              SystemLog2.serverFormat(5, 1084));


      throw new DeliveryException(excMsg);
    }

    if (!summary.isActive()) {
      String excMsg = SystemLog2.clientFormat(5,
              1027, recvId,
              SystemLog2.clientFormat(5, 1085));

      SystemLog2.logInfo(5, 1027, recvId,
              SystemLog2.serverFormat(5, 1085));

      throw new DeliveryException(excMsg);
    }

    if (service != null) {
      dest = getDestination(recvId, service, primary);
    } else {
      dest = getDestination(recvId, protocol, primary);
    }

    if (dest != null) {
      if (protocol.equalsIgnoreCase("http") ||
              protocol.equalsIgnoreCase("https")) {
        svcInput = createHttp(protocol, username, password, dest, env);
      } else if (protocol.equalsIgnoreCase("smtp")) {
        svcInput = createSmtp(dest, env);
      } else if (protocol.equalsIgnoreCase("ftp") ||
              protocol.equalsIgnoreCase("ftps")) {
        svcInput = createFtp(username, password, dest, env);
      } else if (protocol.equalsIgnoreCase("webservice")) {
        svcInput = createWebService(username, password, dest, env);
      } else if (protocol.equalsIgnoreCase("activeTransfer")) {
        svcInput = createActiveTransfer(dest, env);
      } else if (protocol.equalsIgnoreCase("sftp")) {
        svcInput = createSftpInput(dest, env); 
      } else {
        errMsgServer = SystemLog2.serverFormat(5, 1086, protocol);
        errMsgClient = SystemLog2.clientFormat(5, 1086, protocol);
      }
    }

    if (svcInput == null) {
      if (errMsgServer == null) {
        errMsgServer = SystemLog2.serverFormat(5, 1087);
      }
      errMsgClient = SystemLog2.clientFormat(5, 1087);

      String excMsg = SystemLog2.clientFormat(5,
              1027, recvId, errMsgClient);

      SystemLog2.logInfo(5, 1027, recvId, errMsgServer);

      throw new DeliveryException(excMsg);
    }


    return svcInput;
  }

  /**
* Retrieves the first primary/secondary destination the matches the protocol.
*
* @param partnerId The receiving partner profile id.
* @param protocol  The protocol to be used in the delivery. HTTP, HTTPS, FTP, etc
* @param primary   Whether the destination is primary or secondary.
*/
  public static Destination getDestination(String partnerId, String protocol,
                                           boolean primary)
          throws DeliveryException {

    Destination dest = null;
    Enumeration e = null;
    Destination d = null;

    try {
      e = ProfileStore.getDestinations(partnerId, null);
    } catch (ProfileStoreException ex) {
      String excMsg = SystemLog2.clientFormat(5,
              1106, partnerId, ex.getLocalizedMessage());

      SystemLog2.logInfo(5, 1106, partnerId, ex.getLocalizedMessage());

      throw new DeliveryException(excMsg, ex);
    }

    if (e != null) {
      while (e.hasMoreElements()) {
        d = (Destination) e.nextElement();

        boolean destPrim = d.isPrimary();
        if ((primary && !destPrim) || (!primary && destPrim)) {
          SystemLog2.log(9, 5, 1019,
                         Boolean.toString(destPrim));
          continue;
        }

        String destProto = d.getProtocol();
        if (protocol.equalsIgnoreCase(destProto)) {
          dest = d;
          break;
        } else {
          SystemLog2.log(8, 5, 1018);
        }

      }
    }

    SystemLog2.log(8, 5, 1004,
                   (dest != null ? dest.toString() : "No destination info"));

    return dest;
  }

  /**
* Gets the existing connection to the partnerContext or creates a new one.
*
* @param bd       Document containing the payload.
* @param protocol The protocol to be used to deliver the document.
*/
  public static IData getPartnerContext(BizDocEnvelope bd,
                                        String protocol)
          throws DeliveryException {

    String b2bIf = null;
    String b2bSvc = null;
    Context ctx = null;
    IData ctxData = null;
    String msg = null;
    ProfileSummary profileSum = null;
    String proto = "http";
    boolean secure = false;
    String targetId = bd.getReceiverId();

    SystemLog2.log(6, 5, 1007);

    ctxData = IDataFactory.create(new Object[][]{
            {"context", null},
            {"interface", null},
            {"service", null}
    });

    String tnType = null;
    try {

      profileSum = ProfileStore.getProfileSummary(targetId);
      if (profileSum == null) return ctxData;

      SystemLog2.log(6, 5, 1013, targetId);

      // ensure that receiving partner's id type is tn server or tn partner
      tnType = profileSum.getType();
      if (!(tnType.equals("TNServer") ||
              tnType.equals("TNPartner"))) {
        msg = SystemLog2.serverFormat(5, 1033,
                targetId, SystemLog2.serverFormat(5,
                        1089, tnType));
      } else {
        if (protocol.toLowerCase().endsWith("https")) {
          proto = "https";
          setSslKeyAndChain(targetId);
        }
        ctx = ProfileStore.connectToPartner(targetId, protocol, false);

        if (ctx != null) {
          msg = SystemLog2.serverFormat(5,
                  1021, targetId, protocol, tnType);

          // derive the remote interface and service from the destination location
          Destination dest = getDestination(targetId, proto, true);

          String location = dest.getLocation();
          int svcIdx = location.lastIndexOf("/");

          if (svcIdx > -1) {
            b2bSvc = location.substring(svcIdx + 1);

            int ifIdx = location.lastIndexOf("/", svcIdx - 1);
            if (ifIdx > -1) {
              b2bIf = location.substring(ifIdx + 1, svcIdx);
            }
          }
        } else {
          msg = SystemLog2.serverFormat(5, 1033,
                  targetId, SystemLog2.serverFormat(5, 1088));

        }
      }

    } catch (Exception e) {
      SystemLog2.logInfo(5, 1033,
              targetId, e.getLocalizedMessage());

      if (ctx != null) {
        ctx.disconnect();
        ctx = null;
      }
      String excMsg = SystemLog2.clientFormat(5,
              1033, targetId, e.getLocalizedMessage());
      throw new DeliveryException(excMsg, e);
    }

    SystemLog2.log(6, msg);

    ValuesEmulator.put(ctxData, "context", ctx);
    ValuesEmulator.put(ctxData, "interface", b2bIf);
    ValuesEmulator.put(ctxData, "service", b2bSvc);

    return ctxData;
  }

  /**
* Looks in the profile store and finds the smallest value for ttw.
*/
  public static long getMinTtw() {

    Vector summaries = null;
    long minTtw = -1;
    boolean firstTime = true;

    try {
      summaries = ProfileStore.getProfileSummaryList(false, false);
      Enumeration e = summaries.elements();
      while (e.hasMoreElements()) {
        ProfileSummary summary = (ProfileSummary) e.nextElement();

        String id = summary.getProfileID();
        if (id.equals("000000000000000000000000")) continue;

        long ttw = summary.getDeliveryWait();
        int retryLimit = summary.getDeliveryRetries();

        if (retryLimit > 0) {     // Exclude this profile, if retries = 0
          if (!firstTime) {
            minTtw = (ttw < minTtw) ? ttw : minTtw;   // get the smallest value
          } else {
            minTtw = ttw;
            firstTime = false;
          }
        }
      }
    } catch (ProfileStoreException e) {
    }

    return minTtw;
  }

  /**
* Called by the DeliveryService method to retreive the profile information for the specified Id.
*
* @params env The outbound business to be delivered.
*/
  public static IData getProfileLimits(BizDocEnvelope env)
          throws DeliveryException {

    IData limits = null;
    String id = env.getReceiverId();

    SystemLog2.log(6, 5, 1020, id);

    limits = getProfileLimits(id);

    SystemLog2.log(6, 5, 1045,
                   new String[]{
                           id,
                           ValuesEmulator.getString(limits, "retryLimit"),
                           ValuesEmulator.getString(limits, "ttw"),
                           ValuesEmulator.getString(limits, "retryFactor")
                   });

    return limits;
  }

  /**
* Called by the DeliveryService method to actually perform the service invocation.
*
* @params service The service to invoke.
* @params svcInput The parameters passed to the service.
*/
  public static IData invokeService(DeliveryService service, IData svcInput)
          throws Exception {

    String interfaceName = service.getIfc();
    String svcName = service.getName();

    Destination dest = null;

    // Since we are invoking a local/remote service, we must not prop along the
    // naming convention for custom protocol handlers. Rather, it will be the
    // default behaviour of calling the specified service directly.  However, if
    // a destination has been setup with customData, we will retrieve this, and
    // pass it as the input parameters for this invocation.

    // If this destination has custom data specified, we will pass this as the
    // input parameters to the service. This is how custom protocol handlers
    // will be specified for local as well as remote service invocations.
    if (interfaceName != null && !interfaceName.equalsIgnoreCase("wm.tn.transport") &&
            svcName != null && svcName.trim().length() != 0 && svcInput != null) {

      IDataCursor idcur = svcInput.getCursor();
      BizDocEnvelope env = null;
      ProfileSummary summary = null;

      if (idcur.first("bizdoc")) {
        env = (BizDocEnvelope) idcur.getValue();
      }

      if (env != null) {
        String recvId = env.getReceiverId();

        try {
          summary = ProfileStore.getProfileSummary(recvId);
          SystemLog2.log(8, 5, 1058, recvId);
        } catch (ProfileStoreException e) {
          SystemLog2.logInfo(5, 1005, recvId, e.getLocalizedMessage());
        }

        if (summary != null && !summary.isActive()) {
          String excMsg = SystemLog2.clientFormat(5,
                  1027, recvId,
                  SystemLog2.clientFormat(5, 1085));

          SystemLog2.logInfo(5, 1027, recvId,
                  SystemLog2.serverFormat(5, 1085));

          throw new DeliveryException(excMsg);
        }

        dest = getDestination(recvId, svcName, true);

        if (dest != null) {
          byte[] inputSig = dest.getCustomData();
          if (inputSig != null) {
            IDataBinCoder coder = new IDataBinCoder();
            IData input = coder.decodeFromBytes(inputSig);

            if (input != null) {
              IDataUtil.merge(svcInput, input);

              svcInput = input;
            }
          }
        }
      }
    }

    if (service.isLocal()) {
      return invokeLocal(service, svcInput);
    } else {
      return invokeRemote(service, null, svcInput);
    }
  }

  /**
* Invokes the wm.tn.security:setSSLKeyAndChain service to set up the ssl
* credentials used for the ssl connection.
*
* @param serverID the partner acting as the server in this delivery.
*/
  public static void setSslKeyAndChain(String serverID)
          throws DeliveryException {

    SystemLog2.log(6, 5, 1049);

    IData in = IDataFactory.create();

    ValuesEmulator.put(in, "clientID", ProfileStore.getMyID());
    ValuesEmulator.put(in, "serverID", serverID);
    try {
      Service.doInvoke("wm.tn.security", "setSSLKeyAndChain", in);
    } catch (Exception e) {
      String excMsg = SystemLog2.getMessage(e);
      String msg = SystemLog2.clientFormat(5,
              1028, excMsg);

      SystemLog2.logWarning(5, 1028, excMsg);

      throw new DeliveryException(msg, e);
    }
  }

  /**
* If active delivery job listeners exists, dispatch, the document through a event queues.
* A simple check for existing active jobs is to reduce the amount of work of trying to
* notify the job listeners (eventually).
*
* @params doc The BizDocEnvelope being delivered.
*/
  public static void notifyJobs(BizDocEnvelope doc) {

    if (!DeliveryStore.activeJobs()) return;
    DeliveryOperations.notifyJobs(doc);
  }

  /**
* Create a new queued (but not started) DeliveryJob.
*
* @param doc  BizDocEnvelope to be delivered after job gets started.
*
* @param qname  DeliveryQueue to begin the job.
*/
  public static DeliveryJob createQueuedJob(BizDocEnvelope doc,
                                            String qname)
          throws Exception {

    if (qname == null) {
      throw new IllegalArgumentException(SystemLog2.clientFormat(5, 4130));
    }

    DeliveryQueue queue = QueueOperations.selectByName(qname);
    if (queue == null) {
      throw new IllegalArgumentException(SystemLog2.clientFormat(5, 4131, qname));
    }
    String sname = queue.getSchedule().getService();

    IData limits = DeliveryUtils.getProfileLimits(doc);
    int retryLimit = ValuesEmulator.getInt(limits, "retryLimit");

    SystemLog2.log(8, 5, 1095,
                   new String[]{doc.getInternalId(), qname});

    DeliveryService service = ServiceMgr.create().getRegisteredService(sname);
    String deliveryId = Counter.next();

    DeliveryJob job = new DeliveryJob(deliveryId,
        JobMgr.getJobMgr().getServerId(),
        service, doc, 0, retryLimit, 0, null, null);

    job.enqueue(qname);

    // publish an enqueued document event when delivery task events are enabled
    if (EdaUtils.isDeliveryTasksEventsPublishable()) {
      AbstractEventFactory instance = AbstractEventFactory.createFactory(EventTypes.EnqueuedDocumentEventType);
      EDAClientInterface.publish(instance, job);
    }

    return job;
  }

  /**
* If the system property tn.task.notifyFailure is set to
* true, publish a wm.tn.rec:TaskFailure document.
*
* @param job  The failed TPE job.
*/
  public static void notifyTaskFailure(GuaranteedJob job) {

    if (job == null) return;

    // check to see if this feature has been turned on or not.
    if (!(Boolean.getBoolean("tn.task.notifyFailure"))) return;

    try {

      IData failedJob = IDataFactory.create(16);
      IDataCursor cursor = failedJob.getCursor();

      cursor.insertAfter("TaskId", job.getJobId());
      cursor.insertAfter("ServerId", job.getServerId());

      BizDocEnvelope bde = job.getBizDocEnvelope();
      if (bde != null) {
        cursor.insertAfter("DocId", bde.getInternalId());
      }

      cursor.insertAfter("Ttw", job.getTTW());
      cursor.insertAfter("Retries", job.getRetries());
      cursor.insertAfter("RetryFactor", job.getRetryFactor());
      cursor.insertAfter("Status", job.getStatusMsg());
      cursor.insertAfter("TimeCreated", new Timestamp(job.getTimeCreated()).toString());
      cursor.insertAfter("TimeUpdated", new Timestamp(job.getTimeUpdated()).toString());
      cursor.insertAfter("TransportStatus", job.getTransportStatus());
      cursor.insertAfter("TransportStatusMsg", job.getTransportStatusMessage());
      cursor.insertAfter("TransportTime", job.getTransportTime());

      IData inputData = (IData) ValuesEmulator.get(job.getInputData(), "bizdoc");
      cursor.insertAfter("InputData", inputData);

      if (job.getOutputData() != null) {
        IData outputData = IDataFactory.create();
        IDataCursor cur = outputData.getCursor();
        cur.insertAfter("ServiceOutput", ensureCodecCompatibility(job.getOutputData(), true));
        cur.destroy();

        cursor.insertAfter("OutputData", outputData);
      } else {
        cursor.insertAfter("OutputData", null);
      }

      cursor.insertAfter("Service", job.getDeliveryService());

      cursor.destroy();

      IData pubData = IDataFactory.create(3);
      cursor = pubData.getCursor();
      cursor.insertAfter("documentTypeName", "wm.tn.rec:TaskFailure");
      cursor.insertAfter("document", failedJob);
      cursor.insertAfter("local", "true");
      cursor.destroy();

      User uCurr = InvokeState.getCurrentUser();
      InvokeState.setCurrentUser(UserManager.getUser(ADMINISTRATOR));
      try {
        Service.doInvoke("pub.publish", "publish", pubData);
      } finally {
        InvokeState.setCurrentUser(uCurr);
      }
    } catch (Throwable t) {
      SystemLog2.logInfo(5, 1102,
              new String[]{job.getJobId(), SystemLog2.getMessage(t)});
    }
  }

  /**
* Creates a wm.tn tn document, prepares a request for TN server, and sends
* messges to the TN server.
*
* @param data  An object containing the data the user wants to send to
*              TN Server.
*/
  public static IData createTNDoc(Object data)
          throws Exception {
    IData svcIn = IDataFactory.create();
    IData svcOut = IDataFactory.create();

    try {
      IData docIn = IDataFactory.create();

      ValuesEmulator.put(docIn, "document", data);

      IData xmlIn = Service.doInvoke("pub.xml", "documentToXMLString", docIn);
      IData xmlOut = Service.doInvoke("pub.xml", "xmlStringToXMLNode", xmlIn);

      Object node = ValuesEmulator.get(xmlOut, "node");

      ValuesEmulator.put(svcIn, "node", node);
      User uCurr = InvokeState.getCurrentSession().getUser();

      InvokeState.setSessionUser(UserManager.getUser(ADMINISTRATOR));
      try {
        Service.doThreadInvoke("wm.tn", "receive", svcIn);
      } finally {
        InvokeState.setSessionUser(uCurr);
      }
    } catch (Exception e) {
      String excMsg = SystemLog2.getMessage(e);

      SystemLog2.logWarning(5, 1117, excMsg);

      ValuesEmulator.put(svcOut, "exceptionMessage", SystemLog2.clientFormat(5, 1117, excMsg));
    }

    return svcOut;
  }

  /**
* Converts the data to XML and adds it to the bizdoc in the pipeline as the
* web service response content part.
*
* @param pipeline  A reference to current pipeline object containing the bizdoc.
* @param data      The document to be added as the response.
*/
  public static void addToResponse(IData pipeline, Object data)
  {

    try {
      IData xmlIn = IDataFactory.create();

      IData xmlData = null;
      String xmlString = null;
      BizDocEnvelope bizdoc = null;
      BizDocContentPart part = null;
      byte[] response = null;

      // convert the IData to an XML string.
      ValuesEmulator.put(xmlIn, "document", data);
      xmlData = Service.doInvoke("pub.xml", "documentToXMLString", xmlIn);
      xmlString = ValuesEmulator.getString(xmlData, "xmldata");

      // persist the xml data
      bizdoc = (BizDocEnvelope) ValuesEmulator.get(pipeline, "bizdoc");
      if (bizdoc == null) {
        throw new ServiceException(SystemLog2.clientFormat(2, 1008, "bizdoc"));
      }

      response = xmlString.getBytes();

      String encoding = XMLDocType.getEncodingFromXML(response);
      if (encoding == null || encoding.length() == 0) {
        encoding = "UTF8";
      }

      part = bizdoc.addContentPart("WS Response", "text/xml" + "; charset=" + encoding, response, -1);

      String did = bizdoc.getInternalId();
      if (bizdoc.isPersisted()) {
        BizDocStore.insertContentPart(did, part);
        bizdoc.replaceContentPart(part.getPartName(), part);
      }
    } catch (Exception e) {
      String excMsg = SystemLog2.getMessage(e);

      SystemLog2.logWarning(5, 1118, excMsg);
    }
  }

  /**
* Sets the value at the slash-separated path 'node', creating intermediate
* IData nodes as needed.
*
* @param pipeline  A reference to pipeline needs to be updated.
* @param node  A String that shows the path to the node.
* @param value    An Object containing the value of 'node'.
*/
  public static void setIDataValue(IData pipeline, String node, Object value)
  {

    StringTokenizer stn = new StringTokenizer(node, "/");
    String key = null;
    IData currentNode = pipeline;
    Object data = null;

    if (stn.hasMoreTokens()) {
      while (true) {
        key = stn.nextToken();
        if (stn.hasMoreTokens()) {
          data = ValuesEmulator.get(currentNode, key);
          if (data == null) {
            data = IDataFactory.create();
            ValuesEmulator.put(currentNode, key, data);
          } else if (data instanceof IData == false) {
            return;
          }

          currentNode = (IData) data;
        } else {
          break;
        }
      }

      ValuesEmulator.put(currentNode, key, value);
    }
  }

  /**
* Gets the object that was specified be the parameter 'node' from the input object.
*
* @param pipeline  A reference to pipeline needs to be updated.
* @param node      A String that shows the path to the node.
*
* @return An Object that contains the value of the node.
*/
  public static Object getIDataValue(IData pipeline, String node)
  {

    StringTokenizer stn = new StringTokenizer(node, "/");
    String key = null;
    Object value = null;
    IData currentNode = pipeline;

    while (stn.hasMoreTokens()) {
      key = stn.nextToken();
      value = ValuesEmulator.get(currentNode, key);

      if (stn.hasMoreTokens()) {
        if (value == null) {
          return null;
        } else if (value instanceof IData == false) {
          return null;
        }

        currentNode = (IData) value;
      } else {
        break;
      }
    }

    return value;
  }

  /**
* Gets the SOAP fault from the service output as an XML string.
*
* @param svcOut A reference to Servic output object.
*
* @return An String containing the fault as XML.
*/
  public static String getWSErrorString(IData svcOut)
          throws Exception {

    String wsErrors = null;
    Object soapFault = ValuesEmulator.get(svcOut, "fault");
    if (soapFault != null) {
      IData in = IDataFactory.create();
      ValuesEmulator.put(in, "document", soapFault);
      IData xmlOut = Service.doInvoke("pub.xml", "documentToXMLString", in);
      wsErrors = ValuesEmulator.getString(xmlOut, "xmldata");
    }

    return wsErrors;
  }

  /**
* Gets the a object that contains the the exception occured on invocation of services.
*
* @param svcOut A reference to Servic output object.
*
* @return An Object that represent the content of exceptions.
*/
  public static Object getWSErrors(IData svcOut)
          throws Exception {

    return ValuesEmulator.get(svcOut, "fault");
  }

  //Private Methods
  //Private method to create the protocol data for the HTTP deliveries.

  /**
* Build and return service input data for HTTP(S).
*/
  private static IData createHttp(java.lang.String protocol,
                                  java.lang.String username,
                                  java.lang.String password,
                                  com.wm.app.tn.profile.Destination dest,
                                  com.wm.app.tn.doc.BizDocEnvelope env)
          throws DeliveryException {

    String user = null;
    String pass = null;

    SystemLog2.log(8, 5, 1039, protocol);

    IData svcInput = IDataFactory.create(6);
    ValuesEmulator.put(svcInput, METHOD, POST);

    StringBuffer url = new StringBuffer();
    url.append(I18NUtil.concat(protocol, "://"));

    if (dest.getPort() != null) {
      url.append(IPAddressUtil.concatHostAndPortString(dest.getHost(), dest.getPort()));
    } else {
      url.append(dest.getHost());
    }

    url.append(dest.getLocation());
    ValuesEmulator.put(svcInput, URL, url.toString());

    if (username != null) {
      user = username;
      pass = password;
    } else {
      user = dest.getUser();
      pass = dest.getPassword();
    }

    if (user != null) {
      IData auth = IDataFactory.create(3);
      ValuesEmulator.put(auth, USER, user);
      ValuesEmulator.put(auth, PASS, pass);
      ValuesEmulator.put(auth, TYPE, BASIC);

      ValuesEmulator.put(svcInput, AUTH, Values.use(auth));
    }


    IData data = IDataFactory.create(1);

    try {
      Object content = env.getDeliveryContent();

      if (content instanceof byte[]) {
        ValuesEmulator.put(svcInput, LOAD_AS, BYTES);
        ValuesEmulator.put(data, BYTES, content);
      } else if (content instanceof InputStream) {
        ValuesEmulator.put(svcInput, LOAD_AS, STREAM);
        ValuesEmulator.put(data, STREAM, content);
      }
    } catch (IOException ioe) {
      throw new DeliveryException(SystemLog2.clientFormat(5,
              1098,
              env.getInternalId()), ioe);
    }

    ValuesEmulator.put(svcInput, DATA, Values.use(data));

    IData headers = IDataFactory.create(2);

    BizDocType bdt = env.getDocType();
    ValuesEmulator.put(headers, CONTENT_TYPE, bdt.getContentType(env));

    long size = 0;
    BizDocContentPart[] parts = env.getContentParts();
    for (int i = 0; i < parts.length; i++) {
      BizDocContentPart part = parts[i];
      size += part.getLength();
    }
    ValuesEmulator.put(headers,
            CONTENT_LENGTH, String.valueOf(size));

    ValuesEmulator.put(svcInput, HEADERS, Values.use(headers));


    return svcInput;
  }

  /**
* Build the service input data for a Web Service deliveries.
*
* @return IData for Web Service deliveries.
*/
  private static IData createWebService(java.lang.String username,
                                        java.lang.String password,
                                        com.wm.app.tn.profile.Destination dest,
                                        com.wm.app.tn.doc.BizDocEnvelope env)
          throws DeliveryException {

    SystemLog2.log(8, 5, 1025);

    IData svcInput = IDataFactory.create();
    try {
      String inputParam = null;
      String mappingService = null;

      // retrieve customData
      IData data = IDataCodingUtil.binDecode(dest.getCustomData());

      // the delivery parameters for a web service call include paramters such as the
      // input parameter, the secure setting, and other entires used to create
      // the request to the remote Web Service.  Add these to the svcInput.
      IData deliveryData = (IData) ValuesEmulator.get(data, "DeliveryParams");

      ValuesEmulator.put(svcInput, "DeliveryParams", deliveryData);
      inputParam = ValuesEmulator.getString(deliveryData, "WSCInputParam");
      if (inputParam != null) {
        byte[] input = env.getContent();
        setIDataValue(svcInput, inputParam, input);
      }

      // the wsc parameters will be set as this Web Service receive call should
      // proceed in the same manner.  Also, only non-null values will be set
      IData wscParams = (IData) ValuesEmulator.get(data, "WSCParams");
      if (wscParams != null) {
        IDataCursor cursor = wscParams.getCursor();
        if (cursor.first()) {
          do {
            if (cursor.getValue() != null) {
              ValuesEmulator.put(svcInput, cursor.getKey(), cursor.getValue());
            }
          } while (cursor.next());
        }
      }

      mappingService = ValuesEmulator.getString(deliveryData, "MappingService");

      // when a mapping service exists, add the data from this service to this
      // service's input.
      if (mappingService != null) {

        IData mapSvcIn = IDataFactory.create();
        ValuesEmulator.put(mapSvcIn, "bizdoc", env);
        if (svcInput != null) {
          IDataUtil.copy(svcInput, mapSvcIn);
        }

        try {
          NSName nsname = NSName.create(mappingService);
          IData mapSvcOutput = Service.doInvoke(nsname, mapSvcIn);
          if (mapSvcOutput != null) {
            IDataUtil.copy(mapSvcOutput, svcInput);
          }
        } catch (Exception e) {
          throw new DeliveryException(SystemLog2.getMessage(e), e);
        }
      }

      setSecurityParams(svcInput, deliveryData, env);
    } catch (IOException e) {
      throw new DeliveryException(SystemLog2.getMessage(e), e);
    }

    return svcInput;
  }

  /**
* Build the service input data for a ATS(Active Transfer Service) deliveries.
* @param dest
* @param env
*
* @return IData for ATS(Active Transfer Service) deliveries.
*/
  private static IData createActiveTransfer(Destination dest, BizDocEnvelope env) throws DeliveryException {
    if (StringUtils.isNotBlank(System.getProperty(AT_SERVER_ALIASES_SYSTEM_PROPERTY)) && env.isLargeDocument()) {
      return createATInputForRemoteLargeDoc(dest, env);
    }
    return createATInput(dest, env);
  }

  //Constructs the Active Transfer service input carrying the document content
  private static IData createATInput(Destination dest, BizDocEnvelope env) throws DeliveryException {
    SystemLog2.log(8, 5, 1159);

    IData svcInput = IDataFactory.create();

    //Retrieve vfs alias from custom data
    String vfsId = null;
    byte[] vfsIdInBytes = dest.getCustomData();
    if (vfsIdInBytes != null) {
      vfsId = new String(vfsIdInBytes);
    }

    ValuesEmulator.put(svcInput, "vfsId", vfsId);
    ValuesEmulator.put(svcInput, "vfsPath", dest.getLocation());
    ValuesEmulator.put(svcInput, "receiverPartnerId", env.getReceiverId());
    ValuesEmulator.put(svcInput, "senderPartnerId", env.getSenderId());

    BizDocType bdt = env.getDocType();
    String fileext = "." + bdt.getFtpFileExtension(env);
    ValuesEmulator.put(svcInput, "fileName", I18NUtil.concat(env.getInternalId(), fileext));

    String activeTransferAliasProp = System.getProperty(AT_SERVER_ALIASES_SYSTEM_PROPERTY);

    try {
      Object content = env.getDeliveryContent();

      if (StringUtils.isNotBlank(activeTransferAliasProp) && content instanceof byte[]) {
        ValuesEmulator.put(svcInput, "documentBytes", (byte[]) content);
      } else if (content instanceof byte[]) {
        ValuesEmulator.put(svcInput, "documentStream", new ByteArrayInputStream((byte[]) content));
      } else if (content instanceof InputStream) {
        ValuesEmulator.put(svcInput, "documentStream", (InputStream) content);
      }

    } catch (IOException ioe) {
      throw new DeliveryException(SystemLog2.clientFormat(5, 1098, env.getInternalId()), ioe);
    }
    return svcInput;
  }

  //Constructs the input for sending a large document to a remote Active Transfer server over HTTP
  private static IData createATInputForRemoteLargeDoc(Destination dest, BizDocEnvelope env) throws DeliveryException {
    SystemLog2.log(8, 5, 1159);
    IData serviceInput = IDataFactory.create();
    InputStream content = null;

    try {
      if (env.getDeliveryContent() instanceof byte[]) {
        content = new ByteArrayInputStream((byte[]) env.getDeliveryContent());
      } else if (env.getDeliveryContent() instanceof InputStream) {
        content = (InputStream) env.getDeliveryContent();
      }

      IDataCursor cursor = serviceInput.getCursor();
      long size = 0;
      BizDocContentPart[] parts = env.getContentParts();
      for (int i = 0; i < parts.length; i++) {
        BizDocContentPart part = parts[i];
        size += part.getLength();
      }
      ValuesEmulator.put(serviceInput, CONTENT_LENGTH, String.valueOf(size));

      IData data = IDataFactory.create();
      ValuesEmulator.put(data, STREAM, content);

      cursor.insertAfter(DATA, data);
      cursor.insertAfter(URL, prepareURLParameters(env, dest));
      cursor.destroy();
    } catch (IOException ioe) {
      throw new DeliveryException(SystemLog2.clientFormat(5, 1098, env.getInternalId()), ioe);
    }
    return serviceInput;
  }

  /**
   * Method for constructing url parameters from given data and bizdoc envelope
   *
   * @param env  : Envelope details
   * @param dest : Destination detail for extracting vfsId and other info
   * @return : String : URL Parameter string
   */
  private static String prepareURLParameters(BizDocEnvelope env, Destination dest) {
    // Fetch vfs alias from custom data
    String vfsId = null;
    byte[] vfsIdInBytes = dest.getCustomData();
    if (vfsIdInBytes != null) {
      vfsId = new String(vfsIdInBytes);
    }
    // Generate the file extension
    BizDocType bdt = env.getDocType();
    String fileext = "." + bdt.getFtpFileExtension(env);
    // Create the url parameters
    StringBuilder serviceInputStringBuilder = new StringBuilder("?");
    serviceInputStringBuilder.append("vfsId").append("=").append(vfsId).append("&");
    serviceInputStringBuilder.append("vfsPath").append("=").append(dest.getLocation()).append("&");
    serviceInputStringBuilder.append("receiverPartnerId").append("=").append(env.getReceiverId()).append("&");
    serviceInputStringBuilder.append("senderPartnerId").append("=").append(env.getSenderId()).append("&");
    serviceInputStringBuilder.append("fileName").append("=").append(I18NUtil.concat(env.getInternalId(), fileext));
    return serviceInputStringBuilder.toString();
  }


  /**
* This method creates the receiver specific security parameters for the WSC request.
* Get the certificates only for the security options enabled in the
* delivery parameters.
*/
  private static void setSecurityParams(IData svcInput, IData data, BizDocEnvelope env)
          throws DeliveryException {

    boolean isSecure = ValuesEmulator.getBoolean(data, "Secure");
    boolean shouldSign = ValuesEmulator.getBoolean(data, "Sign");
    boolean shouldVerify = ValuesEmulator.getBoolean(data, "Verify");
    boolean shouldEncrypt = ValuesEmulator.getBoolean(data, "Encrypt");
    boolean shouldDecrypt = ValuesEmulator.getBoolean(data, "Decrypt");

    try {
      if (isSecure) {
        IData in = IDataFactory.create();
        ValuesEmulator.put(in, "clientID", env.getSenderId());
        ValuesEmulator.put(in, "serverID", env.getReceiverId());
        Service.doInvoke("wm.tn.security", "setSSLKeyAndChain", in);

        Object key = ValuesEmulator.get(in, "privKey");
        Object certChain = ValuesEmulator.get(in, "certs");

        setIDataValue(svcInput, "auth/transport/serverCerts/privateKey", key);
        setIDataValue(svcInput, "auth/transport/serverCerts/certChain", certChain);
      }

      if (shouldSign) {
        IData in = IDataFactory.create();
        Object privateKey = null;
        Object certChain = null;

        ValuesEmulator.put(in, "senderID", env.getSenderId());
        ValuesEmulator.put(in, "receiverID", env.getReceiverId());

        Service.doInvoke("wm.tn.security", "getSigningKeyAndChain", in);
        privateKey = ValuesEmulator.get(in, "key");
        certChain = ValuesEmulator.get(in, "certChain");

        setIDataValue(svcInput, "auth/message/serverCerts/privateKey", privateKey);
        setIDataValue(svcInput, "auth/message/serverCerts/certChain", certChain);
      }

      if (shouldDecrypt) {
        IData in = IDataFactory.create();
        Object privateKey = null;
        Object certChain = null;

        ValuesEmulator.put(in, "senderID", env.getSenderId());
        ValuesEmulator.put(in, "receiverID", env.getReceiverId());

        Service.doInvoke("wm.tn.security", "getDecryptionKeyAndCert", in);
        privateKey = ValuesEmulator.get(in, "privKey");
        certChain = ValuesEmulator.get(in, "recipientCertChain");

        setIDataValue(svcInput, "auth/message/serverCerts/privateKey", privateKey);
        setIDataValue(svcInput, "auth/message/serverCerts/certChain", certChain);
      }

      if (shouldEncrypt) {
        Object partnerCert = null;

        IData in = IDataFactory.create();
        ValuesEmulator.put(in, "senderId", env.getSenderId());
        ValuesEmulator.put(in, "receiverId", env.getReceiverId());
        Service.doInvoke("wm.tn.security", "getEncryptCertificate", in);
        partnerCert = ValuesEmulator.get(in, "certBytes");

        setIDataValue(svcInput, "auth/message/partnerCert", partnerCert);
      }

      if (shouldVerify) {
        IData in = IDataFactory.create();
        Object partnerCert = null;

        ValuesEmulator.put(in, "senderId", env.getSenderId());
        ValuesEmulator.put(in, "receiverId", env.getReceiverId());
        Service.doInvoke("wm.tn.security", "getVerifyCertificate", in);
        partnerCert = ValuesEmulator.get(in, "certBytes");

        setIDataValue(svcInput, "auth/message/partnerCert", partnerCert);
      }
    } catch (Exception e) {
      String excMsg = SystemLog2.getMessage(e);
      String msg = SystemLog2.clientFormat(5,
              1028, excMsg);

      SystemLog2.logWarning(5, 1028, excMsg);

      throw new DeliveryException(msg, e);
    }
  }

  /**
* Build the service input data for a FTP deliveries.
*
* @return IData for FTP deliveries.
*/
  private static IData createFtp(String username, String password,
                                 Destination dest, BizDocEnvelope env)
          throws DeliveryException {

    String user = null;
    String pass = null;

    SystemLog2.log(8, 5, 1025);

    IData svcInput = IDataFactory.create(10);
    ValuesEmulator.put(svcInput, "serverhost", dest.getHost());
    ValuesEmulator.put(svcInput, "serverport", dest.getPort());
    ValuesEmulator.put(svcInput, "dirpath", dest.getLocation());
    ValuesEmulator.put(svcInput, "command", "put");
    String trtype = System.getProperty("tn.delivery.ftpTransferType", "passive");
    trtype = trtype.toLowerCase();
    if (!"passive".equals(trtype) && !"active".equals(trtype)) {
      trtype = "passive";
    }
    ValuesEmulator.put(svcInput, "transfertype", trtype);

    if (username != null) {
      user = username;
      pass = password;
    } else {
      user = dest.getUser();
      pass = dest.getPassword();
    }

    if (user != null) {
      ValuesEmulator.put(svcInput, "username", user);
      ValuesEmulator.put(svcInput, "password", pass);
    }
    ValuesEmulator.put(svcInput, "transfermode", "binary");
    try {
      ValuesEmulator.put(svcInput, "content", env.getDeliveryContent());
    } catch (IOException ioe) {
      throw new DeliveryException(SystemLog2.clientFormat(5,
              1098,
              env.getInternalId()), ioe);
    }

    BizDocType bdt = env.getDocType();
    String fileext = "." + bdt.getFtpFileExtension(env);
    ValuesEmulator.put(svcInput, "remotefile", I18NUtil.concat(env.getInternalId(), fileext));

    return svcInput;
  }

  private static IData createSftpInput(Destination dest, BizDocEnvelope env) throws DeliveryException {
    SystemLog2.log(8, 5, 1159);

    IData svcInput = IDataFactory.create(10);
    svcInput = validateSftpHostAndLocation(dest);
    
    try {
        Object content = env.getDeliveryContent();

        if (content instanceof byte[]) {
          ValuesEmulator.put(svcInput, "contentStream", new ByteArrayInputStream((byte[]) content));
        } else if (content instanceof InputStream) {
          ValuesEmulator.put(svcInput, "contentStream", (InputStream) content);
        }

      } catch (IOException ioe) {
        throw new DeliveryException(SystemLog2.clientFormat(5, 1098, env.getInternalId()), ioe);
      }
      
      BizDocType bdt = env.getDocType();
      String fileext = "." + bdt.getFtpFileExtension(env);
      ValuesEmulator.put(svcInput, "remoteFile", I18NUtil.concat(env.getInternalId(), fileext));
      
    return svcInput;
  }
  
   // Check for SftpuserAlias and Location
  private static IData validateSftpHostAndLocation(Destination dest) throws DeliveryException {
    IData svcInput = IDataFactory.create(10);
    String SftpuserAlias = null;
    if (dest != null) {
     byte[] SftpuserAliasInBytes = dest.getCustomData();
     if (SftpuserAliasInBytes != null) {
      SftpuserAlias = new String(SftpuserAliasInBytes);
      ValuesEmulator.put(svcInput, "userAlias", SftpuserAlias);
     }
     else {
      throw new DeliveryException(SystemLog2.clientFormat(5, 1161, USERALIAS));
     }
     if (dest.getLocation() != null) {
      ValuesEmulator.put(svcInput, "path", dest.getLocation());
     }
     else {
      throw new DeliveryException(SystemLog2.clientFormat(5, 1161, LOCATION));
     }
    }
    else {
     throw new DeliveryException(SystemLog2.clientFormat(5, 1087));
    }
    return svcInput;
  }

  private static IData createInput(IData svcInput, String username, String password) {
    // add the name pair values to the service input
    ValuesEmulator.put(svcInput, "username", username);
    ValuesEmulator.put(svcInput, "password", password);
    return svcInput;
  }

  /**
* Build and return service input data for SMTP.
*
* @param dest The detailed destination information.
* @param env  The BizDocEnvelope being delivered.
*/
  private static IData createSmtp(Destination dest, BizDocEnvelope env)
          throws DeliveryException {

    // basic SMTP implementation
    SystemLog2.log(8, 5, 1048);

    IData svcInput = IDataFactory.create(5);
    ValuesEmulator.put(svcInput, "to", dest.getLocation());
    ValuesEmulator.put(svcInput, "subject", mailSubject);
    ValuesEmulator.put(svcInput, "from", mailFrom);
    ValuesEmulator.put(svcInput, "mailhost", mailHost);

    BizDocType bdt = env.getDocType();

    Values[] attachments = new Values[1];

    IData attach = IDataFactory.create(3);

    String c_type = bdt.getContentType(env);

    int idx = c_type.indexOf(';');

    if (idx > -1) {
      String contenttype = c_type.substring(0, idx);
      String encoding = c_type.substring(idx + 1).trim();

      ValuesEmulator.put(attach, "contenttype", contenttype);
      if (!"UTF8".equals(encoding)) {
        int ide = encoding.indexOf('=');
        String charsetCheck = null;
        String charset = null;

        if (ide > -1) {
          charsetCheck = encoding.substring(0, ide);
        }
        if (charsetCheck != null && charsetCheck.equalsIgnoreCase("charset")) {
          charset = encoding.substring(ide + 1).trim();
          ValuesEmulator.put(attach, "charset", charset);
        } else {
          ValuesEmulator.put(attach, "encoding", encoding);
        }
      }
    } else {
      ValuesEmulator.put(attach, "contenttype", c_type);
    }

    try {
      ValuesEmulator.put(attach, "content", env.getDeliveryContent());
    } catch (IOException ioe) {
      throw new DeliveryException(SystemLog2.clientFormat(5, 1098, env.getInternalId()), ioe);
    }

    attachments[0] = Values.use(attach);

    ValuesEmulator.put(svcInput, "attachments", attachments);

    return svcInput;
  }

  private static Profile getProfile(String partnerId)
          throws DeliveryException {

    Profile profile = null;

    try {
      profile = ProfileStore.getProfile(partnerId);
    } catch (ProfileStoreException e) {
      String excMsg = SystemLog2.clientFormat(5,
              1105, partnerId, e.getLocalizedMessage());

      SystemLog2.logInfo(5, 1105, partnerId, e.getLocalizedMessage());

      throw new DeliveryException(excMsg, e);
    }

    return profile;
  }

  /**
* Retrieves the profile values for the specified ID.
*
* @params id  The profile Id.
*/
  private static IData getProfileLimits(String id)
          throws DeliveryException {

    ProfileSummary summary = null;
    String excMsg = null;
    IData limits = null;

    short retries = 0;
    int ttw = 0;

    limits = IDataFactory.create(new Object[][]{
            {"retryLimit", "0"},
            {"ttw", "0"},
            {"retryFactor", "1"}
    });

    try {
      summary = ProfileStore.getProfileSummary(id);
      SystemLog2.log(6, 5, 1058, id);
    } catch (ProfileStoreException e) {
      excMsg = SystemLog2.clientFormat(5,
              1005, id, e.getLocalizedMessage());

      SystemLog2.logInfo(5, 1005, id, e.getLocalizedMessage());

      throw new DeliveryException(excMsg, e);
    }

    if (summary != null) {
      ValuesEmulatorUtil.put(limits, "retryLimit", summary.getDeliveryRetries());
      ValuesEmulatorUtil.putLong(limits, "ttw", summary.getDeliveryWait());
      ValuesEmulatorUtil.putLong(limits, "retryFactor", summary.getRetryFactor());
    }

    return limits;
  }

  /**
* Returns the first member of the Administrators group.
*/
  private static User getAdminUser() {

    Group adminGroup = UserManager.getAdminGroup();
    User admin = null;

    if (adminGroup != null) {

      Vector names = adminGroup.membershipNames();
      if (names != null) {

        String name = (String) names.firstElement();
        if (name != null) {
          admin = UserManager.getUser(name);
        }
      }
    }

    if (admin == null) {
      admin = UserManager.getUser(ADMINISTRATOR);
    }

    return admin;
  }

  /**
* Invokes the delivery service locally.
*
* @params service The service to invoke.
* @params svcInput The parameters passed to the service method.
*/
  private static IData invokeLocal(DeliveryService service, IData serviceInput)
          throws Exception {

    String ifc = service.getIfc();
    String svc = service.getSvc();
    SystemLog2.log(6, 5, 1015,
            new String[]{"local", I18NUtil.concat(ifc, ":", svc)});

    // determine the username to use
    User user = null;
    String uName = System.getProperty("tn.transport.user");

    // if we have a specified user
    if (uName != null && uName.length() != 0 && !uName.equals("$currentUser")) {

      // lookup the specified user
      user = UserManager.getUser(uName);

    } else {

      // retrieve InvokeAsUser parameter from invoke
      String uName2 = ValuesEmulator.getString(serviceInput, "invokeAsUser");

      // if specified, lookup user
      if (uName2 != null) {
        user = UserManager.getUser(uName2);
      }
    }

    // still no user found? then use
    // first available admin as default
    if (user == null) {
      user = getAdminUser();
    }

    // get the current user
    User currUsr = InvokeState.getCurrentUser();
    Session prevSession = InvokeState.getCurrentSession();

    // establish a new session for this delivery.
    Session session = new Session("tn_task");
    InvokeState.setCurrentSession(session);

    // set to the user responsible for delivery
    InvokeState.setCurrentUser(user);

    // do not check access for this invocation
    InvokeState.getCurrentState().setCheckAccess(false);

    // invoke the service
    IData output;
    try {
      output = Service.doInvoke(ifc, svc, serviceInput);
    } finally {
      // restore the current session, user and access check
      InvokeState.setCurrentSession(prevSession);
      InvokeState.setCurrentUser(currUsr);
      InvokeState.getCurrentState().setCheckAccess(true);
    }

    // remove the password from the transport output
    IData svcOut = (IData) ValuesEmulator.get(output, "serviceOutput");
    if (svcOut != null) {
      IData transportOut = (IData) ValuesEmulator.get(svcOut, "output");
      if (transportOut != null) {
        ValuesEmulator.remove(transportOut, "password");
      }
    }
    return svcOut;
  }

  /**
* Invokes the delivery service on its remote server.
*
* @params svcInput The parameters passed to the service method.
*/
  private static IData invokeRemote(DeliveryService service, Destination dest,
                                    IData serviceInput)
          throws Exception {

    String ifc = service.getIfc();
    String svc = service.getSvc();

    String location = null;
    String user = null;
    String password = null;

    // use the service's own settings when no destination is given
    if (dest == null) {
      location = service.getLocation();
      user = service.getUser();
      password = service.getPassword();
    } else {
      location = IPAddressUtil.concatHostAndPortString(dest.getHost(), dest.getPort());
      user = dest.getUser();
      password = dest.getPassword();
    }

    SystemLog2.log(6, 5, 1015,
                   new String[]{"remote", I18NUtil.concat(new String[]{location, "//", ifc, ":", svc})});

    Context c = new Context(1);
    try {
      c.connect(location, user, password);
      IData output = c.invoke(ifc, svc, serviceInput);

      return (IData) ValuesEmulator.get(output, "serviceOutput");
    } catch (Exception e) {
      throw e;
    } finally {
      c.disconnect();
    }
  }

  /**
	 * This method is used to invoke a service on the remote IS with the given alias over HTTP
	 * @param serviceName
	 * @param remoteServerAlias
	 * @param input
	 * @param invokeInAsyncMode
	 * @return IData
	 */
  public static IData invokeRemoteInHttp(String serviceName, String remoteServerAlias, IData input, boolean invokeInAsyncMode) throws ServiceException {
    IData output = IDataFactory.create();
    User switchedOut = setUser();
    InputStream contentStream = null;

    try {
      if (StringUtils.isNotBlank(remoteServerAlias)) {

        IDataCursor cursor = input.getCursor();
        cursor.insertAfter(METHOD, POST);
        cursor.insertAfter(LOAD_AS, BYTES);
        IData dt = (IData) ValuesEmulator.get(input, DATA);
        Optional<byte[]> contentBytes = Optional.ofNullable((byte[]) ValuesEmulator.get(dt, BYTES));
        if (contentBytes.isPresent()) {
          contentStream = new ByteArrayInputStream(contentBytes.get());
        } else {
          contentStream = (InputStream) (ValuesEmulator.get(dt, STREAM));
        }
        contentStream = moveDataToTSpace(contentStream, ValuesEmulator.getString(input, CONTENT_LENGTH));
        ValuesEmulator.remove(input, CONTENT_LENGTH);
        ValuesEmulator.remove(input, DATA);
        IData data = IDataFactory.create();
        ValuesEmulator.put(data, STREAM, contentStream);
        cursor.insertAfter(DATA, data);

        ServerConfig serverConfig = ISRemoteServer.getServerConfig(remoteServerAlias);
        if (serverConfig.isSsl()) {
          cursor.insertAfter(USE_JSSE, TRUE);
        }

        String recvURL = generateURLForActiveTransfer(serverConfig, ValuesEmulator.getString(input, URL), serviceName);
        ValuesEmulator.remove(input, URL);
        cursor.insertAfter(URL, recvURL);

        cursor.insertAfter(AUTH, getAuthIData(serverConfig));
        cursor.insertAfter(HEADERS, Values.use(getHeadersIData()));
        cursor.destroy();

        output = invokeHTTP(input, invokeInAsyncMode);
      }
      return output;
    } catch (Exception e) {
      e.printStackTrace();
      SystemLog2.logError(e);
      String expMsg = null;
      expMsg = SystemLog2.clientFormat(2, 26021);
      throw new ServiceException(expMsg);
    } finally {
      resetUser(switchedOut);
    }
  }

  /**
  * Return the headers object for invoking remote IS using HTTP
  * @return
  */
  private static IData getHeadersIData() {
    IData headers = IDataFactory.create();
    ValuesEmulator.put(headers, CONTENT_TYPE, TEXT_OR_HTML);
    ValuesEmulator.put(headers, TRANSFER_ENCODING, CHUNKED);
    ValuesEmulator.put(headers, ACCEPT, APPLICATION_OR_JSON);
    return headers;
  }

  /**
  * Return the auth object for invoking remote IS using HTTP
  * @param serverConfig
  * @return
  */
  private static IData getAuthIData(ServerConfig serverConfig) {
    IData auth = IDataFactory.create();
    ValuesEmulator.put(auth, TYPE, BASIC);
    ValuesEmulator.put(auth, USER, serverConfig.getUser());
    ValuesEmulator.put(auth, PASS, serverConfig.getPass());
    return auth;
  }

  /**
  * Return the url for invoking remote IS using HTTP
  * @param serverConfig
  * @param serviceInput
  * @param serviceName
  * @return
  */
  private static String generateURLForActiveTransfer(ServerConfig serverConfig, String serviceInput, String serviceName) {
    String receiveURL = "";

    if (serverConfig != null) {
      String protocol = HTTP;
      if (serverConfig.isSsl()) {
        protocol = HTTPS;
      }
      String[] serviceNames = serviceName.split(COLON);

      receiveURL = new StringBuilder().append(protocol).append(COLON).append("//").append(serverConfig.getHost()).append(COLON)
              .append(serverConfig.getPort()).append("/invoke/").append(serviceNames[0])
              .append("/").append(serviceNames[1]).append(serviceInput).toString();
    }
    return receiveURL;
  }

  /**
* To invoke pub.client:http service
* @param input
* @return
* @throws Exception
*/
  private static IData invokeHTTP(IData input, boolean invokeInAsyncMode) throws Exception {

    IData output = IDataFactory.create();

    if (invokeInAsyncMode) {
      ServiceThread callThread = Service.doThreadInvoke(PUB_CLIENT, "http", input);
      output.getCursor().insertAfter(CALL_THREAD, callThread);
    } else {
      output = Service.doInvoke(PUB_CLIENT, "http", input);
      if (output != null) {
        IData body = (IData) ValuesEmulator.get(output, BODY);
        if (body != null && ValuesEmulator.get(body, BYTES) != null) {
          byte[] bytes = (byte[]) ValuesEmulator.get(body, BYTES);
          IDataJSONCoder jsonCoder = new IDataJSONCoder();
          output = jsonCoder.decodeFromBytes(bytes);
        }

      }
    }
    return output;
  }

  /**
  * Switches the current session or invoke user to Administrator for invocation of remote server/service
  * @return the user switched out, for resetUser, or null when none was
  */
  public static User setUser() {
    User stateUser = null;
    User sessionUser = null;
    Session session = InvokeState.getCurrentSession();
    if (session != null) {
      sessionUser = session.getUser();
      if (sessionUser != null && sessionUser.isAdministrator() == false) {
        session.setUser(UserManager.getUser(ADMINISTRATOR));
        return sessionUser;
      }
    } else {
      stateUser = InvokeState.getCurrentUser();
      if (stateUser.isAdministrator() == false) {
        InvokeState.setCurrentUser(UserManager.getUser(ADMINISTRATOR));
        return stateUser;
      }
    }
    return null;
  }

  /**
  * Puts back the session or invoke user that setUser switched out
  */
  public static void resetUser(User user) {
    if (user == null) {
      return;
    }
    Session session = InvokeState.getCurrentSession();
    if (session != null) {
      session.setUser(user);
    } else {
      InvokeState.setCurrentUser(user);
    }
  }

  /**
  * Moves data from content stream to T Space Reservation file and returns the file object
  * @param contentStream
  * @param contentLength
  * @return
  * @throws IOException
  * @throws ReservationException
  */
  private static InputStream moveDataToTSpace(InputStream contentStream, String contentLength) throws IOException, ReservationException {

    ReservationAgent reservationAgent = ReservationAgent.current();

    Reservation reservation = reservationAgent.createReservation(Long.valueOf(contentLength));
    try (BufferedOutputStream bos = new BufferedOutputStream(reservation.getOutputStream(), READ_BUFFER_SIZE);) {
      byte[] dataByte = new byte[READ_BUFFER_SIZE];
      while (true) {
        int bytesRead = contentStream.read(dataByte, 0, READ_BUFFER_SIZE);
        if (bytesRead < 0) {
          break;
        }
        bos.write(dataByte, 0, bytesRead);
        bos.flush();
      }
      bos.flush();
    } catch (IOException ex) {
      SystemLog2.logError(ex);
      throw ex;
    }
    return new FileInputStream(reservation.getLocation().getFile());
  }

  /**
	 * This method is used to invoke a service on remote IS with the alias name as param
	 * @param serviceName
	 * @param remoteServerAlias
	 * @param input
	 * @param invokeInAsyncMode
	 * @return IData
	 */
  public static IData invokeRemoteServiceWithAlias(String serviceName, String remoteServerAlias, IData input, boolean invokeInAsyncMode) throws ServiceException {

    IData output = IDataFactory.create();
    User switchedOut = setUser();

    try {

      if (remoteServerAlias != null && !remoteServerAlias.isEmpty()) {

        IDataCursor cursor = input.getCursor();
        cursor.insertAfter("$TNinternal", TRUE);
        cursor.insertAfter("$service", serviceName);
        cursor.insertAfter("$close", TRUE);
        cursor.insertAfter("$alias", remoteServerAlias);

        // invoke with a clone of the input
        IData input_clone = IDataFactory.create();
        input_clone = IDataUtil.clone(input);

        if (invokeInAsyncMode) {

          ServiceThread callThread = Service.doThreadInvoke("pub.remote", "invoke", input_clone);
          output.getCursor().insertAfter(CALL_THREAD, callThread);
        } else {

          output = Service.doInvoke("pub.remote", "invoke", input_clone);
        }

      }
    } catch (Exception e) {

      SystemLog2.logError(e);
      SystemLog2.logError(new Exception(SystemLog2.clientFormat(2, 26014, new Object[]{serviceName, remoteServerAlias})));
      String expMsg = null;
      expMsg = SystemLog2.clientFormat(2, 26021);
      ServiceException exp = new ServiceException(expMsg);
      throw exp;
    } finally {
      resetUser(switchedOut);
    }
    return output;
  }

  /**
* This method is used to invoke the local service in either asynchronous or synchronous mode.
* The service name is passed as parameter
* @param serviceName
* @param input - input which needs to be passed to service
* @param invokeInAsyncMode
* @return - the output is returned
* @throws ServiceException
*/
  public static IData invokeLocalService(String serviceName, IData input, boolean invokeInAsyncMode) throws ServiceException {

    IData output = null;
    try {
      String[] ifcValues = serviceName.split(":");
      if (!invokeInAsyncMode) {

        output = Service.doInvoke(NSName.create(ifcValues[0], ifcValues[1]), input);
      } else {

        output = IDataFactory.create();
        ServiceThread callThread = Service.doThreadInvoke(NSName.create(ifcValues[0], ifcValues[1]), input);
        output.getCursor().insertAfter(CALL_THREAD, callThread);
      }
    } catch (Exception e) {

      SystemLog2.logError(new Exception(SystemLog2.clientFormat(2, 26015, new Object[]{serviceName})));
      String expMsg = null;
      expMsg = SystemLog2.clientFormat(2, 26021);
      ServiceException exp = new ServiceException(expMsg);
      throw exp;
    }
    return output;
  }

  /**
* To invoke the required active transfer service whether it is remote or local
*/
  public static IData invokeActiveTransfer(String serviceName, IData wscIn, boolean invokeInAsyncMode) throws ServiceException {
    return invokeActiveTransfer(serviceName, wscIn, invokeInAsyncMode, false);
  }

  /**
* To invoke the required active transfer service whether it is remote or local
*/
  public static IData invokeActiveTransfer(String serviceName, IData wscIn, boolean invokeInAsyncMode, boolean isLargeDoc) throws ServiceException {
    IData wscOut = null;
    String activeTransferAliasProp = System.getProperty(AT_SERVER_ALIASES_SYSTEM_PROPERTY);

    if (StringUtils.isNotBlank(activeTransferAliasProp)) {
      String alias = getActiveTransferAlias();

      if (StringUtils.isNotBlank(alias) && isLargeDoc) {
        wscOut = invokeRemoteInHttp(serviceName, alias, wscIn, invokeInAsyncMode);
      } else if (StringUtils.isNotBlank(alias) && !isLargeDoc) {
        wscOut = invokeRemoteServiceWithAlias(serviceName, alias, wscIn, invokeInAsyncMode);
      } else {
        String expMsg = SystemLog2.clientFormat(2, 26021);
        ServiceException exp = new ServiceException(expMsg);
        throw exp;
      }
    } else if (activeTransferEnabledLocally()) {
      wscOut = invokeLocalService(serviceName, wscIn, invokeInAsyncMode);
    } else {
      String expMsg = SystemLog2.clientFormat(2, 26021);
      ServiceException exp = new ServiceException(expMsg);
      throw exp;
    }
    return wscOut;
  }

  //Private Methods
  /* Mimic the behaviour of clone/encode/decode in a
	* single call.
	*/
  private static IData ensureCodecCompatibility(IData in, boolean clone)
          throws Exception {

    if (in == null) return null;

    IData out = null;
    if (clone) {
      out = IDataUtil.clone(in);
    } else {
      out = in;
    }
    IDataCursor cur = out.getCursor();

    while (cur.next()) {
      Object val = cur.getValue();
      if (val == null ||
              val instanceof String ||
              val instanceof IDataPortable ||
              val instanceof byte[] ||
              val instanceof Object[] ||
              val instanceof Integer ||
              val instanceof Long ||
              val instanceof Double ||
              val instanceof Float ||
              val instanceof Short ||
              val instanceof Boolean ||
              val instanceof Date ||
              val instanceof Serializable) {
        continue;
      } else if (val instanceof BizDocEnvelope) {
        // exclude processing if doc is not a large document
        BizDocEnvelope bde = (BizDocEnvelope) val;

        if (!bde.isLargeDocument()) {
          continue;
        }
        BizDocContentPart[] parts = bde.getContentParts();
        if (parts == null) {
          continue;
        }
        boolean updated = false;

        for (int i = 0; i < parts.length; i++) {
          if (parts[i].isLargePart()) {
            Object o = parts[i].getStorageRef();
            if (o != null) {
              parts[i].setStorageRef(o.toString());
              updated = true;
            }
          }
        }

        if (updated) {
          cur.setValue(bde);
        }
      }

      if (val instanceof IData) {
        cur.setValue(ensureCodecCompatibility((IData) val, false));
      } else {
        cur.setValue(val.toString() + " (" + val.getClass().getName() + ")");
      }
    }

    return out;
  }

  /* Takes in a serverID and calls the wm.tn.security service
   * for setting the SSL private key and certificate chain
   * for the specified serverID.
   */
  public static void setKeyAndChain(IData in)
          throws DeliveryException {

    String serverID = (String) ValuesEmulator.get(in, "serverID");
    setSslKeyAndChain(serverID);
  }

  public static boolean getCertificateInfo(IData in, String partnerId)
          throws DeliveryException {

    return true;
  }

  public static boolean isActiveTransferEnabled() {
    boolean result = false;

    if (System.getProperty(DeliveryUtils.AT_SERVER_ALIASES_SYSTEM_PROPERTY) != null && !System.getProperty(DeliveryUtils.AT_SERVER_ALIASES_SYSTEM_PROPERTY).isEmpty()) {
      result = true;
    } else if (activeTransferEnabledLocally()) {
      result = true;
    }

    return result;
  }

  public static boolean activeTransferEnabledLocally() {
    boolean result = false;

    try {

      Service.doInvoke(NSName.create("wm.mft.portal.admin", "pingMFTServer"), null);
      return true;
    } catch (Exception e) {
      result = false;
    }
    return result;
  }

  /**
* To extract the alias from the queue and return it.
*/
  public static String getActiveTransferAlias() {

    String retAlias = null;
    int queueSize = System.getProperty(AT_SERVER_ALIASES_SYSTEM_PROPERTY).split(",").length;

    for (int count = 0; count < queueSize; count++) {

      try {

        // blocking the method till it gets the first available alias
        retAlias = activeTransferAliasQueue.take();
      } catch (InterruptedException exception) {

        SystemLog2.logError(exception);
      }

      try {
        invokeRemoteServiceWithAlias(PING_MFT, retAlias, IDataFactory.create(), false);
      } catch (Exception e) {

        SystemLog2.logError(e);
        SystemLog2.logError(new Exception(SystemLog2.clientFormat(2, 26014, new Object[]{PING_MFT, retAlias})));
        activeTransferAliasQueue.offer(retAlias);

        if (count == queueSize - 1) {
          retAlias = null;
        }
        continue;
      }

      activeTransferAliasQueue.offer(retAlias);
      break;
    }
    return retAlias;
  }

}
