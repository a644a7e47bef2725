/*
 * Unchecked exception built from either a message or a wrapped cause.
 */
package jes.pub.runtime;

public class JesDebugException extends RuntimeException {
	private static final long serialVersionUID = 3538625754661078537L;

	public JesDebugException(String msg) {
		super(msg);
	}
	public JesDebugException(Throwable cause) {
		super(cause);
	}
}
