/*
 * Thin FTPSClient subclass that only passes the protocol and the implicit flag on to its parent.
 */
package jes.tools;

import org.apache.commons.net.ftp.FTPSClient;

/**
 * FtpsTools 使用的显式FTPS客户端.
 */
public class JesFtpsClient extends FTPSClient {

	public JesFtpsClient(String protocol, boolean isImplicit) {
		super(protocol, isImplicit);
	}
}
