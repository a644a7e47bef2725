/*
 * Unchecked exception the platform throws, wrapping a cause, a message or both, so callers need
 * not declare it.
 */
package jes.exception;

/**
 * 平台抛出的运行时异常
 */
public class JesRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 730515898863699543L;

	public JesRuntimeException(Exception e) {
		super(e);
	}

	public JesRuntimeException(String msg) {
		super(msg);
	}

	public JesRuntimeException(String msg, Exception e) {
		super(msg, e);
	}

}
