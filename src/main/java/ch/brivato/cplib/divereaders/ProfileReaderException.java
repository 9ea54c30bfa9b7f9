/*
 * Unchecked exception for profile reader failures, so callers need not declare it.
 */
package ch.brivato.cplib.divereaders;

public class ProfileReaderException extends RuntimeException {

	private static final long serialVersionUID = 5585271716357315241L;

	public ProfileReaderException(String message) {
		super(message);
	}

}
