/*
 * Logging contract with info, warn and error levels, where error can optionally carry an
 * exception.
 */
package jes.pub.syslog;

public interface SysLogger {
	void info(String msg);

	void warn(String msg);

	void error(String msg);

	void error(String msg, Exception e);
}
