/*
 * Unchecked exception type with a no-argument and a message-only constructor.
 */
package jes.pub.runtime.djob;

public class DjobResultException extends RuntimeException {
	private static final long serialVersionUID = 259932886592891448L;

	public DjobResultException() {
		super();
	}

	public DjobResultException(String message) {
		super(message);
	}
}
