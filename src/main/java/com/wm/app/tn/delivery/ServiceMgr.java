package com.wm.app.tn.delivery;

import com.zallador.net.IPAddressUtil;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.tn.db.DatastoreException;
import com.wm.app.tn.db.DeliveryStore;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.route.RoutingConstants;
import com.wm.app.tn.util.ClusterSyncUtil;
import com.wm.app.tn.util.PasswordHelper;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.sort.QuickSort;

/**
 * Creates and manages delivery services.
 *
 * @see DeliveryException
 * @see DeliveryService
 * @see DeliveryStore
 */
public class ServiceMgr {
    /**
     * The id of the server we're working with, taken from the tn.jm.serverId
     * system property, or the server name if not specified.
     *
     * @see DeliveryStore
     */
    private String serverId = System.getProperty("tn.jm.serverId", ServerAPI.getServerName());

    /**
     * The single (default) ServiceMgr.
     */
    private static ServiceMgr manager;

    /**
     * Creates the ServiceMgr and grabs the datastore.
     */
    private ServiceMgr() throws DeliveryException {
        // init() runs before the log. A datastore failure therefore throws out of the constructor,
        // create() leaves manager null, and the next call tries again.
        init();
        SystemLog2.log(6, 5, 1060, serverId);
    }

    /**
     * Initializes the ServiceMgr and grabs the datastore.
     */
    public void init() throws DeliveryException {
        try {
            // Any DatastoreException is logged on the server as critical and then rethrown to the
            // client as a DeliveryException. Both messages wrap the same 1090 text.
            DeliveryStore.init(serverId, false);
        } catch (DatastoreException e) {
            SystemLog2.logCritical(5, 1003, serverId,
                                   SystemLog2.serverFormat(5, 1090, e.getLocalizedMessage()));
            String msg = SystemLog2.clientFormat(5, 1003, serverId,
                                                 SystemLog2.clientFormat(5, 1090, e.getLocalizedMessage()));

            throw new DeliveryException(msg, e);
        }
    }

    /**
     * Returns the shared ServiceMgr, constructing it on first use.
     *
     * @return the shared ServiceMgr
     * @throws DeliveryException if an error occurs
     */
    public synchronized static ServiceMgr create() throws DeliveryException {
        // The instance is built lazily under the class lock, so callers racing on first use share
        // one instance. A failed build stores nothing.
        if (manager == null) {
            manager = new ServiceMgr();
        }

        return manager;
    }

    /**
     * Returns the registered DeliveryService with the specified name or
     * null if no such service is registered.
     *
     * @param name the service's name
     * @return the registered service, or null
     */
    public DeliveryService getRegisteredService(String name) {
        SystemLog2.log(8, 5, 1029, name);

        return DeliveryStore.getService(name);
    }

    /**
     * Returns all registered services of the specified type, in alpha order.
     *
     * @param type the type to list
     * @return a list of service names
     */
    public String[] getRegisteredServices(int type) {
        String[] s = DeliveryStore.listServices(type);
        // A null from the store is passed back unchanged. Callers must handle null as well as an
        // empty array.
        if (s != null) s = QuickSort.sort(s);
        return s;
    }

    /**
     * Allows this MS to drop any internal service caches and force a reload
     * of all delivery services from the datastore.
     */
    public void refreshServiceCache() throws DeliveryException {
        try {
            // On success this logs at level 6. On failure it logs info and rethrows, leaving the
            // cache in whatever state DeliveryStore left it.
            DeliveryStore.refreshServiceCache();
            String msg = SystemLog2.serverFormat(5, 5018,
                                                 SystemLog2.serverFormat(5, 1091));
            SystemLog2.log(6, msg);
        } catch (DatastoreException e) {
            String msg = SystemLog2.clientFormat(5, 5020,
                                                 SystemLog2.clientFormat(5, 1091),
                                                 SystemLog2.getMessage(e));
            SystemLog2.logInfo(5, 5020,
                               SystemLog2.serverFormat(5, 1091),
                               SystemLog2.getMessage(e));
            throw new DeliveryException(msg, e);
        }
    }

    /**
     * Registers the default delivery services.
     */
    public void registerDefaultServices() throws DeliveryException {
        // Each default is registered only when no service of that name exists. Existing entries
        // keep their settings and the method can be run again without effect.
        registarServiceSafely("Primary HTTP", "wm.tn.transport",
                              "primaryHttp", false);

        registarServiceSafely("Secondary HTTP", "wm.tn.transport",
                              "secondaryHttp", false);

        registarServiceSafely("Primary HTTPS", "wm.tn.transport",
                              "primaryHttps", false);

        registarServiceSafely("Secondary HTTPS", "wm.tn.transport",
                              "secondaryHttps", false);

        registarServiceSafely("Primary E-mail", "wm.tn.transport",
                              "primarySmtp", false);

        registarServiceSafely("Secondary E-mail", "wm.tn.transport",
                              "secondarySmtp", false);

        registarServiceSafely("Primary FTP", "wm.tn.transport",
                              "primaryFtp", false);

        registarServiceSafely("Secondary FTP", "wm.tn.transport",
                              "secondaryFtp", false);

        registarServiceSafely("Primary SFTP", "wm.tn.transport",
                              "primarySftp", false);

        registarServiceSafely("Secondary SFTP", "wm.tn.transport",
                              "secondarySftp", false);

        registarServiceSafely("Primary FTPS", "wm.tn.transport",
                              "primaryFtps", false);

        registarServiceSafely("Secondary FTPS", "wm.tn.transport",
                              "secondaryFtps", false);

        // Batch FTP is the only default registered with scheduled set to true.
        registarServiceSafely("Batch FTP", "wm.tn.transport", "batchFtp", true);

        registarServiceSafely("ActiveTransfer", "wm.tn.transport", "activeTransfer", false);
    }

    /**
     * Tries to register the service with specified name, only if the service
     * is not already registered.
     *
     * @param name the service to register
     * @param ifc the service's interface
     * @param svc the service's implementation
     * @param scheduled true if this service takes custom scheduling, false if normal
     */
    private void registarServiceSafely(String name, String ifc, String svc, boolean scheduled)
                                throws DeliveryException {
        if (!serviceRegistered(name)) {
            String msg = SystemLog2.serverFormat(5, 1001,
                                                 ifc + ":" + svc, name);
            SystemLog2.log(8, msg);
            // This goes through the four-argument overload, so defaults are stored with no
            // location, user or password.
            registerService(name, ifc, svc, scheduled);
        }
    }

    /**
     * Registers a service with the specified attributes.  If a service is already
     * registered under the specified name, it will update it with these attributes.
     *
     * @param name the service's name
     * @param host the service's location (e.g., a hostname, file path, or IP address)
     * @param port the service port, or null
     * @param user the service username, or null
     * @param password the service password, or null
     * @param ifc the name of the interface
     * @param service the name of the service
     * @param scheduled true if this service takes custom scheduling, false if normal
     */
    public void registerService(String name, String host, String port, String user, String password,
                                String ifc, String service, boolean scheduled) throws DeliveryException {

        String errMsg = null, location = null;

        // A location is built only from a non-empty host, so a port without a host is dropped.
        // With host "h" and port "80", IPAddressUtil joins them; with a null host the location
        // stays null.
        if (host != null && host.length() > 0) {
            if (port != null && port.length() > 0 ) {
                location = IPAddressUtil.concatHostAndPortString(host, port);
            } else {
                location = host;
            }
        }

        // Empty user and password strings become null, so blanks are stored as absent rather than
        // as "".
        if (user != null && user.length() == 0) user = null;
        if (password != null && password.length() == 0) password = null;

        DeliveryService service_ = new DeliveryService(name, location, user, password, ifc, service);

        // Flag the DS if it is a scheduled delivery.
        service_.setScheduledDelivery(scheduled);

        try {
            // Built-in names cannot be updated. Their DeliveryException is not a
            // DatastoreException, so it skips the catch below and its 1055 logging.
            if (serviceRegistered(name)) {
                // try to disallow for built-ins
                if (isBuiltIn(name)) {
                    throw new DeliveryException(SystemLog2.clientFormat(5, 1099, name));
                }
                SystemLog2.logInfo(5, 1042, name);
                DeliveryStore.updateService(service_);
            } else {
                DeliveryStore.insertService(service_);
            }

            // Other cluster servers are notified only after the store write succeeds. The password
            // travels under a handle derived from the service name.
            IData notifyData = prepareNotifyDataAdd(name, password);
            ClusterSyncUtil.notifyChange(4, notifyData);

        } catch (DatastoreException e) {
            errMsg = SystemLog2.clientFormat(5, 1055, name, e.getLocalizedMessage());
            SystemLog2.logWarning(5, 1055, name, e.getLocalizedMessage());

            throw new DeliveryException(errMsg, e);
        }

        // This is reached only when the write and the notification completed without an exception.
        SystemLog2.log(6, 5, 1037, name);
    }

    /**
     * Create data objects to notify other cluster servers of service addition
     *
     * @param inSvcName Delivery Service name to be added
     * @param inPw      Password holder to be added
     * @return          Notification Data Doc
     */
    private IData prepareNotifyDataAdd(String inSvcName, String inPw) {
        IData returnData = IDataFactory.create();

        String handle = PasswordHelper.createDeliveryServiceHandle(inSvcName);
        ClusterSyncUtil.addPwHandleData(returnData, handle, inPw, 0);

        return returnData;
    }

    /**
     * Sees if service name is one of the built in services
     *
     * @param svc       Service to be checked
     * @return          Whether the provided service is built in to TN
     */
    private boolean isBuiltIn(String svc) {

        // A null or empty name never counts as built-in.
        if (svc == null || svc.length() == 0) {
            return false;
        }

        String[] builtins = RoutingConstants.getBuiltinServices();

        for (int i = 0; i < builtins.length; i++) {
            if (svc.equals(builtins[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers a service with the specified attributes.  If a service is already
     * registered under the specified name, it will update it with these attributes.
     *
     * @param name the service's name
     * @param ifc the name of the interface
     * @param service the name of the service
     * @param scheduled true if this service takes custom scheduling, false if normal
     */
    public void registerService(String name, String ifc, String service, boolean scheduled)
                                throws DeliveryException {
        registerService(name, null, null, null, null, ifc, service, scheduled);
    }

    /**
     * Removes the service with the specified name.
     *
     * @param name the service's name
     */
    public void removeService(String name) throws DeliveryException {
        String errMsg = null;

        // Removing an unknown name is an error, not a no-op; it throws with the 1092 reason.
        if (serviceRegistered(name)) {

            try {
                DeliveryStore.deleteService(name);
            } catch (DatastoreException e) {
                errMsg = SystemLog2.clientFormat(5, 1006, name, e.getLocalizedMessage());
                SystemLog2.logInfo(5, 1006, name, e.getLocalizedMessage());
                throw new DeliveryException(errMsg, e);
            }

            // The notification carries only the handle, with a different trailing flag than on
            // add. It is sent only after the delete succeeded.
            IData notifyData = prepareNotifyDataRemove(name);
            ClusterSyncUtil.notifyChange(4, notifyData);
            SystemLog2.log(6, 5, 1047, name);
        } else {
            errMsg = SystemLog2.clientFormat(5, 1006, name,
                                             SystemLog2.clientFormat(5, 1092));
            SystemLog2.logInfo(5, 1006, name,
                               SystemLog2.serverFormat(5, 1092));
            throw new DeliveryException(errMsg);
        }
    }

    /**
     * Create IData with details to send to other cluster servers to pick up
     * delivery service removal
     *
     * @param inSvcName Delivery Service name to remove
     * @return          Notification Data Doc
     */
    private IData prepareNotifyDataRemove(String inSvcName) {
        IData returnData = IDataFactory.create();

        String handle = PasswordHelper.createDeliveryServiceHandle(inSvcName);
        ClusterSyncUtil.addPwHandleData(returnData, handle, 1);

        return returnData;
    }

    /**
     * Returns true if the specified service is registered.
     *
     * @param name the service's name
     * @return true if a service with this name is registered
     */
    public boolean serviceRegistered(String name) {
        // Every check reads DeliveryStore; a non-null lookup means registered.
        DeliveryService service = DeliveryStore.getService(name);
        return service != null;
    }
}
