// Stand-in for IAIK's JCA provider class iaik.security.provider.IAIK: holds the BouncyCastle provider that the iaik
// stand-ins hand their cryptography to (used directly, not installed in java.security.Security).
package iaik.security.provider;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * IAIK's own class is itself a java.security.Provider; this one only holds a BouncyCastle
 * provider.
 */
public final class IAIK {

	private static final Provider PROVIDER = new BouncyCastleProvider();

	private static volatile boolean useOldMd5 = true;

	public static Provider getProvider() {
		return PROVIDER;
	}

	/** True: MD5 digests come from the provider's own (old) implementation; false: from the platform's. */
	public static void setUseOldMd5(boolean useOld) {
		useOldMd5 = useOld;
	}

	public static MessageDigest getMessageDigest(String name) throws NoSuchAlgorithmException {
		if (!useOldMd5 && "MD5".equalsIgnoreCase(name))
			return MessageDigest.getInstance(name);
		return MessageDigest.getInstance(name, PROVIDER);
	}

	/** The digests for CMS signing and verifying, MD5 chosen as getMessageDigest does. */
	public static DigestCalculatorProvider getDigestCalculators() throws OperatorCreationException {
		DigestCalculatorProvider own = new JcaDigestCalculatorProviderBuilder().setProvider(PROVIDER).build();
		if (useOldMd5)
			return own;
		DigestCalculatorProvider platform = new JcaDigestCalculatorProviderBuilder().build();
		return id -> (PKCSObjectIdentifiers.md5.equals(id.getAlgorithm()) ? platform : own).get(id);
	}
}
