// Stand-in for webMethods Deployer's com.webmethods.deployer.common.cipher.CipherUtil: encrypts the
// secure property values of deployment descriptors so that the runtime can decrypt them.
// AES-GCM under a key both sides derive from the same built-in phrase (it hides values in the
// descriptor, it is no secret); the text is base64 of IV and cipher text.
package com.webmethods.deployer.common.cipher;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {

	private static final String PHRASE = "webMethods Deployer ACDL secure property";

	public static String encrypt(String data) throws Exception {
		byte[] iv = new byte[12];
		new SecureRandom().nextBytes(iv);
		byte[] ct = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(data.getBytes(StandardCharsets.UTF_8));
		byte[] all = Arrays.copyOf(iv, iv.length + ct.length);
		System.arraycopy(ct, 0, all, iv.length, ct.length);
		return Base64.getEncoder().encodeToString(all);
	}

	public static String decrypt(String data) throws Exception {
		byte[] all = Base64.getDecoder().decode(data.trim());
		return new String(cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(all, 12)).doFinal(all, 12, all.length - 12),
				StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, byte[] iv) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(PHRASE.getBytes(StandardCharsets.UTF_8));
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		return c;
	}
}
