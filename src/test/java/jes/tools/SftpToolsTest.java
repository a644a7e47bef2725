/*
 * Tests SftpTools and SftpMtsTools against an in-process Apache MINA SSHD server with the SFTP
 * subsystem, password login for tester/pw, and a virtual file system rooted at a temporary folder.
 * Both clients check the host key against .ssh/known_hosts under user.home. start therefore points
 * user.home at a temporary folder with an empty .ssh directory, and stop restores the saved value.
 * Each test first shows that the client refuses the unknown host. It then writes hostLine, the
 * entry for this server's freshly generated key, into known_hosts and goes on.
 */
package jes.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SftpTools / SftpMtsTools 对本机 Apache MINA SSHD (SFTP 子系统, 用户 tester/pw, 根为临时目录) 的各项操作.
 * 两者都严格校验主机密钥, 密钥登记在临时 user.home 下的 .ssh/known_hosts.
 */
public class SftpToolsTest {
	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();
	private SshServer sshd;
	private File root;
	private File knownHosts;
	private String hostLine;
	private String userHome;

	@Before
	public void start() throws Exception {
		root = tmp.newFolder("root");
		// A new EC 256-bit host key is made per test, so no known_hosts entry can match it until
		// hostLine is written.
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
		g.initialize(256);
		KeyPair hostKey = g.generateKeyPair();
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		// Port 0 picks a free port; sshd.getPort reports the real one once started.
		sshd.setPort(0);
		sshd.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
		sshd.setPasswordAuthenticator((u, p, s) -> "tester".equals(u) && "pw".equals(p));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		// The SFTP root maps to the temporary folder, so remote "/in" is root/in on disk.
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		sshd.start();
		// The bracketed [host]:port form is how known_hosts names a host on a port other than 22,
		// followed by the key type and base64 key.
		hostLine = "[127.0.0.1]:" + sshd.getPort() + " " + PublicKeyEntry.toString(hostKey.getPublic()) + "\n";
		File home = tmp.newFolder("userhome");
		knownHosts = new File(home, ".ssh/known_hosts");
		knownHosts.getParentFile().mkdirs();
		// The old value must be saved before it is overwritten, so that stop can put it back.
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getPath());
	}

	@After
	public void stop() throws Exception {
		System.setProperty("user.home", userHome);
		sshd.stop(true);
	}

	@Test
	public void sftpToolsMoveFilesOnlyToAKnownHost() throws Exception {
		SftpTools sftp = new SftpTools("127.0.0.1", sshd.getPort(), "tester", "pw");
		// The host key isn't listed yet, so the listing fails and gives null.
		assertNull(sftp.getFileList("/"));
		Files.write(knownHosts.toPath(), hostLine.getBytes("UTF-8"));

		File a = tmp.newFile("a.txt");
		Files.write(a.toPath(), "甲乙".getBytes("UTF-8"));
		// One call creates both levels, as the disk check on the next line shows.
		assertEquals(Boolean.TRUE, sftp.mkdir("/in/sub"));
		assertTrue(new File(root, "in/sub").isDirectory());
		assertEquals(Collections.emptyList(), sftp.uploadFtpFile(Arrays.asList(a.getPath()), "in"));
		// containsAll is used because the listing may hold extra entries and has no fixed order.
		assertTrue(sftp.getFileList("/in").containsAll(Arrays.asList("a.txt", "sub")));
		assertEquals(Boolean.TRUE, sftp.isExist("/in/a.txt"));
		// The sub directory is missing from the map, so getSftpFile yields only regular files,
		// keyed and valued by name.
		assertEquals(Collections.singletonMap("a.txt", "a.txt"), sftp.getSftpFile("/in"));

		String local = tmp.getRoot() + "/dl/a.txt";
		assertEquals(Boolean.TRUE, sftp.downloadFile("/in/a.txt", local));
		assertEquals("甲乙", new String(Files.readAllBytes(new File(local).toPath()), "UTF-8"));
		assertEquals(Boolean.FALSE, sftp.downloadFile("/in/none.txt", local));
		// b.txt is written straight onto the server's disk so that downloadDir has a nested file
		// to recurse into.
		Files.write(new File(root, "in/sub/b.txt").toPath(), new byte[] { 1 });
		assertEquals(Collections.emptyList(), sftp.downloadDir("/in", tmp.getRoot() + "/dir"));
		assertTrue(new File(tmp.getRoot(), "dir/a.txt").isFile());
		assertTrue(new File(tmp.getRoot(), "dir/sub/b.txt").isFile());

		Files.write(new File(root, "r.txt").toPath(), new byte[] { 1 });
		// Relative paths resolve against the SFTP root; the second rename fails because r.txt no
		// longer exists.
		assertEquals(Boolean.TRUE, sftp.rename("r.txt", "s.txt"));
		assertEquals(Boolean.FALSE, sftp.rename("r.txt", "t.txt"));
		assertTrue(new File(root, "s.txt").isFile());

		// Unlike FtpTools, the returned list holds the paths that were deleted: a.txt is there and
		// the missing none.txt is not.
		assertEquals(Arrays.asList("/in/a.txt"), sftp.deleteFtpFile(Arrays.asList("/in/a.txt", "/in/none.txt")));
		// sub still holds b.txt, yet it is removed and in is left empty, so deleteSftpDir deletes
		// the contents as well.
		assertEquals(Arrays.asList("/in/sub"), sftp.deleteSftpDir(Arrays.asList("/in/sub")));
		assertEquals(Collections.emptyList(), Arrays.asList(new File(root, "in").list()));
	}

	@Test
	public void sftpMtsToolsHandOverXmlFilesWithTokenLock() throws Exception {
		SftpMtsTools mts = new SftpMtsTools("127.0.0.1", sshd.getPort(), "tester", "pw");
		// connect returns false rather than throwing while the host key is unknown.
		assertFalse(mts.connect());
		Files.write(knownHosts.toPath(), hostLine.getBytes("UTF-8"));
		// A known host with a bad password still fails.
		assertFalse(new SftpMtsTools("127.0.0.1", sshd.getPort(), "tester", "bad").connect());
		assertTrue(mts.connect());
		try {
			File x = tmp.newFile("x.xml");
			File y = tmp.newFile("y.txt");
			File lock = tmp.newFile("Token.lock");
			// /mts/send did not exist before; the mkdir of its sub folder on the next line only
			// works because the upload created it.
			mts.uploadSftpFile(Arrays.asList(x.getPath(), y.getPath()), "/mts/send");
			assertTrue(new File(root, "mts/send/sub").mkdir());
			// Type code F selects files and D selects directories.
			assertEquals(new HashSet<String>(Arrays.asList("x.xml", "y.txt")), new HashSet<String>(mts.getSftpFilesByFileType("/mts/send", "F")));
			assertTrue(mts.getSftpFilesByFileType("/mts/send", "D").contains("sub"));
			assertEquals("D", mts.getSftpFilesWhisFileType("/mts/send").get("sub"));
			assertEquals("F", mts.getSftpFilesWhisFileType("/mts/send").get("x.xml"));
			// Token.lock is absent until uploadTokenlock places it in the folder.
			assertFalse(mts.isHaveTokenlock("/mts/send"));
			mts.uploadTokenlock("/mts/send", lock.getPath());
			assertTrue(mts.isHaveTokenlock("/mts/send"));

			String localDir = tmp.getRoot() + "/recv";
			// Only x.xml comes back: y.txt, Token.lock and the sub directory are not in the
			// result.
			assertEquals(Arrays.asList(localDir + "/x.xml"), mts.downloadSftpFile("/mts/send", localDir));
			mts.deleteSftpFile(Arrays.asList("/mts/send/Token.lock"));
			assertFalse(mts.isHaveTokenlock("/mts/send"));
		} finally {
			// Runs even on failure, so the session opened by connect is always closed.
			mts.disconnect();
		}
	}
}
