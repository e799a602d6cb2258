// Stand-in for the Integration Server's built-in service pub.client:http: sends the request over
// java.net. In: url, method (default get), auth {user, pass} (basic), headers, data {bytes | string
// | stream}, loadAs ("stream" or bytes). Adds to the pipeline: header {lines, status,
// statusMessage} and body {bytes | stream}. Over HTTPS it presents the key and chain that
// pub.security:setKeyAndChain (in: privKey, PKCS#8 bytes; certChain, DER bytes, node first) set for
// the current thread's outbound SSL connections when the server asks for a client certificate; no
// privKey: the server's own again (the JDK's default).
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

final class HttpClientService {

	private static final ThreadLocal<SSLSocketFactory> KEY_AND_CHAIN = new ThreadLocal<SSLSocketFactory>();

	static IData setKeyAndChain(IData pipe) throws Exception {
		byte[] key = (byte[]) ValuesEmulator.get(pipe, "privKey");
		if (key == null) {
			KEY_AND_CHAIN.remove();
			return pipe;
		}
		byte[][] chain = (byte[][]) ValuesEmulator.get(pipe, "certChain");
		Certificate[] certs = new Certificate[chain.length];
		for (int i = 0; i < chain.length; i++)
			certs[i] = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(chain[i]));
		char[] pass = "ssl".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("ssl", com.wm.security.Util.loadRSAPrivateKey(key), pass, certs);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		KEY_AND_CHAIN.set(ctx.getSocketFactory());
		return pipe;
	}

	static IData http(IData pipe) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(ValuesEmulator.getString(pipe, "url")).openConnection();
		if (c instanceof HttpsURLConnection && KEY_AND_CHAIN.get() != null)
			((HttpsURLConnection) c).setSSLSocketFactory(KEY_AND_CHAIN.get());
		String method = ValuesEmulator.getString(pipe, "method");
		c.setRequestMethod(method == null ? "GET" : method.toUpperCase());
		IData auth = (IData) ValuesEmulator.get(pipe, "auth");
		String user = auth == null ? null : ValuesEmulator.getString(auth, "user");
		if (user != null) {
			String pass = ValuesEmulator.getString(auth, "pass");
			String token = user + ":" + (pass == null ? "" : pass);
			c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
		}
		IData headers = (IData) ValuesEmulator.get(pipe, "headers");
		if (headers != null) {
			IDataCursor hc = headers.getCursor();
			while (hc.next())
				c.setRequestProperty(hc.getKey(), String.valueOf(hc.getValue()));
			hc.destroy();
		}
		IData data = (IData) ValuesEmulator.get(pipe, "data");
		if (data != null) {
			Object bytes = ValuesEmulator.get(data, "bytes");
			Object string = ValuesEmulator.get(data, "string");
			InputStream in = bytes != null ? new ByteArrayInputStream((byte[]) bytes)
					: string != null ? new ByteArrayInputStream(string.toString().getBytes(StandardCharsets.UTF_8))
					: (InputStream) ValuesEmulator.get(data, "stream");
			if (in != null) {
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					in.transferTo(out);
				}
			}
		}
		int code = c.getResponseCode();
		IData lines = IDataFactory.create();
		for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet())
			if (h.getKey() != null)
				ValuesEmulator.put(lines, h.getKey(), String.join(", ", h.getValue()));
		IData header = IDataFactory.create();
		ValuesEmulator.put(header, "lines", lines);
		ValuesEmulator.put(header, "status", Integer.toString(code));
		ValuesEmulator.put(header, "statusMessage", c.getResponseMessage());
		InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
		byte[] content = in == null ? new byte[0] : in.readAllBytes();
		c.disconnect();
		IData body = IDataFactory.create();
		// Here a stream result wraps bytes already read in full after the connection was closed,
		// whereas the Integration Server hands back a stream on the open response.
		if ("stream".equals(ValuesEmulator.getString(pipe, "loadAs")))
			ValuesEmulator.put(body, "stream", new ByteArrayInputStream(content));
		else
			ValuesEmulator.put(body, "bytes", content);
		ValuesEmulator.put(pipe, "header", header);
		ValuesEmulator.put(pipe, "body", body);
		return pipe;
	}
}
