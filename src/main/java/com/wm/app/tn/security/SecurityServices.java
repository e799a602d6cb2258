package com.wm.app.tn.security;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.SecurityOps;
import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.sql.Connection;

/**
 * TN's services wm.tn.security getSigningKeyAndChain, getDecryptionKeyAndCert,
 * setSSLKeyAndChain, getEncryptCertificate and getVerifyCertificate over the
 * certificate store (db.SecurityOps). A certificate set's usage is what its
 * owner does with it: "sign" (others verify with its certificate), "decrypt"
 * (others encrypt with its certificate) and "ssl". Each service takes the
 * owner's primary set for the other partner, else the owner's default set, and
 * puts what it found into the pipeline it gets: the private key as PKCS#8
 * bytes, the chain as DER bytes (node certificate first), a certificate as DER
 * bytes. setSSLKeyAndChain also sets them for the current thread's outbound SSL
 * connections (host pub.security:setKeyAndChain).
 */
public class SecurityServices {

	/** Registers the services with the host; called at TN's start. */
	public static void register() {
		String ifc = "wm.tn.security:";
		Service.register(ifc + "getSigningKeyAndChain", p -> keyAndChain(p, "senderID", "receiverID", "sign", "key", "certChain"));
		Service.register(ifc + "getDecryptionKeyAndCert", p -> keyAndChain(p, "senderID", "receiverID", "decrypt", "privKey", "recipientCertChain"));
		Service.register(ifc + "setSSLKeyAndChain", p -> setKeyAndChain(keyAndChain(p, "clientID", "serverID", "ssl", "privKey", "certs")));
		Service.register(ifc + "getEncryptCertificate", p -> certificate(p, "decrypt"));
		Service.register(ifc + "getVerifyCertificate", p -> certificate(p, "sign"));
	}

	/** The key and chain of the first party's set for the second; without an SSL set the host's own SSL key serves. */
	private static IData keyAndChain(IData pipe, String owner, String partner, String usage, String keyName, String chainName) throws Exception {
		IData d = find(ValuesEmulator.getString(pipe, owner), ValuesEmulator.getString(pipe, partner), usage);
		byte[] key = d == null ? null : (byte[]) ValuesEmulator.get(d, "keyBytes");
		if (key == null && usage.equals("ssl")) {
			SystemLog2.log(6, 6, 1185);
			SystemLog2.log(6, 6, 1186);
			return pipe;
		}
		if (key == null)
			throw new ServiceException(SystemLog2.clientFormat(6, 1182, usage));
		ValuesEmulator.put(pipe, keyName, key);
		ValuesEmulator.put(pipe, chainName, ValuesEmulator.get(d, "chainBytes"));
		return pipe;
	}

	/** Sets the SSL key and chain found (none: the host's own) for the current thread's outbound SSL connections. */
	private static IData setKeyAndChain(IData pipe) throws Exception {
		IData in = IDataFactory.create();
		ValuesEmulator.put(in, "privKey", ValuesEmulator.get(pipe, "privKey"));
		ValuesEmulator.put(in, "certChain", ValuesEmulator.get(pipe, "certs"));
		Service.doInvoke("pub.security", "setKeyAndChain", in);
		return pipe;
	}

	/** The node certificate of the receiver's set for the sender ("certBytes"). */
	private static IData certificate(IData pipe, String usage) throws Exception {
		IData d = find(ValuesEmulator.getString(pipe, "receiverId"), ValuesEmulator.getString(pipe, "senderId"), usage);
		byte[][] chain = d == null ? null : (byte[][]) ValuesEmulator.get(d, "chainBytes");
		if (chain == null || chain.length == 0)
			throw new ServiceException(SystemLog2.clientFormat(6, 1183, usage));
		ValuesEmulator.put(pipe, "certBytes", chain[0]);
		return pipe;
	}

	/** The chainBytes and keyBytes of the owner's set for the partner, else of its default set; null when it has neither. */
	private static IData find(String ownerID, String partnerID, String usage) throws Exception {
		Connection conn = Datastore.getConnection();
		try {
			CertData cd = SecurityOps.getCertificateData(conn, ownerID, partnerID, usage);
			if (cd == null && partnerID != null)
				cd = SecurityOps.getCertificateData(conn, ownerID, null, usage);
			return cd == null ? null : cd.getCertIData();
		} finally {
			Datastore.releaseConnection(conn);
		}
	}
}
