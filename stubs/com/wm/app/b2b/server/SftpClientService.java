// Stand-in for the Integration Server's SFTP client services pub.client.sftp:*, over JSch. The SFTP
// user aliases are kept in <server home>/config/sftp.cnf, Java properties <alias>.host, .port
// (default 22), .user, .pass and .knownHosts (a known_hosts file that must hold the server's host
// key; without it the key is not checked).
//   login: userAlias -> sessionKey (a session and its SFTP channel, open until logout)
//   cd: sessionKey, path; put: sessionKey, contentStream, remoteFile; logout: sessionKey
// A failure is a ServiceException with the SFTP server's message.
package com.wm.app.b2b.server;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class SftpClientService {

	private static final Map<String, ChannelSftp> sessions = new ConcurrentHashMap<String, ChannelSftp>();

	static void register() {
		Service.register("pub.client.sftp:login", SftpClientService::login);
		Service.register("pub.client.sftp:cd", p -> {
			run(() -> channel(p).cd(ValuesEmulator.getString(p, "path")));
			return p;
		});
		Service.register("pub.client.sftp:put", p -> {
			run(() -> channel(p).put((InputStream) ValuesEmulator.get(p, "contentStream"), ValuesEmulator.getString(p, "remoteFile")));
			return p;
		});
		Service.register("pub.client.sftp:logout", p -> {
			ChannelSftp c = channel(p);
			sessions.remove(ValuesEmulator.getString(p, "sessionKey"));
			c.disconnect();
			c.getSession().disconnect();
			return p;
		});
	}

	private static IData login(IData p) throws Exception {
		String alias = ValuesEmulator.getString(p, "userAlias");
		Properties all = new Properties();
		File f = new File(Server.getHomeDir(), "config/sftp.cnf");
		if (f.isFile())
			try (InputStream in = new FileInputStream(f)) {
				all.load(in);
			}
		if (alias == null || all.getProperty(alias + ".host") == null)
			throw new ServiceException("SFTP user alias '" + alias + "' is not defined");
		JSch jsch = new JSch();
		String known = all.getProperty(alias + ".knownHosts");
		if (known != null)
			jsch.setKnownHosts(known);
		com.jcraft.jsch.Session s = jsch.getSession(all.getProperty(alias + ".user"), all.getProperty(alias + ".host"),
				Integer.parseInt(all.getProperty(alias + ".port", "22")));
		s.setPassword(all.getProperty(alias + ".pass"));
		s.setConfig("StrictHostKeyChecking", known != null ? "yes" : "no");
		try {
			s.connect();
			ChannelSftp c = (ChannelSftp) s.openChannel("sftp");
			c.connect();
			String key = UUID.randomUUID().toString();
			sessions.put(key, c);
			ValuesEmulator.put(p, "sessionKey", key);
		} catch (JSchException e) {
			s.disconnect();
			throw new ServiceException("SFTP user alias '" + alias + "': " + e.getMessage());
		}
		return p;
	}

	private static ChannelSftp channel(IData p) throws ServiceException {
		ChannelSftp c = sessions.get(String.valueOf(ValuesEmulator.getString(p, "sessionKey")));
		if (c == null)
			throw new ServiceException("No SFTP session " + ValuesEmulator.getString(p, "sessionKey"));
		return c;
	}

	private interface SftpCall {
		void run() throws Exception;
	}

	private static void run(SftpCall call) throws ServiceException {
		try {
			call.run();
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new ServiceException(e.getMessage());
		}
	}
}
