// Stand-in for IAIK's iaik.pkcs.pkcs7.RecipientInfo: a key-transport recipient of an EnvelopedData; decrypts the
// content-encryption key with the recipient's RSA private key.
package iaik.pkcs.pkcs7;

import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.PKCSException;
import iaik.security.provider.IAIK;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.x500.X500Name;

public class RecipientInfo {

	private final EnvelopedDataStream envelope;

	private final KeyTransRecipientInfo info; // null for other kinds of recipients

	RecipientInfo(EnvelopedDataStream envelope, org.bouncycastle.asn1.cms.RecipientInfo ri) {
		this.envelope = envelope;
		this.info = ri.getInfo() instanceof KeyTransRecipientInfo ? (KeyTransRecipientInfo) ri.getInfo() : null;
	}

	boolean isFor(iaik.x509.X509Certificate cert) {
		if (info == null)
			return false;
		if (!info.getRecipientIdentifier().isTagged()) {
			IssuerAndSerialNumber ias = IssuerAndSerialNumber.getInstance(info.getRecipientIdentifier().getId());
			return ias.getSerialNumber().hasValue(cert.getSerialNumber())
					&& ias.getName().equals(X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()));
		}
		byte[] ski = cert.getExtensionValue("2.5.29.14");
		return ski != null && ASN1OctetString.getInstance(ASN1OctetString.getInstance(ski).getOctets())
				.equals(info.getRecipientIdentifier().getId());
	}

	/** The content-encryption key; InvalidKeyException when the private key does not decrypt it. */
	public SecretKey decryptKey(PrivateKey key) throws InvalidKeyException, PKCSException {
		AlgorithmID keyAlg = AlgorithmID.of(info.getKeyEncryptionAlgorithm());
		if (!keyAlg.equals(AlgorithmID.rsaEncryption))
			throw new PKCSException("Key encryption algorithm " + keyAlg + " not supported");
		try {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", IAIK.getProvider());
			rsa.init(Cipher.DECRYPT_MODE, key);
			byte[] cek = rsa.doFinal(info.getEncryptedKey().getOctets());
			return new SecretKeySpec(cek, envelope.getEncryptedContentInfo().getContentEncryptionAlgorithm().getKeyAlgorithm());
		} catch (BadPaddingException | org.bouncycastle.crypto.DataLengthException e) {
			// a wrong RSA key fails the padding, or finds the encrypted key larger than its modulus
			throw new InvalidKeyException("The private key does not decrypt the content key", e);
		} catch (InvalidKeyException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			throw new PKCSException("Cannot decrypt the content key: " + e.getMessage(), e);
		}
	}
}
