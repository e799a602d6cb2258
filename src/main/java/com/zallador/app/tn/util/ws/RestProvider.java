/*
 * Looks up a named remote server's configuration once and hands out REST services and connections
 * bound to it. Each getService call yields a RestService that opens its own new RestConnection.
 */
package com.zallador.app.tn.util.ws;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.data.ServerConfig;
import com.wm.app.tn.util.ISRemoteServer;
import com.wm.net.HTTPMethod;

public final class RestProvider {

    private final ServerConfig config;

    private RestProvider(final ServerConfig config) {
        this.config = config;
    }

    public ServerConfig getConfig() {
        // Returns a new ServerConfig built from the held config's IData, not the held instance
        // itself.
        return new ServerConfig(config.getIData());
    }

    public static RestProvider createInstance(final String serverAlias) throws ServiceException {
        ServerConfig serverConfig = ISRemoteServer.getServerConfig(serverAlias);
        return new RestProvider(serverConfig);
    }

    public IWebService getService(final String srvPath, final HTTPMethod method) {
        return new RestService(this, srvPath, method);
    }

    public RestConnection getConnection() {
        return new RestConnection(config);
    }
}
