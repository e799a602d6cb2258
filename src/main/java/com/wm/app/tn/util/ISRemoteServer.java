/*
 * Resolves a remote server alias into a ServerConfig by calling the
 * wm.server.remote:getAliasValues service and wrapping its aliasValues document. A null alias or a
 * reply without aliasValues raises a ServiceException built from the same message code, and any
 * failure of the service call is logged and reported as a separate generic ServiceException.
 */
package com.wm.app.tn.util;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.data.ServerConfig;
import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;

public final class ISRemoteServer {

    private static final NSName GET_REMOTE_SERVER_BY_ALIAS_SVC
        = NSName.create("wm.server.remote", "getAliasValues");

    private ISRemoteServer() {        // disable default constructor
    }

    public static ServerConfig getServerConfig(String alias) throws ServiceException {
    	
    	// A null alias is rejected before any service call.
    	if (null == alias) {
    		throw new ServiceException(SystemLog2.clientFormat(2, 26023, alias));
    	}
    	
        IData output = getRemoteServerDetails(alias);
        
        IData values = (IData) ValuesEmulator.get(output, "aliasValues");
        // A missing aliasValues entry, as for an alias the server does not know, is reported as an
        // error.
        if (null == values) {
        	throw new ServiceException(SystemLog2.clientFormat(2, 26023, alias));
        }
        
        return new ServerConfig(values);
    }

    private static IData getRemoteServerDetails(String alias) throws ServiceException {

        try {
            IData remoteSrv = IDataFactory.create();
            ValuesEmulator.put(remoteSrv, "alias", alias);
            IData output = Service.doInvoke(GET_REMOTE_SERVER_BY_ALIAS_SVC,
                                            remoteSrv);
            return output;
        } catch (Exception e) {
            // The cause is only logged; the thrown exception carries just the formatted message.
            SystemLog2.logError(e);
            throw new ServiceException(SystemLog2.clientFormat(2, 26024));
        }
    }
}
