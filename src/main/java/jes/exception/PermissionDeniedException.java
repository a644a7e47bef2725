/*
 * Unchecked exception for illegal access; the no-argument form uses a fixed default message
 * meaning "illegal access".
 */
package jes.exception;

/**
 * 
 * @Description: 非法访问异常
 */
public class PermissionDeniedException extends RuntimeException {

	private static final long serialVersionUID = -2721148660994437089L;
	public PermissionDeniedException(String msg) {
		super(msg);
	}
	public PermissionDeniedException() {
		super("非法访问.");
	}
}
