// Stand-in for IAIK's iaik.asn1.structures.AlgorithmID: an algorithm's object identifier with its parameters, and the
// name the JCA (BouncyCastle) knows it by.
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Null;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class AlgorithmID {

	public static final AlgorithmID rsaEncryption = new AlgorithmID("1.2.840.113549.1.1.1", "RSA");
	public static final AlgorithmID md5 = new AlgorithmID("1.2.840.113549.2.5", "MD5");
	public static final AlgorithmID sha1 = new AlgorithmID("1.3.14.3.2.26", "SHA-1");
	public static final AlgorithmID sha256 = new AlgorithmID("2.16.840.1.101.3.4.2.1", "SHA-256");
	public static final AlgorithmID sha384 = new AlgorithmID("2.16.840.1.101.3.4.2.2", "SHA-384");
	public static final AlgorithmID sha512 = new AlgorithmID("2.16.840.1.101.3.4.2.3", "SHA-512");
	public static final AlgorithmID des_CBC = new AlgorithmID("1.3.14.3.2.7", "DES/CBC/PKCS5Padding");
	public static final AlgorithmID des_EDE3_CBC = new AlgorithmID("1.2.840.113549.3.7", "DESede/CBC/PKCS5Padding");
	public static final AlgorithmID rc2_CBC = new AlgorithmID("1.2.840.113549.3.2", "RC2/CBC/PKCS5Padding");
	public static final AlgorithmID rc4 = new AlgorithmID("1.2.840.113549.3.4", "RC4");
	public static final AlgorithmID rc5_CBC = new AlgorithmID("1.2.840.113549.3.9", "RC5/CBC/PKCS5Padding");
	public static final AlgorithmID cast5_CBC = new AlgorithmID("1.2.840.113533.7.66.10", "CAST5/CBC/PKCS5Padding");
	public static final AlgorithmID aes_128_CBC = new AlgorithmID("2.16.840.1.101.3.4.1.2", "AES/CBC/PKCS5Padding");
	public static final AlgorithmID aes_192_CBC = new AlgorithmID("2.16.840.1.101.3.4.1.22", "AES/CBC/PKCS5Padding");
	public static final AlgorithmID aes_256_CBC = new AlgorithmID("2.16.840.1.101.3.4.1.42", "AES/CBC/PKCS5Padding");

	/**
	 * Only these fifteen identifiers get a JCA name in this stub, and of() names any other
	 * algorithm by its dotted object identifier, so getName and getKeyAlgorithm then yield that
	 * string; IAIK's own AlgorithmID defines many more algorithms than these.
	 */
	private static final AlgorithmID[] KNOWN = {rsaEncryption, md5, sha1, sha256, sha384, sha512, des_CBC, des_EDE3_CBC,
			rc2_CBC, rc4, rc5_CBC, cast5_CBC, aes_128_CBC, aes_192_CBC, aes_256_CBC};

	private final ASN1ObjectIdentifier oid;
	private final String name;
	private final ASN1Encodable parameter;

	private AlgorithmID(String oid, String name) {
		this(new ASN1ObjectIdentifier(oid), name, null);
	}

	private AlgorithmID(ASN1ObjectIdentifier oid, String name, ASN1Encodable parameter) {
		this.oid = oid;
		this.name = name;
		this.parameter = parameter;
	}

	/** The AlgorithmID of a decoded AlgorithmIdentifier, with its parameters. */
	public static AlgorithmID of(AlgorithmIdentifier ai) {
		String name = ai.getAlgorithm().getId();
		for (AlgorithmID k : KNOWN)
			if (k.oid.equals(ai.getAlgorithm()))
				name = k.name;
		return new AlgorithmID(ai.getAlgorithm(), name, ai.getParameters());
	}

	/** The parameters, or null when there are none (or NULL). */
	public ASN1Object getParameter() {
		return parameter == null || parameter instanceof ASN1Null ? null : ASN1Object.create(parameter);
	}

	public ASN1ObjectIdentifier getAlgorithm() {
		return oid;
	}

	/** The JCA name: digest name, key algorithm or cipher transformation. */
	public String getName() {
		return name;
	}

	/** The JCA key algorithm (for a cipher, its name before the mode). */
	public String getKeyAlgorithm() {
		return name.split("/")[0];
	}

	public AlgorithmIdentifier toAlgorithmIdentifier() {
		return new AlgorithmIdentifier(oid, parameter == null ? DERNull.INSTANCE : parameter);
	}

	/** Algorithms are equal when their object identifiers are. */
	public boolean equals(Object o) {
		return o instanceof AlgorithmID && ((AlgorithmID) o).oid.equals(oid);
	}

	public int hashCode() {
		return oid.hashCode();
	}

	public String toString() {
		return name;
	}
}
