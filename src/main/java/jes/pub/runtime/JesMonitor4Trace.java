/*
 * Unchecked exception that takes only a message and adds no state to RuntimeException.
 */
package jes.pub.runtime;

/**
 * 自定义异常，用于监控
 *
 */
public class JesMonitor4Trace extends RuntimeException{
	private static final long serialVersionUID = 1821483521388730638L;

	public JesMonitor4Trace(String msg) {
		super(msg);
	}

}
