// Stand-in for IAIK's iaik.pkcs.pkcs7.EncryptedContentInfoStream: the encrypted content of an EnvelopedData, its
// algorithm, and the JCA cipher (BouncyCastle) that decrypts it as it is read.
package iaik.pkcs.pkcs7;

import iaik.asn1.ASN1Object;
import iaik.asn1.structures.AlgorithmID;
import iaik.security.provider.IAIK;

import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedContentInfoStream {

	private final AlgorithmID algorithm;

	private final InputStream encrypted;

	private Cipher cipher;

	EncryptedContentInfoStream(AlgorithmID algorithm, InputStream encrypted) {
		this.algorithm = algorithm;
		this.encrypted = encrypted;
	}

	public AlgorithmID getContentEncryptionAlgorithm() {
		return algorithm;
	}

	/** Sets up decryption with the parameters (IV, RC2 version) carried in the algorithm id. */
	public void setupCipher(Key key) throws NoSuchAlgorithmException, InvalidKeyException,
			InvalidAlgorithmParameterException {
		ASN1Object param = algorithm.getParameter();
		if (param == null) {
			init(key, null, null);
			return;
		}
		AlgorithmParameters ap = AlgorithmParameters.getInstance(algorithm.getKeyAlgorithm(), IAIK.getProvider());
		try {
			ap.init(param.toASN1Primitive().getEncoded(), "ASN.1");
		} catch (IOException e) {
			throw new InvalidAlgorithmParameterException("Bad parameters for " + algorithm + ": " + e.getMessage());
		}
		init(key, null, ap);
	}

	public void setupCipher(Key key, AlgorithmParameterSpec params) throws NoSuchAlgorithmException,
			InvalidKeyException, InvalidAlgorithmParameterException {
		init(key, params, null);
	}

	private void init(Key key, AlgorithmParameterSpec spec, AlgorithmParameters ap) throws NoSuchAlgorithmException,
			InvalidKeyException, InvalidAlgorithmParameterException {
		try {
			cipher = Cipher.getInstance(algorithm.getName(), IAIK.getProvider());
		} catch (NoSuchPaddingException e) {
			throw new NoSuchAlgorithmException(e.getMessage());
		}
		Key k = new SecretKeySpec(key.getEncoded(), algorithm.getKeyAlgorithm());
		if (ap != null)
			cipher.init(Cipher.DECRYPT_MODE, k, ap);
		else if (spec != null)
			cipher.init(Cipher.DECRYPT_MODE, k, spec);
		else
			cipher.init(Cipher.DECRYPT_MODE, k);
	}

	/** The decrypted content; setupCipher must come first. */
	public InputStream getInputStream() {
		if (cipher == null)
			throw new IllegalStateException("setupCipher was not called");
		return new CipherInputStream(encrypted, cipher);
	}
}
