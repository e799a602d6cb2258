// Stand-in for the Integration Server's built-in service pub.client:ftp: one FTP command on a session
// of its own, over Apache Commons Net. In: serverhost, serverport (default 21), username, password,
// secure {auth (TLS or SSL: explicit FTPS, AUTH TLS or AUTH SSL; none or absent: plain FTP),
// securedata (true: the data channel is protected too, PROT P)}, transfertype (passive, default, or
// active), transfermode (binary, default, or ascii), dirpath (the folder to change to), command
// (put), remotefile, content (bytes, string or stream). Adds returncode and returnmsg, the server's
// reply to the command; a refused connection, login or folder change is a ServiceException.
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

final class FtpClientService {

	static IData ftp(IData pipe) throws Exception {
		IData secure = (IData) ValuesEmulator.get(pipe, "secure");
		String auth = secure == null ? null : ValuesEmulator.getString(secure, "auth");
		boolean tls = auth != null && !auth.equalsIgnoreCase("none");
		FTPClient c = tls ? new FTPSClient(false) : new FTPClient();
		if (tls)
			((FTPSClient) c).setAuthValue(auth.toUpperCase());
		String port = ValuesEmulator.getString(pipe, "serverport");
		try {
			c.connect(ValuesEmulator.getString(pipe, "serverhost"), port == null || port.isEmpty() ? 21 : Integer.parseInt(port));
			check(c, FTPReply.isPositiveCompletion(c.getReplyCode()));
			check(c, c.login(ValuesEmulator.getString(pipe, "username"), ValuesEmulator.getString(pipe, "password")));
			if (tls && "true".equalsIgnoreCase(ValuesEmulator.getString(secure, "securedata"))) {
				((FTPSClient) c).execPBSZ(0);
				((FTPSClient) c).execPROT("P");
			}
			if ("active".equalsIgnoreCase(ValuesEmulator.getString(pipe, "transfertype")))
				c.enterLocalActiveMode();
			else
				c.enterLocalPassiveMode();
			check(c, c.setFileType("ascii".equalsIgnoreCase(ValuesEmulator.getString(pipe, "transfermode")) ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE));
			String dir = ValuesEmulator.getString(pipe, "dirpath");
			if (dir != null && !dir.isEmpty())
				check(c, c.changeWorkingDirectory(dir));
			String command = ValuesEmulator.getString(pipe, "command");
			if (!"put".equalsIgnoreCase(command))
				throw new ServiceException("pub.client:ftp: unsupported command " + command);
			Object content = ValuesEmulator.get(pipe, "content");
			InputStream in = content instanceof byte[] ? new ByteArrayInputStream((byte[]) content)
					: content instanceof InputStream ? (InputStream) content
					: new ByteArrayInputStream(String.valueOf(content).getBytes(StandardCharsets.UTF_8));
			c.storeFile(ValuesEmulator.getString(pipe, "remotefile"), in);
			ValuesEmulator.put(pipe, "returncode", Integer.toString(c.getReplyCode()));
			ValuesEmulator.put(pipe, "returnmsg", c.getReplyString().trim());
			c.logout();
		} finally {
			if (c.isConnected())
				c.disconnect();
		}
		return pipe;
	}

	private static void check(FTPClient c, boolean ok) throws ServiceException {
		if (!ok)
			throw new ServiceException("FTP server " + c.getRemoteAddress() + ": " + c.getReplyString().trim());
	}
}
