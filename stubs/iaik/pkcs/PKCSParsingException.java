// Stand-in for IAIK's iaik.pkcs.PKCSParsingException: PKCS (CMS) data could not be parsed.
package iaik.pkcs;

public class PKCSParsingException extends PKCSException {

	public PKCSParsingException(String message) {
		super(message);
	}

	public PKCSParsingException(String message, Throwable cause) {
		super(message, cause);
	}
}
