/*
 * Wraps one SFTP login to a single host, made with the JSch library, behind file operations:
 * listing, deleting, uploading, downloading, renaming, creating directories and checking whether
 * files exist. Each public operation packages its work as an SftpJob and passes it to runJob,
 * which is synchronized on the instance and hands it to the shared static SftpJobRunner. The
 * runner gets a channel from login, which reuses the sshSession and sftp fields while they are
 * connected and otherwise builds new ones. It runs the job, retrying while it returns null and the
 * channel stays connected, and then tears the channel and session down in its finally block, so
 * the next job logs in again. Authentication uses the password when one is set and the private key
 * otherwise.
 */
package jes.tools;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import jes.pub.runtime.JesMetaDataDefineException;
import jes.utils.FileUtil;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SftpTools implements IFtpTools {

	/**
	 * Shared by every instance; the static block below also routes JSch's own log output here at
	 * debug level.
	 */
	private static Logger logger = Logger.getLogger(SftpTools.class);
	private String host;
	private int port;
	private String username;
	private String password;
	private ChannelSftp sftp = null;
	private Session sshSession = null;
	
	/**
	 * getSftpFile keeps an entry with this exact name even when the entry is a directory.
	 */
	private static final String tokenFileName = "Token.lock";

	/**
	 * Total number of attempts per job, not extra retries: with the value 1 the runner makes one
	 * attempt, because times + 1 < 1 is false after the first failure.
	 */
	private int retryTimes = 1;

	/**
	 * Read by login only when password is null, which the key-based constructor guarantees.
	 */
	private String privateKeyPath = null;
	private String privateKeyPassword = null;

	static {
		// JSch.setLogger is global to the JVM, and isEnabled returns true for every level, so all
		// JSch messages reach the debug log.
		JSch.setLogger(new com.jcraft.jsch.Logger() {

			public boolean isEnabled(int level) {
				return true;
			}

			public void log(int level, String message) {
				logger.debug("JSch log:" + message);
			}

		});

		// Registers the Bouncy Castle JCE provider; a failure is only logged and the class still
		// loads.
		try {
			Security.addProvider(new BouncyCastleProvider());
		} catch (Exception e) {
			logger.warn("初始化 Security.addProvider(new BouncyCastleProvider())异常.",
					e);
		}
	}

	/**
	 * One unit of work against an open channel; returning null, or throwing, counts as failure and
	 * lets the runner decide whether to retry.
	 */
	public interface SftpJob<T> {
		public T run(ChannelSftp sftp);
	}

	/**
	 * The runner holds no fields, so one static instance serves every SftpTools object; all
	 * per-connection state stays on the SftpTools passed in.
	 */
	private static final SftpJobRunner sftpJobRunner;
	static {
		sftpJobRunner = new SftpJobRunner();
	}

	private static class SftpJobRunner {
		public final <T> T run(SftpTools sftpTools, SftpJob<T> sftpJob) {

			// login(false) leaves the connection open for the job; the finally block below closes
			// it.
			ChannelSftp channel = sftpTools.login(false);
			T result = null;
			// Read once per run, so each job gets at most this many attempts.
			int retryTimes = sftpTools.retryTimes;
			Session session = null;
			try {
				int times = 0;
				for (times = 0; times < retryTimes; times++) {
					logger.info("开始sftp操作...");
					T obj = null;
					try {
						// Any exception from the job is logged and treated like a null result.
						obj = sftpJob.run(channel);
					} catch (Exception e) {
						logger.error("sftp操作错误" + this, e);
					}

					logger.info("上次sftp操作"
							+ (obj != null ? "成功" : "失败"));
					if (obj == null) {
						boolean channelConnected = channel.isConnected();
						// A retry needs both a live channel and attempts left; with retryTimes 3,
						// failures at times 0 and 1 sleep and retry, and a failure at times 2
						// breaks because 3 < 3 is false.
						if (channelConnected && times + 1 < retryTimes) {
							logger.info("sftp连接保持,1秒后,第(" + (times + 1)
									+ ")次重试上次操作...");
							Thread.sleep(1000);
							logger.info("sftp连接保持,第(" + (times + 1) + ")次重试上次操作...");
						} else {
							logger.info("sftp连接断开,不能进行重试操作.");
							break;
						}
					} else {
						// The first non-null result ends the loop and is returned.
						result = obj;
						break;
					}
				}

			} catch (Exception e) {
				logger.error("sftp处理过程失败", e);
			} finally {
				// The session is fetched before the channel exits so it can still be disconnected;
				// each teardown step has its own try so one failure does not skip the rest.
				try {
					logger.info("开始获取准备注销的Session...");
					session = channel.getSession();
				} catch (Exception e) {
					logger.error("sftp处理过程失败", e);
				}
				try {
					logger.info("开始断开sftp channel...");
					channel.exit(); // 断开sftp通道
				} catch (Exception e) {
					logger.error("sftp处理过程失败", e);
				}
				try {
					logger.info("开始注销sftp Session登录...");
					// Once the session is disconnected, the next login sees isConnected false and
					// builds a new JSch session.
					session.disconnect();
				} catch (Exception e) {
					logger.error("sftp处理过程失败", e);
				}
				try {
					logger.info("开始断开sftp连接...");
					channel.disconnect();
				} catch (Exception e1) {
					logger.error("sftp处理过程失败", e1);
				}
				logger.info("sftp操作处理完成." + this);
			}
			return result;
		}
	}

	/**
	 * Jobs return this null to request a retry; callers of Boolean methods then receive null when
	 * every attempt fails.
	 */
	protected static final Boolean RETRY_FLAG = null;

	/**
	 * Holding the instance lock keeps one job per instance at a time; Java monitors are reentrant,
	 * so a job may call runJob again on the same instance, as downloadDir does.
	 */
	public synchronized <T> T runJob(SftpJob<T> sftpJob) {
		return sftpJobRunner.run(this, sftpJob);
	}

	/**
	 * Returns a connected channel, or null when any step in the try block throws. With onlyTest
	 * the finally block disconnects both objects, even after return sftp has been chosen.
	 */
	private synchronized ChannelSftp login(boolean onlyTest) {

		logger.info("进行sftp连接测试....");
		// A new JSch object, and so a new session, is built only when there is no session or the
		// old one has dropped.
		if (sshSession == null || !sshSession.isConnected()) {
			JSch jsch = new JSch(); // 创建JSch对象
			// Host keys are read from ~/.ssh/known_hosts under the JVM's user.home, when that file
			// exists.
			File knownHosts = new File(System.getProperty("user.home"), ".ssh"
					+ File.separator + "known_hosts");
			if (knownHosts.isFile()) {
				try {
					jsch.setKnownHosts(knownHosts.getPath());
				} catch (JSchException e) {
					logger.warn("加载known_hosts失败....", e);
				}
			}
			// No password selects key authentication with the stored key path and passphrase.
			if (password == null) {
				try {

					jsch.addIdentity(privateKeyPath, privateKeyPassword);

				} catch (JSchException e) {
					logger.warn("创建失败 privateKey....", e);

				}
			}

			try {
				logger.info("创建sshSession对象....");
				sshSession = jsch.getSession(username, host, port);
				// Socket timeout in milliseconds: 10 seconds.
				sshSession.setTimeout(10000);
			} catch (Exception e) {
				logger.error("创建失败 0....", e);
			}
			logger.info("创建成功....");

		}

		try {

			if (!sshSession.isConnected()) {
				logger.info("sshSession链接测试.... ");
				if (password != null) {
					sshSession.setPassword(password); // 为Session对象设置password
				}
				// With "yes", JSch refuses any host whose key is missing from the known hosts
				// loaded above, so the host must already be listed there.
				Properties sshConfig = new Properties(); // 设置第一次登陆的时候提示，可选值：(ask | yes | no)
				sshConfig.put("StrictHostKeyChecking", "yes");

				sshSession.setConfig(sshConfig); // 设置SSH配置
				try {
					logger.info("sshSession正在链接.... ");
					// A failed connect is only logged; openChannel on the unconnected session then
					// throws, and the catch below makes login return null.
					sshSession.connect(); // 通过Session建立链接
					logger.info("sshSession链接成功.... ");
				} catch (JSchException ex) {
					logger.error("sshSession链接失败 1 .... ");
				}

			}
			// An already open channel is reused; otherwise a new sftp channel is opened on the
			// session.
			if (sftp == null || !sftp.isConnected()) {
				logger.info("sftp正在链接....");
				sftp = (ChannelSftp) sshSession.openChannel("sftp"); // 打开SFTP通道
				sftp.connect(); // 建立SFTP通道的连接
			}
			logger.info("连接sftp已链接....");
			return sftp;
		} catch (Exception e) {
			logger.error("连接sftp失败...." + this, e);
		} finally {
			try {
				if (onlyTest) {
					sshSession.disconnect();
				}
			} catch (Exception ex) {

			}
			try {
				if (onlyTest) {
					sftp.disconnect();
				}
			} catch (Exception ex) {

			}
		}
		return null;

	}

	/**
	 * Password login; the key fields stay null.
	 */
	public SftpTools(String host, int port, String username, String password) {

		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		logger.info(this);

	}

	/**
	 * Key login; setting password to null is what makes login call addIdentity.
	 */
	public SftpTools(String host, int port, String username, String privateKeyPath,
			String privateKeyPassword) {

		this.host = host;
		this.port = port;
		this.username = username;
		this.password = null;
		this.privateKeyPath = privateKeyPath;
		this.privateKeyPassword = privateKeyPassword;
		logger.info(this);
	}

	@Override
	public String toString() {
		return "SftpTools [host=" + host + ", port=" + port + ", username="
				+ username + ", password=" + (password != null ? "******" : null)
				+ ", privateKeyPath=" + privateKeyPath + ", privateKeyPassword="
				+ (privateKeyPassword != null ? "******" : null) + "]";
	}

	/**
	 * Removes each listed directory after deleting the plain files directly inside it, and returns
	 * the paths whose rmdir succeeded, with backslashes turned into slashes.
	 */
	public List<String> deleteSftpDir(final List<String> listFile) {
		return runJob(new SftpJob<List<String>>() {

			@Override
			public List<String> run(ChannelSftp sftp) {
				List<String> r = new LinkedList<String>();
				for (String f : listFile) {
					logger.info("开始删除[" + f + "]...");
					String path = (f.indexOf("\\") != -1) ? f.replace("\\", "/")
							: f;
					try {
						@SuppressWarnings("unchecked")
						Vector<ChannelSftp.LsEntry> fs = sftp.ls(path);
						// An empty listing means there are no files to delete first.
						if (fs == null || fs.size() == 0) {
							sftp.rmdir(path);
							r.add(path);
						} else {
							boolean canRemove = true;
							for (int i = 0; i < fs.size(); i++) {
								ChannelSftp.LsEntry ls = fs.get(i);
								if (!ls.getAttrs().isDir()) {
									String filePath = path + "/"
											+ ls.getFilename();
									sftp.rm(filePath);
								} else if (!".".equals(ls.getFilename()) && !"..".equals(ls.getFilename())) {
									canRemove = false;
								}
							}

							// Example: a directory holding file x and subdirectory b loses x, is
							// kept, and is left out of the result.
							if (canRemove) {
								sftp.rmdir(path);
								r.add(path);
							}

						}
					} catch (SftpException e) {
						// A failure on one path is logged and the loop moves on to the next path.
						logger.warn("删除[" + f + "]失败.", e);
					}

				}

				return r;
			}

		});

	}

	/**
	 * Deletes each path as a file; the result holds the caller's original strings for the
	 * deletions that succeeded.
	 */
	public List<String> deleteSftpFile(final List<String> listFile) {
		return runJob(new SftpJob<List<String>>() {

			@Override
			public List<String> run(ChannelSftp sftp) {
				List<String> r = new LinkedList<String>();
				for (String f : listFile) {
					logger.info("开始删除[" + f + "]...");
					String path = (f.indexOf("\\") != -1) ? f.replace("\\", "/")
							: f;
					try {
						sftp.rm(path);
						r.add(f);
						logger.info("删除[" + f + "]成功.");
					} catch (SftpException e) {
						logger.info("删除[" + f + "]失败." + e);
					}

				}

				return r;
			}

		});

	}

	/**
	 * Uses ls on the path to tell files from directories: a file lists as exactly one
	 * non-directory entry, and any other listing is logged as a directory and skipped. Returns the
	 * original strings that were deleted.
	 */
	@Override
	public List<String> deleteFtpFile(final List<String> files) {
		return runJob(new SftpJob<List<String>>() {

			@Override
			public List<String> run(ChannelSftp sftp) {
				List<String> r = new LinkedList<String>();
				Vector<?> fs = null;
				for (String f : files) {
					logger.info("开始删除[" + f + "]...");
					String path = (f.indexOf("\\") != -1) ? f.replace("\\", "/")
							: f;
					try {
						// A path that cannot be listed does not exist for this purpose and is
						// skipped.
						fs = sftp.ls(path);
					} catch (SftpException e1) {
						logger.info("找不到" + f + "文件，无法删除");
						continue;
					}

					if (fs.size() == 1) {
						ChannelSftp.LsEntry ls = (ChannelSftp.LsEntry) fs
								.get(0);

						if (!ls.getAttrs().isDir()) {
							try {
								sftp.rm(path);
								r.add(f);
								logger.info("删除[" + f + "]成功.");
							} catch (SftpException e) {
								logger.info("删除[" + f + "]失败.");
							}

						} else {

							logger.info(f + "是目录，而非文件.");

						}

					} else {
						logger.info(f + "是目录，而非文件.");

					}
				}
				return r;
			}
		});
	}

	/**
	 * Copies every entry of the remote directory into localDir and returns the local paths
	 * written. An entry whose get throws, such as "." or "..", is logged and left out.
	 */
	public List<String> downloadSftpFile(final String directory,
			final String localDir) {
		return runJob(new SftpJob<List<String>>() {

			@Override
			public List<String> run(ChannelSftp sftp) {
				List<String> listLocalFile = new ArrayList<String>();
				try {
					// If cd fails the job ends without listing any other directory.
					sftp.cd(directory);
				} catch (SftpException e) {
					logger.warn("不能进入sftp目录[" + directory + "]....", e);
					return null;
				}

				try {
					@SuppressWarnings("unchecked")
					Vector<ChannelSftp.LsEntry> l = sftp.ls(sftp.pwd());
					for (int i = 0; i < l.size(); i++) {
						ChannelSftp.LsEntry lsEntry = l.get(i);
						String filename = lsEntry.getFilename();
						// The local directory is created the first time an entry is handled, so an
						// empty listing never creates it.
						File f = new File(localDir);
						if (!f.exists()) {
							logger.error("本地文件夹不存在，正在创建....");
							f.mkdirs();
							logger.error("创建完成....");
						}
						String localPath = localDir + File.separator + filename;
						try {
							logger.error("开始从SFTP下载文件");
							// The plain file name works here because the cd above made the
							// directory the channel's current one.
							sftp.get(filename, localPath);
							listLocalFile.add(localPath);
						} catch (Exception e) {
							logger.error("SFTP下载文件失败", e);
						}

					}

					// Moves the channel back to the root before returning the list.
					sftp.cd("/");
					return listLocalFile;
				} catch (Exception e) {
					logger.error("SFTP下载文件出现异常", e);
				}
				return null;
			}
		});
	}

	/**
	 * Returns the raw JSch listing; on failure the job returns null, so the runner treats it as
	 * failed.
	 */
	public Vector<?> listFile(final String filePath) {
		return runJob(new SftpJob<Vector<?>>() {

			@Override
			public Vector<?> run(ChannelSftp sftp) {
				try {
					return sftp.ls(filePath);
				} catch (SftpException e) {
					logger.error("listFile(String) - filePath=" + filePath, e);
				}
				return null;
			}

		});

	}

	/**
	 * Maps each non-directory name, and the token file name, to itself; LinkedHashMap keeps the
	 * listing order. Returns null when the directory cannot be entered or listed.
	 */
	public Map<String, String> getSftpFile(final String fileSftpDir) {
		return runJob(new SftpJob<Map<String, String>>() {

			@Override
			public Map<String, String> run(ChannelSftp sftp) {
				Map<String, String> fileMap = new LinkedHashMap<String, String>();

				String fpath = fileSftpDir;
				if (fileSftpDir.indexOf("\\") != -1) {
					fpath = fileSftpDir.replace("\\", "/");
				}
				try {
					logger.error("进入目录" + fileSftpDir);
					sftp.cd(fpath);
				} catch (Exception e) {
					logger.error("无法打开该目录" + fileSftpDir);
					return null;
				}
				try {
					@SuppressWarnings("unchecked")
					Vector<ChannelSftp.LsEntry> ls = sftp.ls(sftp.pwd());
					for (int i = 0; i < ls.size(); i++) {
						ChannelSftp.LsEntry lsEntry = ls.get(i);
						String fileName = lsEntry.getFilename();
						if (!lsEntry.getAttrs().isDir()
								|| fileName.equals(tokenFileName)) {
							fileMap.put(fileName, fileName);
						}
					}
					return fileMap;
				} catch (SftpException e) {
					logger.error("取SFTP上目录下所有文件发生异常：", e);
				}

				return null;
			}

		});

	}

	/**
	 * Uploads local files into one remote directory, creating it with a single mkdir when it
	 * cannot be listed. Returns the paths that were missing locally, could not be opened, or
	 * already existed remotely; existing ones are still uploaded. Returns null when any put
	 * throws.
	 */
	@Override
	public List<String> uploadFtpFile(final List<String> listLocalFiles,
			final String ftpDir) {
		return runJob(new SftpJob<List<String>>() {

			@SuppressWarnings("unchecked")
			@Override
			public List<String> run(ChannelSftp sftp) {

				String fpath = ftpDir;

				if (ftpDir.startsWith("\\")) {
					fpath = ftpDir.substring(1);
				}
				if (ftpDir.indexOf("\\") != -1) {
					fpath = fpath.replace("\\", "/");
				}

				@SuppressWarnings("rawtypes")
				List<String> l = new LinkedList();
				Vector<?> fs = null;
				logger.info("准备上传文件[" + listLocalFiles + "]...");
				logger.info("检查ftp目录[" + ftpDir + "]...");
				try {

					// Listed once, before the loop; the same listing is used to detect existing
					// names for every file.
					fs = sftp.ls(fpath);

					logger.info("进入ftp目录[" + ftpDir + "]成功");
				} catch (Exception e) {

					logger.info("进入ftp目录[" + ftpDir + "]失败，尝试创建该目录...", e);
					try {
						sftp.mkdir(fpath);

						logger.info("创建ftp目录[" + ftpDir + "]成功");
					} catch (Exception e1) {
						logger.info("创建、进入ftp目录[" + ftpDir + "]失败，无法完成文件上传。",
								e);
						// When the directory can be neither listed nor created, every input path
						// is reported as not uploaded.
						l.addAll(listLocalFiles);
						return l;
					}
				}

				InputStream fis = null;
				for (String f : listLocalFiles) {
					File localFile = new File(f);

					if (!localFile.exists()) {
						logger
								.warn("文件上传失败！在本地服务器上不存在文件：" + localFile);
						l.add(f);
						continue;
					}
					try {
						fis = new FileInputStream(localFile);
					} catch (Exception e) {
						logger.warn("文件上传失败！在本地服务器上不能打开文件：" + localFile);
						l.add(f);
						continue;
					}

					// A leading "/" is always added, so the target is taken from the root even
					// when ftpDir was relative.
					String ftpFileName = "/" + fpath + "/" + localFile.getName();

					logger.info("开始检查在sftp上，文件 [" + ftpFileName + "]是否存在.");
					;
					// the listing is missing when the directory was just created
					if (fs != null && !fs.isEmpty() && fs.size() > 0) {
						for (int i = 0; i < fs.size(); i++) {
							ChannelSftp.LsEntry ls = (ChannelSftp.LsEntry) fs
									.get(i);

							// A match only records the path; the put below still runs for that
							// file.
							if (localFile.getName().equals(ls.getFilename())) {
								logger.info("文件 [" + ftpFileName + "]已经存在.");
								l.add(f);
							}

						}
					}

					try {
						logger.info("开始上传文件 [" + ftpFileName + "].");
						// Streams the local file to the remote name; the finally block closes the
						// stream before the next file is opened.
						sftp.put(fis, ftpFileName);
						logger.info("上传文件 [" + ftpFileName + "]完成.");
						continue;
					} catch (Exception e) {
						// The first failed put abandons the remaining files, and null makes the
						// runner count the job as failed.
						return null;
					} finally {
						try {
							fis.close();
						} catch (Exception e) {
						}
					}
				}

				return l;
			}
		});
	}

	/**
	 * @param dir
	 * @return 文件列表
	 */
	@Override
	public List<String> getFileList(final String dir) {

		// Changes into the directory and returns the names listed there, "." and ".." included;
		// when the cd fails it lists the path directly, so a file path yields its own entry. Every
		// branch returns a list, never null, so the runner never retries this job.
		return runJob(new SftpJob<List<String>>() {

			@SuppressWarnings("unchecked")
			@Override
			public List<String> run(ChannelSftp sftp) {
				List<String> l = new LinkedList<String>();
				Vector<ChannelSftp.LsEntry> fs = null;
				String path = dir;
				if (dir.indexOf("\\") != -1) {
					path = dir.replace("\\", "/");
				}
				logger.info("准备获取[" + dir + "]的文件列表...");
				try {

					sftp.cd(path);
					logger.info("成功进入目录[" + dir + "]...");
					fs = sftp.ls(sftp.pwd());
					if (fs != null && fs.size() > 0) {
						logger.info("已获取文件列表..." + this);
						for (int i = 0; i < fs.size(); i++) {
							ChannelSftp.LsEntry lsEntry = fs.get(i);
							l.add(lsEntry.getFilename());
						}

						return l;
					} else {
						logger.warn("文件列表为空 dir:" + dir + ",FtpFiles:" + fs
								+ "..." + this);
					}

					return l;
				} catch (Exception e) {
					logger.warn("不能进入目录[" + dir + "]，尝试直接获取文件列表..." + this);
					try {
						fs = sftp.ls(path);
						if (fs != null) {
							for (int i = 0; i < fs.size(); i++) {
								l.add(fs.get(i).getFilename());
							}
						}

						return l;
					} catch (SftpException e1) {
						logger.error("目录[" + dir + "]不存在，或没有权限..." + this, e);
					}

					return l;
				}
			}

		});

	}


	/**
	 * Lists the part of fileName before its last "/" and looks for the part after it; for
	 * "/data/in/a.txt" it lists "/data/in" and compares "a.txt". fileName must contain a "/".
	 * Returns null, the retry flag, when the listing fails or is empty.
	 */
	@Override
	public Boolean isExist(final String fileName) {
		return runJob(new SftpJob<Boolean>() {

			@Override
			public Boolean run(ChannelSftp sftp) {
				logger.info("开始检测[" + fileName + "]是否存在...");
				try {
					@SuppressWarnings("unchecked")
					Vector<ChannelSftp.LsEntry> fs = sftp.ls(fileName.substring(0,fileName.lastIndexOf("/")));
					if (!fs.isEmpty() && fs.size() > 0) {
						for (int i = 0; i < fs.size(); i++) {

							ChannelSftp.LsEntry lsEntry = fs.get(i);

							if (fileName.substring(fileName.lastIndexOf("/") + 1)
									.equals(lsEntry.getFilename())) {

								logger.info("文件[" + fileName + "]存在.");

								return Boolean.TRUE;
							}

						}

						logger.info("文件[" + fileName + "]不存在.");
						return Boolean.FALSE;
					}
				} catch (SftpException e) {
					logger.error("不能正确检测[" + fileName + "]是否存在."
							+ this, e);
				}
				return SftpTools.RETRY_FLAG;

			}

		});

	}

	/**
	 * Lists the channel's current directory and renames only when from appears there as an entry
	 * name. Returns TRUE after a rename, and FALSE when from is not listed, the listing is empty,
	 * or the rename throws.
	 */
	@Override
	public Boolean rename(final String from, final String to) {
		return runJob(new SftpJob<Boolean>() {

			@Override
			public Boolean run(ChannelSftp sftp) {
				logger.info("开始检测[" + from + "]是否存在...");
				not: {
					Vector<?> fs = null;
					try {
						fs = sftp.ls(sftp.pwd());
					} catch (SftpException e1) {
						logger.warn("", e1);
					}
					do {
						if (!fs.isEmpty() && fs.size() > 0) {
							logger.info("开始改名 from:[" + from + "],to：[" + to + "]");
							Boolean exist = false;

							for (int i = 0; i < fs.size(); i++) {

								ChannelSftp.LsEntry ls = (ChannelSftp.LsEntry) fs
										.get(i);
								if (ls.getFilename().equals(from)) {
									exist = true;
									try {
										sftp.rename(from, to);
										logger.info("完成改名 from:[" + from
												+ "],to：[" + to + "]");
										return Boolean.TRUE;
									} catch (SftpException e) {
										logger.error("不能正确改名from:[" + from
												+ "],to：[" + to + "].");
										return Boolean.FALSE;
									}
								}
							}

							if (!exist) {
								logger.info("文件[" + from + "]不存在.");
								return Boolean.FALSE;
							}

							break not;
						}
					} while (false);
					logger.info("文件[" + from + "]不存在.");

					return Boolean.FALSE;
				}

				return SftpTools.RETRY_FLAG;
			}
		});

	}

	/**
	 * Creates every missing level of dir, checking each with stat first. For "/a/b/c" it checks
	 * "/a", "/a/b" and "/a/b/c"; for "a/b" it checks "a" and then "a/b".
	 */
	@Override
	public Boolean mkdir(final String dir) {
		return runJob(new SftpJob<Boolean>() {

			@Override
			public Boolean run(ChannelSftp sftp) {
				int start = 0;
				logger.info("开始检测[" + dir + "]是否存在...");
				String path = "";

				path = dir;

				if (path.indexOf("\\") != -1) {
					path = path.replace("\\", "/");
				}

				// An existing directory returns TRUE before any mkdir is tried.
				if (testDir(sftp, path)) {
					logger.info("目录[" + dir + "]已存在.");
					return Boolean.TRUE;
				}
				logger.info("准备创建[" + dir + "]目录.");
				String[] paths = path.split("/");
				// an absolute path yields an empty first element
				if (path.startsWith("/")) {
					start = 1;
				}

				String curPath = null;
				for (int i = start; i < paths.length; i++) {

					// For absolute paths the first segment is at index 1 and gets its leading "/"
					// back; for relative ones it is index 0. Each later level appends "/" plus the
					// next segment.
					if (i == 1 && start == 1)
						curPath = "/" + paths[1];
					else if (i == 0)
						curPath = paths[0];
					else
						curPath += "/" + paths[i];

					// Only missing levels are created; the first mkdir that fails ends the job
					// with FALSE.
					boolean dirExists = testDir(sftp, curPath);
					if (!dirExists) {
						try {

							sftp.mkdir(curPath);
						} catch (Exception e1) {
							logger.error("不能正确创建[" + dir + "]目录.", e1);
							return Boolean.FALSE;
						}
					}

				}
				logger.info("完成创建[" + dir + "]目录.");
				return Boolean.TRUE;
			}

			// A directory is taken to exist when stat reports it as one; the channel stays in its
			// current directory.
			private boolean testDir(ChannelSftp sftp, String path) {
				try {
					return sftp.stat(path).isDir();
				} catch (Exception e2) {
					return false;
				}
			}
		});
	}

	/**
	 * Downloads one remote file to localFileName after making sure the local parent directory
	 * exists and the remote name appears in its listing. Returns FALSE for a missing local
	 * directory or remote file, TRUE after a full get, and null when the get throws, so the runner
	 * retries while attempts remain.
	 */
	@Override
	public Boolean downloadFile(final String ftpFileName,
			final String localFileName) {
		return runJob(new SftpJob<Boolean>() {

			@Override
			public Boolean run(ChannelSftp sftp) {
				Boolean getDir = testMkDir(localFileName);
				if (getDir) {
					OutputStream fos = null;
					String fpath = ftpFileName;
					if (ftpFileName.indexOf("\\") != -1) {
						fpath = ftpFileName.replace("\\", "/");
					}
					InputStream fis = null;
					try {
						Vector<ChannelSftp.LsEntry> fs = sftp.ls(fpath);
						// The name check runs only when the listing has entries.
						if (!fs.isEmpty() && fs.size() > 0) {
							boolean exist = false;

							for (int i = 0; i < fs.size(); i++) {
								ChannelSftp.LsEntry lsEntry = fs.get(i);
								// Compares each entry with the last segment of the remote path.
								if (lsEntry.getFilename().equals(
										fpath
												.substring(fpath
														.lastIndexOf("/") + 1)))
									exist = true;
							}
							if (!exist) {
								logger.warn("不能找到sftp文件进行读取--fileName--["
										+ ftpFileName + "]." + this);
								try {
									fos.close();
								} catch (Exception e) {
								}
								return Boolean.FALSE;
							}
						}
					} catch (Exception e) {
						logger.warn("不能正常打开sftp文件进行读取--fileName--[" + ftpFileName
								+ "]." + this, e);
						try {
							fos.close();
						} catch (Exception e1) {
						}
						return Boolean.FALSE;
					}
					try {
						// The local file is opened only after the remote checks, so a missing
						// remote file never creates or truncates it.
						fos = new FileOutputStream(localFileName);
					} catch (Exception e) {
						logger
								.warn("不能正常打开本地文件进行写入--fileName--[" + localFileName
										+ "]." + this, e);
						return Boolean.FALSE;
					}
					try {

						logger.info("开始下载文件--ftpFileName:[" + ftpFileName
								+ "],localFileName:[" + localFileName + "]...");
						// Writes the remote content into the open local stream.
						sftp.get(fpath, fos);
						logger.info("成功下载文件--ftpFileName:[" + ftpFileName
								+ "],localFileName:[" + localFileName + "]...");
						return Boolean.TRUE;
					} catch (Exception e) {
						logger.warn("下载文件是发生错误，可重试下载--ftpFileName:["
								+ ftpFileName + "],localFileName:["
								+ localFileName + "]." + this, e);
						return SftpTools.RETRY_FLAG;
					} finally {
						try {
							fos.close();
						} catch (Exception e) {
						}
						try {
							fis.close();
						} catch (Exception e) {
						}
					}
				}
				logger.info("");
				return Boolean.FALSE;
			}

		});

	}

	/**
	 * Ensures the parent directory of a local file path exists. The separator is "/" when the path
	 * contains one and "\" otherwise: "out/day/a.txt" gives "out/day", and "C:\data\a.txt" gives
	 * "C:\data". A path with no separator returns false.
	 */
	private Boolean testMkDir(String localFileName) {

		String separator;
		if (localFileName.indexOf('/') >= 0) {
			separator = "/";
		} else {
			separator = "\\";
		}

		if (localFileName.lastIndexOf(separator) != -1) {
			String localDir = localFileName.substring(0, localFileName
					.lastIndexOf(separator));
			File localFile = new File(localDir);
			if (!localFile.exists()) {
				logger.info("准备创建本地存储目录[" + localDir + "].");
				try {
					FileUtil.forceMkdir(localFile);

					return true;
				} catch (IOException e) {
					logger.info("无法创建本地目录[" + localDir + "]");
					return false;
				}
			} else {
				return true;
			}
		} else {
			logger.error("文件全名中分隔符混乱[" + localFileName + "]");
			return false;
		}

	}

	/**
	 * Downloads a remote directory tree into localDir and returns the names of entries that
	 * failed. Returns null when the remote directory cannot be listed, and throws
	 * JesMetaDataDefineException when localDir cannot be created or is not a directory.
	 */
	@Override
	public List<String> downloadDir(final String ftpDir, final String localDir) {
		return runJob(new SftpJob<List<String>>() {

			@SuppressWarnings("unchecked")
			@Override
			public List<String> run(ChannelSftp sftp) {
				String ftpPath = ftpDir;
				if (ftpPath.indexOf("\\") != -1) {
					ftpPath = ftpPath.replace("\\", "/");
				}
				String localPath = localDir;
				if (localPath.indexOf("\\") != -1) {
					localPath = localPath.replace("\\", "/");
				}
				File localFile = new File(localDir);
				// Creation errors are ignored here; the check below decides whether to go on.
				if (!localFile.exists()) {
					logger.info("准备下载本地存储目录[" + localDir + "].");
					try {
						FileUtil.forceMkdir(localFile);
					} catch (IOException e) {
					}
				}
				localFile = new File(localDir);
				if (!localFile.exists()) {
					logger.info("ftp下载使用的本地存储目录[" + localDir
							+ "]不存在，且不能正确创建.");
					throw new JesMetaDataDefineException("无法完成ftp下载,本地存储目录["
							+ localDir + "]不存在，且不能正确创建.");
				} else if (!localFile.isDirectory()) {

					logger.info("本地文件[" + localDir + "]不是目录.");
					throw new JesMetaDataDefineException("无法完成ftp下载,本地文件["
							+ localDir + "]不是目录.");
				}

				logger.info("准备下载ftp目录[" + ftpDir + "]. localDir：[" + localDir
						+ "]");
				Vector<ChannelSftp.LsEntry> fs = null;
				List<String> l = new LinkedList<String>();
				try {
					fs = sftp.ls(ftpPath);
					// An empty listing returns an empty list, meaning nothing failed.
					if (fs.isEmpty() || fs.size() == 0) {
						logger.warn("ftp目录[" + ftpDir + "]不包含文件."
								+ this);
						return l;
					}
				} catch (Exception e) {
					logger.error("不能正确读取ftp目录[" + ftpDir + "]."
							+ this, e);
					return null;
				}
				List<String[]> subDirs = new LinkedList<String[]>();
				for (int i = 0; i < fs.size(); i++) {
					Boolean r = null;
					ChannelSftp.LsEntry ls = fs.get(i);
					// Skips the current and parent entries that ls returns, which would otherwise
					// loop forever.
					if (".".equals(ls.getFilename()) || "..".equals(ls.getFilename()))
						continue;
					// A trailing "/" on ftpDir avoids a doubled slash: "in/" with entry "x" gives
					// "in/x", and "in" gives "in/x".
					String ftpFileName = (ftpDir.endsWith("/")) ? ftpPath
							+ ls.getFilename() : ftpPath + "/"
							+ ls.getFilename();
					String localFileName = (localDir.endsWith("/")) ? localDir
							+ ls.getFilename() : localDir + "/"
							+ ls.getFilename();
					// Subdirectories are downloaded after the files, through a nested runJob call
					// on this same instance, which closes the shared session when it ends; their
					// failed names are merged into this result.
					if (ls.getAttrs().isDir()) {
						subDirs.add(new String[] { ftpFileName, localFileName });
					} else {
						logger.info("开始下载文件--ftpFileName:[" + ftpFileName
								+ "],localFileName:[" + localFileName + "]...");
						r = downloadSingleFile(sftp, ftpFileName, localFileName);
						// Both FALSE and null count as failure and record the bare entry name.
						if (r == null || r.equals(Boolean.FALSE)) {
							logger.warn("下载文件失败--ftpFileName:["
									+ ftpFileName + "],localFileName:["
									+ localFileName + "].");
							l.add(ls.getFilename());
						} else {
							logger.info("成功下载文件--ftpFileName:["
									+ ftpFileName + "],localFileName:["
									+ localFileName + "].");
						}
					}

				}
				for (String[] d : subDirs) {
					List<String> sub = downloadDir(d[0], d[1]);
					// A subdirectory that could not be listed is recorded by its local directory
					// name.
					if (sub == null) {
						l.add(new File(d[1]).getName());
					} else {
						l.addAll(sub);
					}
				}

				return l;
			}

			// Runs inside the current job and does not go through runJob, so a failed file is
			// reported once and not retried.
			private Boolean downloadSingleFile(ChannelSftp sftp,
					String ftpFileName, String localFileName) {
				try {
					sftp.get(ftpFileName, localFileName);
					return Boolean.TRUE;

				} catch (Exception e) {
					logger.warn("下载文件时发生错误，--ftpFileName:[" + ftpFileName
							+ "],localFileName:[" + localFileName + "]."
							+ this, e);
					return SftpTools.RETRY_FLAG;
				}
			}
		});
	}

	/**
	 * Connects with password login and deletes one file, given with backslashes that deleteFtpFile
	 * turns into "/test/st/1".
	 */
	public static void main(String[] args) {
		SftpTools sftps = null;
		sftps = new SftpTools("10.6.9.156", 22, "<username>", "<password>");
		List<String> listFile = new LinkedList<String>();
		listFile.add("\\test\\st\\1");

		sftps.deleteFtpFile(listFile);
	}

}
