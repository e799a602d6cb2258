package com.wm.app.tn.security;

import com.wm.app.tn.err.EXMLException;
import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;

/**
 * A certificate set of a partner (the owner) for use with another partner (or
 * by default) for a usage such as "sign", "verify" or "ssl": the certificate
 * chain (node certificate first) and the private key, held as bytes or in an
 * Integration Server keystore, and its priority among the sets of the same
 * owner, partner and usage (0 is the primary one).
 */
public class CertData implements IDataCodable, java.io.Serializable {

	private String certificateID;
	private String ownerID;
	private String partnerID;
	private String usage;
	private String keyStoreAliasName;
	private String keyAliasName;
	private int priority;
	private byte[][] chainBytes;
	private byte[] keyBytes;
	private Exception error;

	public CertData() {
	}

	/** A set held in a keystore; a failure to read it is kept as the error. */
	public CertData(String certID, String ownerID, String partnerID, String usage, String keyStoreAliasName,
			String keyAliasName, int priority) {
		this(certID, ownerID, partnerID, usage, keyStoreAliasName, keyAliasName);
		this.priority = priority;
	}

	public CertData(String certID, String ownerID, String partnerID, String usage, String keyStoreAliasName,
			String keyAliasName) {
		this.certificateID = certID;
		this.ownerID = ownerID;
		this.partnerID = partnerID;
		this.usage = usage;
		this.keyStoreAliasName = keyStoreAliasName;
		this.keyAliasName = keyAliasName;
		try {
			IData d = CertUtil.getCertificateDataFromKeystore(keyStoreAliasName, keyAliasName);
			chainBytes = (byte[][]) ValuesEmulator.get(d, "chainBytes");
			keyBytes = (byte[]) ValuesEmulator.get(d, "keyBytes");
		} catch (EXMLException e) {
			error = e;
		}
	}

	/** A set held as bytes: the DER certificate chain and the PKCS#8 private key (may be null). */
	public CertData(String certID, String ownerID, String partnerID, String usage, byte[][] chainBytes, byte[] keyBytes,
			int priority) throws EXMLException {
		this(certID, ownerID, partnerID, usage, chainBytes, keyBytes);
		this.priority = priority;
	}

	public CertData(String certID, String ownerID, String partnerID, String usage, byte[][] chainBytes, byte[] keyBytes)
			throws EXMLException {
		if (usage == null)
			throw new EXMLException(SystemLog2.clientFormat(6, 1039, usage), null);
		this.certificateID = certID;
		this.ownerID = ownerID;
		this.partnerID = partnerID;
		this.usage = usage;
		this.chainBytes = chainBytes;
		this.keyBytes = keyBytes;
	}

	public String getCertificateID() { return certificateID; }
	public String getOwnerID() { return ownerID; }
	public String getPartnerID() { return partnerID; }
	public String getCertificateUsage() { return usage; }
	public String getUsage() { return usage; }
	public String getKeyStoreAliasName() { return keyStoreAliasName; }
	public String getKeyAliasName() { return keyAliasName; }
	public int getPriority() { return priority; }
	/** The failure to read the set from its keystore, or null. */
	public Exception getError() { return error; }

	public void setCertificateID(String id) { certificateID = id; }
	public void setOwnerID(String id) { ownerID = id; }
	public void setPartnerID(String id) { partnerID = id; }
	public void setCertificateUsage(String usage) { this.usage = usage; }
	public void setKeyStoreAliasName(String alias) { keyStoreAliasName = alias; }
	public void setKeyAliasName(String alias) { keyAliasName = alias; }
	public void setPriority(int priority) { this.priority = priority; }
	public void setCertificateChain(byte[][] chain) { chainBytes = chain; }

	/** The certificate chain ("chainBytes") and private key ("keyBytes"). */
	public IData getCertIData() {
		IData d = IDataFactory.create();
		ValuesEmulator.put(d, "chainBytes", chainBytes);
		ValuesEmulator.put(d, "keyBytes", keyBytes);
		return d;
	}

	/** The node certificate (the first of the chain), or null when there is no chain. */
	public X509Certificate getNodeCert() throws EXMLException {
		if (chainBytes == null || chainBytes.length == 0)
			return null;
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(chainBytes[0]));
		} catch (CertificateException e) {
			throw new EXMLException(SystemLog2.clientFormat(6, 1004), e);
		}
	}

	/** The expiry of the node certificate, as a Timestamp string. */
	public String getExpirationDate() throws EXMLException {
		X509Certificate cert = getNodeCert();
		if (cert == null)
			throw new EXMLException(SystemLog2.clientFormat(6, 1037), null);
		return new Timestamp(cert.getNotAfter().getTime()).toString();
	}

	public IData getIData() {
		IData d = getCertIData();
		ValuesEmulator.put(d, "CertificateID", certificateID);
		ValuesEmulator.put(d, "OwnerID", ownerID);
		ValuesEmulator.put(d, "PartnerID", partnerID);
		ValuesEmulator.put(d, "Usage", usage);
		ValuesEmulator.put(d, "KeyStoreAlias", keyStoreAliasName);
		ValuesEmulator.put(d, "KeyAlias", keyAliasName);
		ValuesEmulator.put(d, "Priority", Integer.toString(priority));
		return d;
	}

	public void setIData(IData d) {
		if (d == null)
			throw new IllegalArgumentException(SystemLog2.clientFormat(6, 1001));
		certificateID = ValuesEmulator.getString(d, "CertificateID");
		ownerID = ValuesEmulator.getString(d, "OwnerID");
		partnerID = ValuesEmulator.getString(d, "PartnerID");
		usage = ValuesEmulator.getString(d, "Usage");
		keyStoreAliasName = ValuesEmulator.getString(d, "KeyStoreAlias");
		keyAliasName = ValuesEmulator.getString(d, "KeyAlias");
		priority = ValuesEmulator.getInt(d, "Priority");
		chainBytes = (byte[][]) ValuesEmulator.get(d, "chainBytes");
		keyBytes = (byte[]) ValuesEmulator.get(d, "keyBytes");
	}
}
