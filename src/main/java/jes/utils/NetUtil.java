package jes.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.log4j.Logger;

/**
 * 网络信息
 */
public class NetUtil {
	private static final Logger logger = Logger.getLogger(NetUtil.class);

	/**
	 * 本机 IP 地址(类加载时取一次)
	 */
	public static final String LOCAL_IP = findLocalIp();

	private NetUtil() {
	}

	/**
	 * 本机主机名对应的地址; 若为回环地址, 取第一个非回环的 IPv4 地址
	 */
	private static String findLocalIp() {
		try {
			InetAddress local = InetAddress.getLocalHost();
			// The host name can resolve to a loopback address, so the interfaces are scanned
			// instead.
			if (!local.isLoopbackAddress()) {
				return local.getHostAddress();
			}
		} catch (Exception e) {
			logger.warn("取本机地址失败", e);
		}
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				NetworkInterface ni = nis.nextElement();
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// A 4-byte address is IPv4, so IPv6 addresses are skipped.
					if (address.getAddress().length == 4 && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			logger.warn("读取网卡地址失败", e);
		}
		// Used when no non-loopback IPv4 address is found or both lookups fail.
		return "127.0.0.1";
	}
}
