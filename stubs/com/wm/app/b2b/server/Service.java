// Stand-in for the Integration Server's com.wm.app.b2b.server.Service: invokes services by name
// ("folder:name") from a registry of Java services, on the calling thread or on a ThreadManager thread.
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Service {

	/** A Java service: gets the pipeline, returns the output pipeline. */
	@FunctionalInterface
	public interface JavaService {
		IData invoke(IData pipeline) throws Exception;
	}

	private static final Map<String, JavaService> SERVICES = new ConcurrentHashMap<String, JavaService>();

	// the host's own services
	static {
		register("pub.client:http", HttpClientService::http);
		register("pub.security:setKeyAndChain", HttpClientService::setKeyAndChain);
		register("pub.security.keystore:getKeyAndChain", KeyStoreServices::getKeyAndChain);
		EventRouting.register();
		SchedulerServices.register();
		RemoteServers.register();
		UserManager.register();
		XmlServices.register();
		Publish.register();
		register("pub.client:smtp", SmtpClientService::smtp);
		register("pub.client:ftp", FtpClientService::ftp);
		register("pub.flow:setResponse", InvokeState::setResponse);
		SftpClientService.register();
	}

	/** Registers (or replaces) the service of that full name ("folder:name"). */
	public static void register(String fullName, JavaService service) {
		SERVICES.put(fullName, service);
	}

	public static IData doInvoke(String ifc, String svc, IData input) throws Exception {
		return invoke(ifc + ":" + svc, input);
	}

	public static IData doInvoke(NSName name, IData input) throws Exception {
		return invoke(name.getFullName(), input);
	}

	/** Starts the service on a ThreadManager thread; the returned ServiceThread hands out its result. */
	public static ServiceThread doThreadInvoke(String ifc, String svc, IData input) throws ServiceException {
		return threadInvoke(ifc + ":" + svc, input);
	}

	public static ServiceThread doThreadInvoke(NSName name, IData input) throws ServiceException {
		return threadInvoke(name.getFullName(), input);
	}

	/** The session of the invoking thread. */
	public static Session getSession() {
		return InvokeState.getCurrentSession();
	}

	/** True when the server runs in a cluster: the setting watt.server.cluster.hosts names its members. */
	public static boolean isClusterAware() {
		return System.getProperty("watt.server.cluster.hosts", "").trim().length() > 0;
	}

	static IData invoke(String fullName, IData input) throws Exception {
		return lookup(fullName).invoke(input == null ? IDataFactory.create() : input);
	}

	private static JavaService lookup(String fullName) throws ServiceException {
		JavaService service = SERVICES.get(fullName);
		if (service == null) {
			throw new ServiceException("Service '" + fullName + "' not found");
		}
		return service;
	}

	private static ServiceThread threadInvoke(String fullName, IData input) throws ServiceException {
		lookup(fullName);
		ServiceThread thread = new ServiceThread(fullName, input);
		ThreadManager.runTarget(thread);
		return thread;
	}
}
