// Stand-in for IAIK's iaik.security.smime.SMimeParameters: the global S/MIME settings the iaik.smime stand-ins read:
// which content types they write, and the canonicalizer that brings content to CRLF form before it is signed.
package iaik.security.smime;

import com.wm.net.mime.SMimeCanonicalizer;

public final class SMimeParameters {

	private static volatile boolean newContentTypes;

	private static volatile SMimeCanonicalizer canonicalizer;

	/** true: application/pkcs7-mime and -signature; false: the old application/x-pkcs7-mime and -signature. */
	public static void useNewContentTypes(boolean useNew) {
		newContentTypes = useNew;
	}

	/** "application/pkcs7-" or "application/x-pkcs7-", to be followed by "mime" or "signature". */
	public static String getContentTypePrefix() {
		return newContentTypes ? "application/pkcs7-" : "application/x-pkcs7-";
	}

	/** Without a canonicalizer, content is signed and encrypted as it is written. */
	public static void setCanonicalizer(SMimeCanonicalizer c) {
		canonicalizer = c;
	}

	public static SMimeCanonicalizer getCanonicalizer() {
		return canonicalizer;
	}
}
