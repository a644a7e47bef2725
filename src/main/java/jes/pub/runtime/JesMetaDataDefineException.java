/*
 * Unchecked exception that takes only a message; JesConfig creates one to capture where a missing
 * key was read.
 */
package jes.pub.runtime;

public class JesMetaDataDefineException extends RuntimeException {
	private static final long serialVersionUID = 3538625754661078537L;

	public JesMetaDataDefineException(String msg) {
		super(msg);
	}
}
