// Stand-in for the Integration Server's remote server aliases (Settings > Remote Servers) and the
// host services over them. The aliases are kept in <server home>/config/remote.cnf, Java properties
// <alias>.host, .port, .user, .pass, .ssl (true/false), .keepalive, .timeout.
// wm.server.remote:getAliasValues answers "aliasValues" (host, port, user, pass, ssl yes/no,
// keepalive, timeout) for "alias", nothing for an unknown alias; pub.remote:invoke runs "$service"
// on the server that "$alias" points at (through client.Context, over HTTP) with the rest of the
// pipeline and answers that service's output.
package com.wm.app.b2b.server;

import com.wm.app.b2b.client.Context;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class RemoteServers {

	static void register() {
		Service.register("wm.server.remote:getAliasValues", RemoteServers::getAliasValues);
		Service.register("pub.remote:invoke", RemoteServers::invoke);
	}

	/** The settings of an alias, or null when remote.cnf does not name it. */
	private static Properties alias(String alias) throws IOException {
		Properties all = new Properties();
		File f = new File(Server.getHomeDir(), "config/remote.cnf");
		if (f.isFile()) {
			try (InputStream in = new FileInputStream(f)) {
				all.load(in);
			}
		}
		if (alias == null || all.getProperty(alias + ".host") == null)
			return null;
		Properties p = new Properties();
		for (String key : new String[] { "host", "port", "user", "pass", "ssl", "keepalive", "timeout" })
			p.setProperty(key, all.getProperty(alias + "." + key, "").trim());
		return p;
	}

	private static IData getAliasValues(IData pipeline) throws IOException {
		Properties p = alias(ValuesEmulator.getString(pipeline, "alias"));
		IData out = IDataFactory.create();
		if (p != null) {
			IData v = IDataFactory.create();
			ValuesEmulator.put(v, "host", p.getProperty("host"));
			ValuesEmulator.put(v, "port", Integer.valueOf(p.getProperty("port")));
			ValuesEmulator.put(v, "user", p.getProperty("user"));
			ValuesEmulator.put(v, "pass", p.getProperty("pass"));
			ValuesEmulator.put(v, "ssl", Boolean.parseBoolean(p.getProperty("ssl")) ? "yes" : "no");
			ValuesEmulator.put(v, "keepalive", Integer.valueOf(p.getProperty("keepalive").isEmpty() ? "5" : p.getProperty("keepalive")));
			ValuesEmulator.put(v, "timeout", Float.valueOf(p.getProperty("timeout").isEmpty() ? "1" : p.getProperty("timeout")));
			ValuesEmulator.put(out, "aliasValues", v);
		}
		return out;
	}

	private static IData invoke(IData pipeline) throws Exception {
		String name = ValuesEmulator.getString(pipeline, "$alias");
		String service = ValuesEmulator.getString(pipeline, "$service");
		Properties p = alias(name);
		if (p == null)
			throw new ServiceException("Remote server alias '" + name + "' is not defined");
		if (service == null || service.indexOf(':') < 0)
			throw new ServiceException("pub.remote:invoke: no service named in $service");
		IData in = IDataUtil.clone(pipeline);
		ValuesEmulator.remove(in, "$alias");
		ValuesEmulator.remove(in, "$service");
		ValuesEmulator.remove(in, "$close");
		Context ctx = new Context(1);
		ctx.setSecure(Boolean.parseBoolean(p.getProperty("ssl")));
		ctx.connect(p.getProperty("host") + ":" + p.getProperty("port"), p.getProperty("user"), p.getProperty("pass"));
		try {
			int i = service.lastIndexOf(':');
			return ctx.invoke(service.substring(0, i), service.substring(i + 1), in);
		} finally {
			ctx.disconnect();
		}
	}
}
