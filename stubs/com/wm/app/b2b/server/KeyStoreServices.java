// Stand-in for the Integration Server's keystore aliases (Security > Keystore) and the host service
// pub.security.keystore:getKeyAndChain over them. The aliases are kept in <server home>/config/keystore.cnf,
// Java properties <alias>.file (the keystore file, PKCS12 or JKS, relative to the server home) and
// <alias>.password (of the keystore and of its keys). In: keyStoreAlias, keyAlias. Adds to the
// pipeline: privateKey (java.security.PrivateKey) and certChain (java.security.cert.Certificate[]).
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Properties;

final class KeyStoreServices {

	static IData getKeyAndChain(IData pipe) throws Exception {
		String alias = ValuesEmulator.getString(pipe, "keyStoreAlias");
		String keyAlias = ValuesEmulator.getString(pipe, "keyAlias");
		Properties all = new Properties();
		File cnf = new File(Server.getHomeDir(), "config/keystore.cnf");
		if (cnf.isFile()) {
			try (InputStream in = new FileInputStream(cnf)) {
				all.load(in);
			}
		}
		String file = all.getProperty(alias + ".file");
		if (file == null)
			throw new ServiceException("Keystore alias '" + alias + "' is not defined");
		File f = new File(file.trim());
		char[] pass = all.getProperty(alias + ".password", "").trim().toCharArray();
		KeyStore ks = KeyStore.getInstance(f.isAbsolute() ? f : new File(Server.getHomeDir(), file.trim()), pass);
		if (keyAlias == null || !ks.isKeyEntry(keyAlias))
			throw new ServiceException("Key alias '" + keyAlias + "' is not in keystore '" + alias + "'");
		ValuesEmulator.put(pipe, "privateKey", ks.getKey(keyAlias, pass));
		ValuesEmulator.put(pipe, "certChain", ks.getCertificateChain(keyAlias));
		return pipe;
	}
}
