/*
 * Runs FtpsTools over explicit TLS against the server that FtpToolsTest.startFtp builds, this time
 * given an SSL configuration. A throwaway PKCS12 key pair made by the JDK's keytool serves as the
 * server certificate. The same file also becomes the JVM-wide trust store through the
 * javax.net.ssl system properties, so the client accepts the self-signed certificate. The finally
 * block clears those properties and stops the server even when an assertion fails.
 */
package jes.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import jes.tools.FtpsTools.FtpSMode;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FtpsTools 经显式 TLS 对本机 Apache FtpServer 的传输; 证书为测试时用 keytool 生成的自签名证书,
 * 经 javax.net.ssl.trustStore 成为 JVM 默认信任(FtpsTools 使用默认信任库).
 */
public class FtpsToolsTest {
	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void movesFilesOverExplicitTls() throws Exception {
		File ks = new File(tmp.getRoot(), "ftps.p12");
		// The IP subject alternative name matches the address the client dials, since the
		// certificate carries no host name; two days of validity outlives the test.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "ftps",
				"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "changeit", "-keypass", "changeit")
				.inheritIO().start();
		// Only a zero exit means the keystore file exists before the server tries to load it.
		assertEquals(0, p.waitFor());
		SslConfigurationFactory ssl = new SslConfigurationFactory();
		ssl.setKeystoreFile(ks);
		ssl.setKeystoreType("PKCS12");
		ssl.setKeystorePassword("changeit");
		File home = tmp.newFolder("home");
		FtpServer[] server = new FtpServer[1];
		int port = FtpToolsTest.startFtp(server, home, ssl.createSslConfiguration());
		// The trust store has to be in place before FtpsTools opens its first TLS connection.
		System.setProperty("javax.net.ssl.trustStore", ks.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		try {
			// Passive mode, with the TLS protocol name.
			FtpsTools ftps = new FtpsTools("127.0.0.1", port, "tester", "pw", FtpSMode.PASV_ON, "TLS", port);
			File a = tmp.newFile("a.txt");
			Files.write(a.toPath(), "甲乙".getBytes("UTF-8"));
			assertEquals(Boolean.TRUE, ftps.mkdir("/in"));
			assertEquals(Collections.emptyList(), ftps.uploadFtpFile(Arrays.asList(a.getPath()), "in"));
			assertEquals(Arrays.asList("a.txt"), ftps.getFileList("/in"));
			assertEquals(Boolean.TRUE, ftps.rename("/in/a.txt", "/in/b.txt"));
			assertEquals(Boolean.TRUE, ftps.isExist("/in/b.txt"));
			String local = tmp.getRoot() + "/dl/b.txt";
			assertEquals(Boolean.TRUE, ftps.downloadFile("/in/b.txt", local));
			assertEquals("甲乙", new String(Files.readAllBytes(new File(local).toPath()), "UTF-8"));
			assertEquals(Collections.emptyList(), ftps.downloadDir("/in", tmp.getRoot() + "/dir"));
			assertTrue(new File(tmp.getRoot(), "dir/b.txt").exists());
			assertEquals(Boolean.FALSE, ftps.downloadFile("/in/none.txt", local));
			assertEquals("甲乙", new String(Files.readAllBytes(new File(local).toPath()), "UTF-8"));
			assertEquals(Collections.emptyList(), ftps.deleteFtpFile(Arrays.asList("/in/b.txt")));
			assertEquals(Boolean.FALSE, ftps.isExist("/in/b.txt"));
		} finally {
			// Cleared so other tests in the same JVM don't inherit this trust store.
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
			System.clearProperty("javax.net.ssl.trustStoreType");
			server[0].stop();
		}
	}
}
