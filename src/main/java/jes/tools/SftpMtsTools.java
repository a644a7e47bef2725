/*
 * Wraps one JSch SSH session and its SFTP channel to list, download, upload and delete remote
 * files, and to check for or place a Token.lock file in a remote directory. connect must succeed
 * before any other call, because every operation uses the sftp field it sets, and disconnect ends
 * both session and channel. Operations that run ls, cd, put, get or rm hold the shared lock
 * object, so threads sharing one instance take turns. downloadSftpFile and uploadSftpFile move the
 * remote working directory and then return it to "/". Most failures are logged and rethrown, while
 * connect and listFile report them as false or null.
 */
package jes.tools;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;


import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SftpMtsTools {

	private static Logger logger = Logger.getLogger(SftpMtsTools.class.getName());

	private String host;

	private int port;

	private String username;

	private String password;

	private ChannelSftp sftp = null;

	private Session sshSession = null;

	/**
	 * Zero-length array used only as a monitor, so that only one thread at a time uses the single
	 * channel, whose current directory the operations change.
	 */
	private byte[] lock = new byte[0];

	private static final String tokenFileName = "Token.lock";

	public SftpMtsTools(String host, int port, String username, String password) {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
	}

	/**
	 * With StrictHostKeyChecking set to "yes", a host missing from known_hosts or with a changed
	 * key makes sshSession.connect throw, and the method returns false. A second call replaces
	 * sshSession and sftp, and an existing channel only produces a log line.
	 */
	public boolean connect() {
		try {
			if (sftp != null) {
				logger.info("SFTP is not null");
			}
			JSch jsch = new JSch();
			// Host keys are checked against the user's known_hosts, as SftpTools does.
			jsch.setKnownHosts(new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts").getPath());
			jsch.getSession(username, host, port);

			sshSession = jsch.getSession(username, host, port);
			sshSession.setPassword(password);
			Properties sshConfig = new Properties();
			sshConfig.put("StrictHostKeyChecking", "yes");
			sshSession.setConfig(sshConfig);
			sshSession.connect();
			Channel channel = sshSession.openChannel("sftp");
			channel.connect();
			sftp = (ChannelSftp) channel;
			return true;
		} catch (Exception e) {
			logger.error("SFTP 连接失败", e);
			return false;
		}
	}

	public void disconnect() {
		// The session is disconnected first, so the channel may already be closed by the time it
		// is checked below.
		if (null != sshSession && sshSession.isConnected()) {
			sshSession.disconnect();
		}
		if (null != sftp) {
			if (sftp.isConnected()) {
				sftp.disconnect();
			} else if (sftp.isClosed()) {
				logger.info("SFTP is closed already");
			}
		}

	}

	/**
	 * 查看sftp上 目录下是否包含Token.lock 文件
	 * 
	 * @param directory
	 *            sftp的路径
	 * @throws Exception
	 */
	public boolean isHaveTokenlock(String directory) throws Exception {

		// getSftpFile keeps only directories and the Token.lock entry, which is enough for this
		// test. A directory named Token.lock would also count.
		Map<String, String> fileMap = getSftpFile(directory);

		if (fileMap.containsKey(tokenFileName)) {
			return true;
		}

		return false;
	}

	/**
	 * 上传Token.lock文件到sftp
	 * 
	 * @param targetPath
	 *            发送目录路径
	 * @param tokenpath
	 * @throws Exception
	 */
	public void uploadTokenlock(String targetPath, String tokenpath)
			throws Exception {
		List<String> listFile = new ArrayList<String>();
		listFile.add(tokenpath);
		// The upload keeps the local base name, so tokenpath "/tmp/Token.lock" ends up as
		// targetPath/Token.lock, and targetPath is created if it is missing.
		uploadSftpFile(listFile, targetPath);

	}

	/**
	 * 功能描述： 删除sftp上 的文件
	 * 
	 * @param listFile
	 * @throws Exception
	 */
	public void deleteSftpFile(List<String> listFile) throws Exception {
		try {
			synchronized (lock) {
				// Relative paths resolve against the channel's current directory. The first rm
				// that fails ends the loop, so later files stay on the server, and the exception
				// is rethrown.
				for (String deleteFile : listFile) {
					sftp.rm(deleteFile);
				}

			}

		} catch (Exception e) {
			logger.error("删除文件失败", e);
			throw e;
		}
	}

	/**
	 * 功能描述： 透过SFTP 下载 指定目录下的所有的文件
	 * 
	 * @param directory
	 *            路径
	 * @param localDir
	 *            本地路径
	 * @return
	 * @throws Exception
	 */
	public List<String> downloadSftpFile(String directory, String localDir)
			throws Exception {

		return this.downloadSftpFile(directory, localDir, null);
	}

	/**
	 * 功能描述： 透过SFTP 下载 指定目录下的所有的文件
	 * 
	 * @param directory
	 *            路径
	 * @param localDir
	 *            本地路径
	 * @param fileNames
	 *            指定下传某些文件
	 * @return
	 * @throws Exception
	 */
	public List<String> downloadSftpFile(String directory, String localDir,
			Set<String> fileNames) throws Exception {

		List<String> listLocalFile = new ArrayList<String>();

		try {

			synchronized (lock) {
				logger.info("downloadSftpFile:  ls--" + directory);
				// The listing is taken before the cd, so each bare filename from it can then be
				// fetched by get from inside directory.
				Vector<?> ls = sftp.ls(directory);

				logger.info("downloadSftpFile:  cd--" + directory);
				sftp.cd(directory);

				for (int i = 0; i < ls.size(); i++) {
					ChannelSftp.LsEntry lsEntry = (ChannelSftp.LsEntry) ls
							.get(i);

					String filename = lsEntry.getFilename();
					logger.info("downloadSftpFile:  ls--" + filename);

					// 如果为null或为空,则下载所有文件
					// 否则只下载在列表中存在的文件
					if (null == fileNames || fileNames.size() <= 0 || fileNames.contains(filename)) {

						logger.info("downloadSftpFile:  localDir--" + localDir);
						File f = new File(localDir);
						if (!f.exists()) {
							f.mkdirs();
						}

						// Only names ending in .xml in any case are fetched. Other names, such as
						// "." and "..", are skipped even when fileNames lists them.
						if (filename.endsWith(".xml") || filename.toUpperCase().endsWith(".XML")) {// 下载xml文件

							String localPath = localDir + File.separator + filename;
							try {
								// A name such as "../a.xml" resolves outside localDir, so it is
								// logged and skipped rather than written.
								if (!isInsideDir(f, new File(localPath))) {
									logger.error("SFTP下载文件失败，文件名无效：" + filename);
									continue;
								}
								logger.info("downloadSftpFile:  get--" + localPath);
								sftp.get(filename, localPath);
								listLocalFile.add(localPath);
							} catch (Exception e) {
								// A failed get is logged and the loop continues, so the returned
								// list holds only the local paths that were fetched.
								logger.error("SFTP下载文件失败", e);
							}
						}

					}

				}
				// 目录切换
				sftp.cd("/");
			}
			return listLocalFile;
		} catch (Exception e) {
			logger.error("SFTP下载文件出现异常", e);
			throw e;
		}
	}

	public void uploadSftpFile(List<String> listFile, String uploadDir)
			throws Exception {

		FileInputStream fis = null;

		try {

			synchronized (lock) {
				try {
					logger.info("uploadSftpFile:  cd--" + uploadDir);
					// Any cd failure is taken to mean the directory is missing. buildDir then
					// creates each missing level and leaves the channel inside uploadDir, so put
					// below writes there.
					sftp.cd(uploadDir);
				} catch (Exception e) {
					// 目录不存在
					logger.info("uploadSftpFile:  buildDir--" + uploadDir);
					this.buildDir(uploadDir);
				}

				for (String filePath : listFile) {
					logger.info("uploadSftpFile:  srcFile--" + filePath);
					File srcFile = new File(filePath);
					// A missing local file aborts the rest of the batch, and files already put in
					// this call stay on the server.
					if (!srcFile.exists()) {
						logger.error("文件上传失败！在本地服务器上不存在文件：" + filePath);
						throw new Exception("文件上传失败！在本地服务器上不存在文件："
								+ filePath);
					}

					// 打开源文件
					logger.info("uploadSftpFile:  open--" + filePath);
					fis = new FileInputStream(srcFile);

					sftp.put(fis, srcFile.getName());
					fis.close();
					// fis is reset after each close so the finally block closes only a stream left
					// open by a failed put.
					fis = null;
				}
				// 目录切换
				sftp.cd("/");
			}
		} catch (Exception e) {

			logger.error("上传文件失败", e);

			throw e;

		} finally {
			if (null != fis) {
				fis.close();
			}
		}
	}

	/**
	 * Canonical paths resolve ".", ".." and symbolic links, and the added separator keeps a
	 * sibling such as /data/in2 from matching base /data/in. Example: dir /data/in with file
	 * /data/in/../x.xml gives /data/x.xml, which does not start with "/data/in/", so the result is
	 * false.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Tries cd first. If that fails, it recurses on the parent, then creates the last segment and
	 * enters it, so each mkdir runs inside the parent. Example: "a\b\c" becomes "a/b/c", then a, b
	 * and c are each created and entered when missing.
	 */
	private void buildDir(String filepath) throws SftpException {
		boolean bparent = false;
		try {
			filepath = filepath.replaceAll("\\\\", "/");

			sftp.cd(filepath);
			bparent = true;
		} catch (SftpException e1) {
			bparent = false;
		}

		try {
			if (bparent) {
				return;
			}

			File file = new File(filepath);
			// For an absolute path the recursion stops at "/", where cd succeeds.
			String ppath = file.getParent();
			// 递归创建父目录
			if (ppath != null) {
				buildDir(ppath);
			}

			sftp.mkdir(file.getName());
			sftp.cd(file.getName());

			return;
		} catch (SftpException e) {

			logger.error("创建目录失败:" + filepath, e);
			throw e;
		}
	}

	// 列出当前目录的文件
	public Vector<?> listFile() {
		try {
			// Returns null on any failure, so callers must check for it.
			return sftp.ls(sftp.pwd());
		} catch (Exception e) {
			logger.error("listFile()", e);
			return null;
		}
	}

	// 列出目标目录的文件
	public Vector<?> listFile(String filePath) {
		try {
			return sftp.ls(filePath);
		} catch (SftpException e) {
			logger.error("listFile(String) - filePath=" + filePath, e);
			return null;
		}
	}

	/**
	 * 完成功能描述：得到SFTP指定的文件
	 * 
	 * @param fileSftpDir
	 *            :SFTP指定的路径
	 * @return MAP中对应的文件放入一个 MAP中
	 * @throws SftpException
	 */
	public Map<String, String> getSftpFile(String fileSftpDir)
			throws SftpException {

		// 发现的文件列表
		Map<String, String> fileMap = new LinkedHashMap<String, String>();
		try {
			synchronized (lock) {
				// 该sftp目录对应的所有文件

				Vector<?> ls = sftp.ls(fileSftpDir);

				for (int i = 0; i < ls.size(); i++) {
					ChannelSftp.LsEntry lsEntry = (ChannelSftp.LsEntry) ls
							.get(i);

					String filename = lsEntry.getFilename();

					// Keeps directory entries, including "." and "..", plus Token.lock, and uses
					// the filename as both key and value. Other files are left out.
					if (lsEntry.getAttrs().isDir() || filename.equals(tokenFileName)) {// 判断文件夹或Token.lock文件
						fileMap.put(filename, filename);
					}
				}
			}
		} catch (SftpException e) {
			logger.error("取SFTP上目录下所有文件发生异常：", e);
			throw e;
		}
		return fileMap;
	}

	/**
	 * 功能描述： 特定的 文档类型 的SFTP的文件
	 * 
	 * @param fileSftpDir
	 * @param fileType
	 *            F 表示文件, D 表示目录, 其他表示全部
	 * @return
	 * @throws SftpException
	 */
	public List<String> getSftpFilesByFileType(String fileSftpDir,
			String fileType) throws SftpException {

		// 发现的文件列表
		List<String> listFile = new ArrayList<String>();
		try {
			synchronized (lock) {
				// 该sftp目录对应的所有文件

				Vector<?> ls = sftp.ls(fileSftpDir);

				for (int i = 0; i < ls.size(); i++) {
					ChannelSftp.LsEntry lsEntry = (ChannelSftp.LsEntry) ls
							.get(i);

					String filename = lsEntry.getFilename();

					// Only the exact strings "F" and "D" filter the listing. Null, blank, or
					// another value such as "f" returns every entry, including "." and "..".
					if (StringUtils.isNotBlank(fileType)
							&& "F".equals(fileType)) {
						if (!lsEntry.getAttrs().isDir()) {
							listFile.add(filename);
						}
					} else if (StringUtils.isNotBlank(fileType)
							&& "D".equals(fileType)) {
						if (lsEntry.getAttrs().isDir()) {
							listFile.add(filename);
						}
					} else {
						listFile.add(filename);
					}

				}
			}
		} catch (SftpException e) {
			logger.error("取SFTP上目录下所有文件发生异常：", e);
			throw e;
		}
		return listFile;
	}

	/**
	 * Connects, deletes /Send/Token.lock and disconnects in finally. If connect fails, sftp is
	 * null, so the delete throws and the error is logged.
	 */
	public static void main(String[] args) {

		SftpMtsTools sftpMts = null;

		try {
			sftpMts = new SftpMtsTools("127.0.0.1", 22, "user", "<password>");

			boolean b = sftpMts.connect();
			if (b) {
				System.out.println("连接成功");
			}

			List<String> listFile = new LinkedList<String>();
			listFile.add("/Send/Token.lock");
			sftpMts.deleteSftpFile(listFile);

		} catch (Exception e) {
			logger.error("", e);
		} finally {
			if (null != sftpMts) {
				sftpMts.disconnect();
			}
		}
	}

	/**
	 * 完成功能描述：sftp 文件及目录的获取
	 * 
	 * @param directory
	 * @return 目录及文件 D 表示 Directory F表示file
	 * @throws Exception
	 */
	public Map<String, String> getSftpFilesWhisFileType(String directory)
			throws Exception {

		Map<String, String> mapFile = new LinkedHashMap<String, String>();

		try {
			synchronized (lock) {
				Vector<?> ls = sftp.ls(directory);

				// map arr is iterated
				for (int i = 0; i < ls.size(); i++) {
					ChannelSftp.LsEntry lsEntry = (ChannelSftp.LsEntry) ls
							.get(i);

					String filename = lsEntry.getFilename();

					// The LinkedHashMap keeps the server's listing order, mapping each entry name
					// to "D" or "F".
					if (lsEntry.getAttrs().isDir()) {
						mapFile.put(filename, "D");
					} else {
						mapFile.put(filename, "F");
					}

				}
			}

		} catch (Exception e) {
			logger.error("取ftp上目录下所有文件发生异常：", e);
			// The new Exception carries the cause's toString in its message but not the cause
			// itself, so the original stack trace is lost.
			throw new Exception("取ftp上目录下所有文件发生异常：" + e);
		}

		return mapFile;
	}

}
