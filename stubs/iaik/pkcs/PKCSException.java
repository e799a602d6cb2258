// Stand-in for IAIK's iaik.pkcs.PKCSException: a PKCS (CMS) structure could not be processed.
package iaik.pkcs;

public class PKCSException extends Exception {

	public PKCSException(String message) {
		super(message);
	}

	public PKCSException(String message, Throwable cause) {
		super(message, cause);
	}
}
