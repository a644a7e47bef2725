package jes.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.IOUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FtpTools 对本机 Apache FtpServer (用户 tester/pw, 主目录为临时目录) 的各项操作.
 */
public class FtpToolsTest {
	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Set in start and used by stop, so each test owns one running server.
	 */
	private FtpServer server;
	private int port;
	private File home;

	/** 在 127.0.0.1 的空闲端口启动 FtpServer; ssl 非空时为显式 FTPS. 返回实际端口. */
	static int startFtp(FtpServer[] holder, File home, SslConfiguration ssl) throws Exception {
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		// Port 0 lets the OS choose a free port, and the real one is read back from the listener
		// at the end, after the server has started.
		lf.setPort(0);
		// A null configuration gives plain FTP; a non-null one gives explicit FTPS.
		lf.setSslConfiguration(ssl);
		Listener listener = lf.createListener();
		sf.addListener("default", listener);
		BaseUser u = new BaseUser();
		u.setName("tester");
		u.setPassword("pw");
		u.setHomeDirectory(home.getPath());
		// WritePermission is what lets this user mkdir, upload, rename and delete; the tests rely
		// on all of these.
		u.setAuthorities(Collections.<Authority> singletonList(new WritePermission()));
		sf.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		sf.getUserManager().save(u);
		// The server goes out through the one-element holder because the return value is already
		// the port, and the caller needs the server to stop it.
		holder[0] = sf.createServer();
		holder[0].start();
		return listener.getPort();
	}

	@Before
	public void start() throws Exception {
		home = tmp.newFolder("home");
		FtpServer[] h = new FtpServer[1];
		port = startFtp(h, home, null);
		server = h[0];
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void movesFilesThroughTheServer() throws Exception {
		FtpTools ftp = new FtpTools("127.0.0.1", port, "tester", "pw");
		assertTrue(ftp.test());
		File a = tmp.newFile("a.txt");
		// Non-ASCII content checks that the bytes come back unchanged, not re-encoded by a
		// text-mode transfer.
		Files.write(a.toPath(), "甲乙".getBytes("UTF-8"));

		assertEquals(Boolean.TRUE, ftp.mkdir("/in"));
		assertEquals(Collections.emptyList(), ftp.uploadFtpFile(Arrays.asList(a.getPath()), "in"));
		assertTrue(ftp.uploadFtpFile("丙".getBytes("UTF-8"), "in", "c.txt"));
		// The listing holds bare names, not paths, in the order a.txt then c.txt.
		assertEquals(Arrays.asList("a.txt", "c.txt"), ftp.getFileList("/in"));
		assertEquals(Boolean.TRUE, ftp.rename("/in/a.txt", "/in/b.txt"));
		assertEquals(Boolean.TRUE, ftp.isExist("/in/b.txt"));
		assertEquals(Boolean.FALSE, ftp.isExist("/in/a.txt"));

		String local = tmp.getRoot() + "/dl/b.txt";
		assertEquals(Boolean.TRUE, ftp.downloadFile("/in/b.txt", local));
		assertEquals(Boolean.FALSE, ftp.downloadFile("/in/none.txt", local));
		assertEquals("甲乙", new String(Files.readAllBytes(new File(local).toPath()), "UTF-8"));
		assertArrayEquals("丙".getBytes("UTF-8"), ftp.downloadFile("/in/c.txt"));
		assertArrayEquals("丙".getBytes("UTF-8"), IOUtils.toByteArray(ftp.downloadFileInpuStream("/in/c.txt")));
		File dir = new File(tmp.getRoot(), "dir");
		// Like the upload, downloadDir returns the failures; the directory should then hold b.txt
		// and c.txt.
		assertEquals(Collections.emptyList(), ftp.downloadDir("/in", dir.getPath()));
		assertEquals(2, dir.list().length);

		assertEquals(Collections.emptyList(), ftp.deleteFtpFile(Arrays.asList("/in/b.txt")));
		// Checked on the server's own disk, not through the client.
		assertFalse(new File(home, "in/b.txt").exists());
	}

	@Test
	public void missingFilesAndWrongPasswordAreReported() throws Exception {
		FtpTools ftp = new FtpTools("127.0.0.1", port, "tester", "pw");
		assertEquals(Boolean.FALSE, ftp.downloadFile("/none.txt", tmp.getRoot() + "/x/none.txt"));
		// A missing file gives an empty array from the byte form, but null from the stream form.
		assertEquals(0, ftp.downloadFile("/none.txt").length);
		assertNull(ftp.downloadFileInpuStream("/none.txt"));
		assertEquals(Boolean.FALSE, ftp.rename("/none.txt", "/other.txt"));
		// deleteFtpFile returns the paths it could not delete.
		assertEquals(Arrays.asList("/none.txt"), ftp.deleteFtpFile(Arrays.asList("/none.txt")));
		assertEquals(Arrays.asList("/nolocal.txt"), ftp.uploadFtpFile(Arrays.asList("/nolocal.txt"), "in"));

		// With a bad password, test reports false and getFileList returns null instead of
		// throwing.
		FtpTools wrong = new FtpTools("127.0.0.1", port, "tester", "bad");
		assertFalse(wrong.test());
		assertNull(wrong.getFileList("/"));
	}
}
