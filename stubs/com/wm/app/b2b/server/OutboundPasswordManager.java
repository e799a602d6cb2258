// Stand-in for the Integration Server's com.wm.app.b2b.server.OutboundPasswordManager: stores,
// retrieves and removes passwords by handle. They are kept AES-GCM encrypted in the Java
// properties file <config>/passman/outbound.cnf (handle = base64 of IV and cipher text), under a
// random key made on first use in <config>/passman/outbound.key.
package com.wm.app.b2b.server;

import com.wm.passman.PasswordManagerException;
import com.wm.util.security.WmSecureString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class OutboundPasswordManager {

	private static final SecureRandom RANDOM = new SecureRandom();

	/** Stores (or replaces) the password of a handle. */
	public static synchronized boolean storePassword(String handle, WmSecureString password)
			throws PasswordManagerException {
		Properties store = load();
		try {
			byte[] iv = new byte[12];
			RANDOM.nextBytes(iv);
			byte[] ct = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(password.toString().getBytes(StandardCharsets.UTF_8));
			byte[] all = Arrays.copyOf(iv, iv.length + ct.length);
			System.arraycopy(ct, 0, all, iv.length, ct.length);
			store.setProperty(handle, Base64.getEncoder().encodeToString(all));
		} catch (GeneralSecurityException e) {
			throw new PasswordManagerException("Cannot encrypt the password of " + handle, e);
		}
		save(store);
		return true;
	}

	/** The password of a handle, or null when none is stored. */
	public static synchronized WmSecureString retrievePassword(String handle) throws PasswordManagerException {
		String value = load().getProperty(handle);
		if (value == null)
			return null;
		try {
			byte[] all = Base64.getDecoder().decode(value);
			byte[] pw = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(all, 12)).doFinal(all, 12, all.length - 12);
			return new WmSecureString(new String(pw, StandardCharsets.UTF_8));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new PasswordManagerException("Cannot decrypt the password of " + handle, e);
		}
	}

	/** Removes the password of a handle; false when none was stored. */
	public static synchronized boolean removePassword(String handle) throws PasswordManagerException {
		Properties store = load();
		if (store.remove(handle) == null)
			return false;
		save(store);
		return true;
	}

	private static File dir() {
		return new File(OutboundPasswordAdministrator.getConfigDir(), "passman");
	}

	private static Properties load() throws PasswordManagerException {
		Properties p = new Properties();
		File f = new File(dir(), "outbound.cnf");
		if (f.exists()) {
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			} catch (IOException e) {
				throw new PasswordManagerException("Cannot read " + f, e);
			}
		}
		return p;
	}

	private static void save(Properties p) throws PasswordManagerException {
		File f = new File(dir(), "outbound.cnf");
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, "Outbound passwords (encrypted)");
		} catch (IOException e) {
			throw new PasswordManagerException("Cannot write " + f, e);
		}
	}

	private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException, PasswordManagerException {
		File f = new File(dir(), "outbound.key");
		byte[] key;
		try {
			if (f.exists()) {
				key = Base64.getDecoder().decode(Files.readString(f.toPath()).trim());
			} else {
				key = new byte[32];
				RANDOM.nextBytes(key);
				f.getParentFile().mkdirs();
				Files.writeString(f.toPath(), Base64.getEncoder().encodeToString(key));
			}
		} catch (IOException e) {
			throw new PasswordManagerException("Cannot read or write " + f, e);
		}
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		return c;
	}
}
