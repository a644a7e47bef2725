/*
 * Runs FTPS operations (listing, existence checks, rename, mkdir, delete, download, upload)
 * against one configured server through Apache Commons Net's FTPSClient. Each public operation
 * wraps its work in an FtpsJob and hands it to runJob, which delegates to the shared static
 * FtpsJobRunner. The runner gets a freshly connected and configured client from login, runs the
 * job up to retryTimes times, then always logs out and disconnects. A job returns null
 * (RETRY_FLAG) to ask for another attempt, false for a failure that should not be retried, and a
 * value for success; list-returning jobs return the entries that failed. Settings are fixed by
 * init at construction, and runJob and login synchronize on the instance.
 */
package jes.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.LinkedList;
import java.util.List;

import jes.pub.runtime.JesMetaDataDefineException;
import jes.utils.FileUtil;
import jes.utils.IOUtil;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;
import org.apache.log4j.Logger;

/**
 * Ftps辅助类, 辅助进行jes平台常用ftps操作
 */
public class FtpsTools implements IFtpTools {

	/**
	 * Used in most log lines; it leaves out protocol, sslPort and password.
	 */
	@Override
	public String toString() {
		return "FtpsTools [ip=" + ip + ", port=" + port + ", mode=" + mode
				+ ", retryTimes=" + retryTimes + ", controlEncoding="
				+ controlEncoding + ", user=" + user + "]";
	}

	/**
	 * Same fields as toString plus the password.
	 */
	public String allString() {
		return "FtpsTools [ip=" + ip + ", port=" + port + ", mode=" + mode
				+ ", retryTimes=" + retryTimes + ", controlEncoding="
				+ controlEncoding + ", user=" + user + ", password=" + password
				+ "]";
	}

	/**
	 * Only PASV_ON changes behaviour: login then calls enterLocalPassiveMode; PASV_OFF keeps the
	 * client's default data connection mode.
	 */
	public enum FtpSMode {
		PASV_OFF, PASV_ON

	}

	private String ip = null;
	/**
	 * Control port handed to connect in login.
	 */
	private int port = 21;
	/**
	 * Becomes the client's default port via setDefaultPort; init overwrites it, and 990 survives
	 * only through the constructor that passes this.sslPort.
	 */
	private int sslPort = 990;
	private FtpSMode mode = FtpSMode.PASV_OFF;
	/**
	 * Number of attempts per job, not extra retries; init only replaces it with values above 1, so
	 * 0 or negative values keep a single attempt.
	 */
	private int retryTimes = 1;
	/**
	 * Null keeps the client's default control encoding; otherwise it is applied before connecting.
	 */
	private String controlEncoding = null;

	private String user = null;
	private String password = null;
	/** 安全级别,分别为SSL和TLS */
	private String protocol = "SSL";

	/**
	 * Jobs return this null Boolean to make FtpsJobRunner try again while the connection is still
	 * up.
	 */
	private static final Boolean RETRY_FLAG = null;

	private static final Logger logger = Logger.getLogger(FtpTools.class);

	private static final FtpsJobRunner ftpsJobRunner;
	static {
		// Runs once when the class loads, before any client exists; it is a JVM-wide system
		// property, so it is not scoped to this class.
		System.setProperty("jdk.tls.useExtendedMasterSecret", "false");

		ftpsJobRunner = new FtpsJobRunner();
	}

	/**
	 * 
	 * 内部Ftps工作处理类
	 * 
	 */
	private static class FtpsJobRunner {
		/**
		 * Login failure returns null at once, with no retry. Example with retryTimes 3 and a job
		 * that keeps returning null on a live connection: attempt 1 fails, sleep 1s, attempt 2
		 * fails, sleep, attempt 3 fails, 3 >= 3 so the loop stops and null is returned. A job
		 * exception counts the same as a null result. A dropped connection ends the loop early.
		 */
		public final <T> T run(FtpsTools ftpsTools, FtpsJob<T> ftpsJob) {
			FTPSClient ftpsClient = ftpsTools.login(false);
			if (ftpsClient == null) {
				return null;
			}
			int retryTimes = ftpsTools.retryTimes;
			T t = null;
			try {
				for (int i = 0; i < retryTimes; i++) {
					logger.info("开始ftps操作...");
					t = null;
					try {
						t = ftpsJob.run(ftpsClient);
					} catch (Exception e) {
						logger.error("ftps操作错误" + this, e);
					}
					logger.info("上次ftps操作" + (t != null ? "成功" : "失败"));
					// Any non-null result, including false or an empty list, counts as success and
					// is never retried.
					if (t != null) {

						break;
					} else if (!ftpsClient.isConnected()
							|| (i + 1) >= retryTimes) {
						logger.info("ftps连接断开,不能进行重试操作.");
						break;
					} else {
						logger.info("ftps连接保持,1秒后,第(" + (i + 1) + ")次重试上次操作...");
						// An interrupt during this sleep escapes to the outer catch, so the method
						// returns null after the finally block.
						Thread.sleep(1000L);
						logger.info("ftps连接保持,第(" + (i + 1) + ")次重试上次操作...");
					}
				}
				// The finally block still runs, so the client is closed even after success; no
				// client outlives one run.
				return t;
			} catch (Exception e) {
				logger.error("ftps处理过程失败", e);
			} finally {
				try {
					logger.info("开始注销ftp登录...");
					ftpsClient.logout();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					logger.info("开始断开ftp连接...");
					ftpsClient.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				logger.info("ftps操作处理完成." + this);
			}
			// Reached only when the outer catch fired.
			return null;
		}

	}

	/**
	 * 初始化方法
	 * 
	 * @param ip
	 * @param port
	 * @param user
	 * @param password
	 * @param mode
	 * @param retryTimes
	 * @param controlEncoding
	 */
	private void init(String ip, int port, String user, String password,
			FtpSMode mode, int retryTimes, String controlEncoding,
			String ftpstype, int sslPort) {
		this.ip = ip;
		this.port = port;
		this.mode = mode;
		this.user = user;
		this.password = password;
		this.sslPort = sslPort;
		// Example: 0 or 1 leaves retryTimes at 1, 5 sets it to 5.
		if (retryTimes > 1) {
			this.retryTimes = retryTimes;
		}
		this.controlEncoding = controlEncoding;
		// Security level name passed to the JesFtpsClient constructor in login.
		this.protocol = ftpstype;
		if (logger.isInfoEnabled()) {
			logger.info(" ftps服务器, 协议:" + ftpstype + ",加密端口:" + sslPort
					+ ". init(String, int, String, String, FtpSMode, "
					+ "int, String, String, int) - ip=" + ip + ", port=" + port
					+ ", user=" + user + ", mode="
					+ mode + ", retryTimes=" + retryTimes
					+ ", controlEncoding=" + controlEncoding + ", ftpstype="
					+ ftpstype + ", sslPort=" + sslPort);
		}

	}

	/**
	 * 
	 * @param ip
	 * @param port
	 *            端口
	 * @param user
	 * @param password
	 * @param mode
	 *            PASS_MODE(PASV_OFF-普通模式/PASV_ON-被动模式)
	 * @param retryTimes
	 *            重试次数
	 * @param controlEncoding
	 *            字符编码(UTF-8,GBK)
	 */
	public FtpsTools(String ip, int port, String user, String password,
			FtpSMode mode, int retryTimes, String controlEncoding,
			String ftpstype, int sslPort) {
		// Full constructor; every other overload funnels into init with defaults.
		init(ip, port, user, password, mode, retryTimes, controlEncoding,
				ftpstype, sslPort);
	}

	public FtpsTools(String ip, int port, String user, String password,
			FtpSMode mode, int retryTimes, String ftpstype, int sslPort) {
		// No control encoding, so the client's default is kept.
		init(ip, port, user, password, mode, retryTimes, null, ftpstype,
				sslPort);
	}

	public FtpsTools(String ip, int port, String user, String password,
			FtpSMode mode, int retryTimes, String controlEncoding,
			String ftpstype) {
		// this.sslPort still holds its field initializer 990 here, so this overload uses 990.
		init(ip, port, user, password, mode, retryTimes, controlEncoding,
				ftpstype, this.sslPort);
	}

	public FtpsTools(String ip, int port, String user, String password,
			FtpSMode mode, String ftpstype, int sslPort) {
		// Single attempt, default control encoding.
		init(ip, port, user, password, mode, 1, null, ftpstype, sslPort);
	}

	public FtpsTools(String ip, int port, String user, String password,
			String ftpstype, int sslPort) {
		init(ip, port, user, password, FtpSMode.PASV_OFF, 1, null, ftpstype,
				sslPort);
	}

	public FtpsTools(String ip, int port, String user, String password,
			int sslPort) {
		// "SSL", PASV_OFF, one attempt and the default control encoding.
		init(ip, port, user, password, FtpSMode.PASV_OFF, 1, null, "SSL",
				sslPort);
	}

	/**
	 * ftps工作内容
	 * 
	 * 返回null表示操作失败, 连接保持时按重试次数重新执行; 返回非null值表示操作完成.
	 */

	public interface FtpsJob<T> {
		/**
		 * Receives an already logged-in client; an exception thrown here is logged by the runner
		 * and treated as a null result.
		 */
		public T run(FTPSClient ftpsClient);

	}

	/**
	 * Holding the instance lock serialises jobs. A job that calls another public operation
	 * (downloadDir recursing) re-enters on the same thread and gets its own separate login.
	 */
	public synchronized <T> T runJob(FtpsJob<T> ftpsJob) {
		return ftpsJobRunner.run(this, ftpsJob);
	}

	/**
	 * 登录ftps服务器
	 * 
	 * @param onlyTest
	 *            仅测试登录, 完成后注销并断开连接
	 * @return
	 */
	private synchronized FTPSClient login(boolean onlyTest) {
		// Configuration order matters: trust manager and encoding before connect, login and reply
		// check, then binary type, passive mode, PBSZ/PROT and session creation. Every failure
		// returns null. runJob always passes onlyTest false.
		logger.info("进行ftps连接测试....");
		FTPSClient ftpsClient = new JesFtpsClient(this.protocol, false);
		ftpsClient.setDefaultPort(this.sslPort);
		try {
			// Passing null makes the default TrustManagerFactory use the JVM's default trust store
			// for checking the server certificate.
			ftpsClient.setTrustManager(TrustManagerUtils.getDefaultTrustManager(null));
		} catch (GeneralSecurityException e) {
			logger.error("ftps证书校验初始化失败....", e);
			return null;
		}
		ftpsClient.setAutodetectUTF8(true);
		if (controlEncoding != null) {
			logger.info("准备将controlEncoding切换至" + controlEncoding + "...");
			// Set before connect so the control channel uses it from the first reply; UTF-8
			// autodetection is also enabled just above.
			ftpsClient.setControlEncoding(controlEncoding);
			logger.info("已将controlEncoding切换至" + controlEncoding + ".");
		}
		logger.info("开始连接ftps....");
		try {
			// The explicit port argument is what the control connection uses.
			ftpsClient.connect(ip, port);
		} catch (Exception e) {

			logger.info("ftps连接失败....", e);
			return null;
		}
		logger.info("连接ftps成功....");
		try {
			logger.info("开始登录ftps.... ");
			boolean login = ftpsClient.login(user, password);
			if (!login) {
				logger.error("ftps不能使用此用户名密码正常登录服务器:" + this.toString());
				return null;
			}
			logger.info("登录中ftps,尝试获取回应  getReplyCode...");
			int reply = ftpsClient.getReplyCode();
			logger.info("登录中ftps,获取回应  ReplyCode：" + reply + "...");
			// A successful login is still rejected unless the last reply code is in the 2xx range.
			if (!FTPReply.isPositiveCompletion(reply)) {
				logger.warn("ftpS服务器返回不积极代码,断开连接并退出." + this);
				return null;
			}
			logger.info("即将完成登录ftps服务器，user:" + user + "开始设置ftp模式.");
			logger.info("准备切换至二进制模式...");
			ftpsClient.setFileType(FTPSClient.BINARY_FILE_TYPE);
			logger.info("已切换至二进制模式.");
			if (mode == FtpSMode.PASV_ON) {
				logger.info("准备切换至被动模式 PASV-MODE.... ");
				ftpsClient.enterLocalPassiveMode();
				logger.info("已切换至被动模式 PASV-MODE. ");
			}
			// PBSZ must precede PROT; "P" asks the server to protect data connections with TLS.
			ftpsClient.execPBSZ(0);
			ftpsClient.execPROT("P");
			ftpsClient.setEnabledSessionCreation(true);
			logger.info("成功登录ftps服务器，user:" + user);
			// With onlyTest, the client is logged out here and disconnected in the finally block,
			// so the returned reference is already closed.
			if (onlyTest) {
				try {
					// 登出ftp
					ftpsClient.logout();
				} catch (Exception e) {
				}
			}
			return ftpsClient;
		} catch (Exception e) {
			logger.error("连接ftps失败...." + this, e);
			return null;
		} finally {
			try {
				if (onlyTest) {
					ftpsClient.disconnect();
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 获取dir目录下的文件列表
	 * 
	 * @return
	 */

	public List<String> getFileList(final String dir) {
		// Returns names only, without paths. Any error still yields a non-null list, possibly
		// empty, so the runner never retries this job.
		return this.runJob(new FtpsJob<List<String>>() {
			public List<String> run(FTPSClient ftpClient) {
				List<String> l = new LinkedList<>();
				logger.info("准备获取[" + dir + "]的文件列表...");
				try {
					boolean b = ftpClient.changeWorkingDirectory(dir);
					FTPFile[] fs = null;
					if (b) {
						logger.info("成功进入目录[" + dir + "]...");
						fs = ftpClient.listFiles();
					} else {
						logger.warn("不能进入目录[" + dir + "]，" + "尝试直接获取文件列表..."
								+ this);
						// Reached when the path cannot be entered; listing it directly covers a
						// path that names a file.
						fs = ftpClient.listFiles(dir);
					}

					if (fs == null || fs.length <= 0) {
						logger.warn("文件列表为空 dir:" + dir + ","
								+ FtpsTools.this.toString());

					} else {

						logger.info("已获取文件列表..." + FtpsTools.this.toString());
						for (FTPFile f : fs) {
							l.add(f.getName());
						}
					}

				} catch (IOException e) {
					logger.error("目录[" + dir + "]不存在，或没有权限..."
							+ FtpsTools.this.toString(), e);
				}
				return l;
			}

		});

	}

	/**
	 * 测试文件是否存在
	 * 
	 * @param file
	 * @return
	 */
	public Boolean isExist(final String file) {
		// True when listing the path yields at least one entry; an exception returns null so the
		// runner retries.
		return this.runJob(new FtpsJob<Boolean>() {
			public Boolean run(FTPSClient FTPSCLient) {

				try {
					logger.info("开始检测[" + file + "]是否存在...");
					FTPFile[] fs = FTPSCLient.listFiles(file);
					if (fs != null && fs.length > 0) {
						logger.info("文件[" + file + "]存在.");
						return true;
					}
					logger.info("文件[" + file + "]不存在.");
					return false;
				} catch (Throwable e) {
					logger.error("不能正确检测[" + file + "]是否存在."
							+ FtpsTools.this.toString(), e);
					return RETRY_FLAG;
				}

			}
		});
	}

	/**
	 * 文件重命名..
	 * 
	 * @param from
	 *            源文件(全路径文件名)
	 * @param to
	 *            目标文件(全路径文件名)
	 * @return null-操作失败可重试；false-源文件不存在, true-操作完全成功.
	 */

	public Boolean rename(final String from, final String to) {
		// The existence check comes first so that false means a missing source, while null means
		// the rename itself failed and may be retried.
		return this.runJob(new FtpsJob<Boolean>() {
			public Boolean run(FTPSClient ftpClient) {

				try {
					logger.info("开始检测[" + from + "]是否存在...");
					FTPFile[] fs = ftpClient.listFiles(from);
					if (fs != null && fs.length > 0) {
						logger.info("开始改名 from:[" + from + "],to：[" + to + "]");
						if (!ftpClient.rename(from, to)) {
							logger.error("不能正确改名from:[" + from + "],to：[" + to + "]."
									+ ftpClient.getReplyString());
							return RETRY_FLAG;
						}
						logger.info("完成改名 from:[" + from + "],to：[" + to + "]");
						return true;
					}
					logger.info("文件[" + from + "]不存在.");
					return false;
				} catch (IOException e) {
					logger.error("不能正确改名from:[" + from + "],to：[" + to + "].",
							e);
					return RETRY_FLAG;
				}

			}

		});

	}

	/**
	 * 创建ftp目录
	 * 
	 * @param dir
	 *            目录(全路径)
	 * @return null-操作失败可重试；false-存在同名文件, true-目录已存在或创建完成.
	 */

	public Boolean mkdir(final String dir) {
		return this.runJob(new FtpsJob<Boolean>() {
			public Boolean run(FTPSClient ftpClient) {

				try {
					logger.info("开始检测[" + dir + "]是否存在...");
					FTPFile[] fs = ftpClient.listFiles(dir);
					// Only the first listed entry decides between true (directory) and false
					// (same-named file).
					if (fs != null && fs.length > 0) {
						if (fs[0].isDirectory()) {
							logger.info("目录[" + dir + "]已存在.");
							return true;
						} else {
							logger.info("目录[" + dir + "]不存在.但存在同名文件");
							return false;
						}
					}
					logger.info("准备创建[" + dir + "]目录.");
					// A MKD reply outside 2xx is treated as retryable.
					if (!FTPReply.isPositiveCompletion(ftpClient.mkd(dir))) {
						logger.error("不能正确创建[" + dir + "]目录."
								+ ftpClient.getReplyString());
						return RETRY_FLAG;
					}
					logger.info("完成创建[" + dir + "]目录.");
					return true;
				} catch (IOException e) {
					logger.error("不能正确创建[" + dir + "]目录.", e);
					return RETRY_FLAG;
				}

			}

		});
	}

	/**
	 * 删除指定的文件
	 * 
	 * @param files
	 *            全路径名
	 * @return 删除失败的文件
	 */
	public List<String> deleteFtpFile(final List<String> files) {
		// Each file is tried independently and the failures are collected. An empty input gives an
		// empty list. The result is never null, so the job is not retried as a whole.
		return this.runJob(new FtpsJob<List<String>>() {
			public List<String> run(FTPSClient ftpClient) {
				List<String> r = new LinkedList<>();
				for (String f : files) {
					try {

						logger.info("开始删除[" + f + "]...");
						boolean result = ftpClient.deleteFile(f);
						if (!result) {
							logger.info("删除[" + f + "]失败");
							r.add(f);
						} else {
							logger.info("删除[" + f + "]成功.");
						}

					} catch (IOException e) {
						logger.warn("不能正常删除[" + f + "]."
								+ FtpsTools.this.toString(), e);
						r.add(f);
					}
				}
				return r;
			}

		});

	}

	public Boolean downloadFile(final String ftpFileName,
			final String localFileName) {
		return this.runJob(new FtpsJob<Boolean>() {

			public Boolean run(FTPSClient ftpsClient) {
				// Returns false rather than null when the local directory cannot be prepared, so
				// there is no retry.
				Boolean getDir = testMkDir(localFileName);
				if (!getDir) {
					logger.info("下载文件是发生错误，指定的文件目录不存在且无法创建");
					return false;
				}
				OutputStream fos = null;

				InputStream fis = null;
				try {

					FTPFile[] fs = ftpsClient.listFiles(ftpFileName);
					if (fs == null || fs.length <= 0) {
						logger.warn("不能找到ftp文件进行读取--fileName--[" + ftpFileName
								+ "]." + FtpsTools.this.toString());

						return false;
					}
					// The local file is opened only after the remote one is found.
					try {
						fos = new FileOutputStream(localFileName);
					} catch (Exception e) {
						logger.warn("不能正常打开本地文件进行写入--fileName--[" + localFileName + "]."
								+ FtpsTools.this.toString(), e);

						return false;
					}
					// A null stream means the server did not open a data connection; the thrown
					// IOException is caught below and returns false.
					fis = ftpsClient.retrieveFileStream(ftpFileName);
					if (fis == null) {
						throw new IOException("ftp服务器未打开数据流: "
								+ ftpsClient.getReplyString());
					}
				} catch (Exception e) {
					logger.warn("不能正常打开ftp文件进行读取--fileName--[" + ftpFileName
							+ "]." + FtpsTools.this.toString(), e);
					try {
						fos.close();
					} catch (Exception e1) {

					}
					return false;
				}

				try {
					logger.info("开始下载文件--ftpFileName:[" + ftpFileName
							+ "],localFileName:[" + localFileName + "]...");
					// Only a failure during the copy is retryable (RETRY_FLAG); failures while
					// opening return false.
					IOUtil.copy(fis, fos);

					logger.info("成功下载文件--ftpFileName:[" + ftpFileName
							+ "],localFileName:[" + localFileName + "]...");
					return true;
				} catch (Exception e) {
					logger.warn("下载文件是发生错误，可重试下载--ftpFileName:[" + ftpFileName
							+ "],localFileName:[" + localFileName + "]."
							+ FtpsTools.this.toString(), e);
					e.printStackTrace();
					return RETRY_FLAG;
				} finally {
					try {
						fos.close();
					} catch (Exception e) {

					}
					try {
						fis.close();
					} catch (Exception e) {

					}
					try {
						// Reads the transfer-complete reply after the stream is closed, so the
						// client can accept commands again on a retry.
						ftpsClient.completePendingCommand();
					} catch (Exception e) {

					}
				}

			}

		});
	}

	/**
	 * Picks '/' if the name contains one, else '\\', and takes everything before its last
	 * occurrence. Examples: "/data/in/a.txt" gives "/data/in"; "C:\\x\\a.txt" gives "C:\\x";
	 * "a.txt" has no separator and returns false. Returns true when the directory exists or was
	 * created.
	 */
	private Boolean testMkDir(String localFileName) {

		String separator;
		if (localFileName.indexOf('/') >= 0) {
			separator = "/";
		} else {
			separator = "\\";
		}
		if (localFileName.lastIndexOf(separator) == -1) {
			logger.error("文件全名中分隔符混乱[" + localFileName + "]");
			return false;
		} else {
			String localDir = localFileName.substring(0,
					localFileName.lastIndexOf(separator));
			File localFile = new File(localDir);
			if (!localFile.exists()) {
				logger.info("准备创建本地存储目录[" + localDir + "].");
				try {
					FileUtil.forceMkdir(localFile);
				} catch (IOException e) {
					logger.error("无法创建本地目录[" + localDir + "]");
					return false;
				}
			}

		}
		return true;
	}

	/**
	 * 下载整个ftp目录(同名文件覆盖)
	 * 
	 * @param ftpDir
	 *            ftp文件目录
	 * @param localDir
	 *            本地存储目录
	 * @return 下载失败的文件
	 */

	public List<String> downloadDir(final String ftpDir, final String localDir) {
		return this.runJob(new FtpsJob<List<String>>() {

			/**
			 * 下载单个文件
			 * 
			 * @param ftpFileName
			 * @param localFileName
			 * @return null--需要重试, false-不成功且不用重试, true-成功
			 */
			Boolean downloadSingleFile(FTPSClient ftpsClient,
					String ftpFileName, String localFileName) {
				OutputStream fos = null;

				InputStream fis = null;
				try {
					// The local file is opened before the remote check, so an existing local file
					// is truncated even when the remote one is then not found.
					fos = new FileOutputStream(localFileName);
				} catch (Exception e) {
					logger.warn("不能正常打开本地文件进行写入--fileName--[" + localFileName + "]."
							+ FtpsTools.this.toString(), e);

					return false;
				}
				try {

					FTPFile[] fs = ftpsClient.listFiles(ftpFileName);
					if (fs == null || fs.length <= 0) {
						logger.warn("不能找到ftp文件进行读取--fileName--[" + ftpFileName
								+ "]." + FtpsTools.this.toString());
						try {
							fos.close();
						} catch (Exception e) {
						}

						return false;
					}
					fis = ftpsClient.retrieveFileStream(ftpFileName);
				} catch (Exception e) {
					logger.warn("不能正常打开ftp文件进行读取--fileName--[" + ftpFileName
							+ "]." + FtpsTools.this.toString(), e);
					try {
						fos.close();
					} catch (Exception e1) {

					}
					return false;
				}

				try {
					IOUtil.copy(fis, fos);

					return true;
				} catch (Exception e) {
					logger.warn("下载文件时发生错误，--ftpFileName:[" + ftpFileName
							+ "],localFileName:[" + localFileName + "]."
							+ FtpsTools.this.toString(), e);
					// A null here only reaches the caller in run, which counts it as a failure
					// like false; there is no per-file retry.
					return RETRY_FLAG;
				} finally {
					try {
						fos.close();
					} catch (Exception e) {

					}
					try {
						fis.close();
					} catch (Exception e) {

					}
					try {
						ftpsClient.completePendingCommand();
					} catch (Exception e) {

					}
				}

			}

			public List<String> run(FTPSClient ftpsClient) {

				// A mkdir failure is ignored here; the exists check below decides instead.
				File localFile = new File(localDir);
				if (!localFile.exists()) {
					logger.info("准备下载本地存储目录[" + localDir + "].");
					try {
						FileUtil.forceMkdir(localFile);
					} catch (IOException e) {// 不做
					}
				}
				localFile = new File(localDir);
				if (!localFile.exists()) {
					logger.info("ftp下载使用的本地存储目录[" + localDir + "]不存在，且不能正确创建.");
					// This exception is caught by the runner, which treats it as a null result and
					// retries while connected.
					throw new JesMetaDataDefineException("无法完成ftp下载,本地存储目录["
							+ localDir + "]不存在，且不能正确创建.");
				} else if (!localFile.isDirectory()) {
					logger.info("本地文件[" + localDir + "]不是目录.");
					throw new JesMetaDataDefineException("无法完成ftp下载,本地文件["
							+ localDir + "]不是目录.");
				}
				logger.info("准备下载ftp目录[" + ftpDir + "]. localDir：[" + localDir
						+ "]");
				FTPFile[] fs = null;
				List<String> l = new LinkedList<>();
				try {
					// An empty listing returns an empty list (success); a listing error returns
					// null, so the whole job is retried.
					fs = ftpsClient.listFiles(ftpDir);
					if (fs == null || fs.length == 0) {
						logger.warn("ftp目录[" + ftpDir + "]不包含文件." + this);
						return l;
					}
				} catch (IOException e) {
					logger.error("不能正确读取ftp目录[" + ftpDir + "]." + this, e);
					return null;
				}
				if (fs != null && fs.length > 0) {
					for (FTPFile f : fs) {

						// Joins without doubling the slash: "/in" or "/in/" with "a.txt" both give
						// "/in/a.txt"; the local name is built the same way.
						String ftpFileName = ftpDir.endsWith("/") ? ftpDir
								+ f.getName() : ftpDir + "/" + f.getName();
						String localFileName = localDir.endsWith("/") ? localDir
								+ f.getName() : localDir + "/" + f.getName();
						if (f.isDirectory()) {
							// Calls the outer downloadDir, so each subdirectory goes through
							// runJob with a new login and its own retries. A null result records
							// the directory's bare name; otherwise the sub-list's entries are
							// added as they are.
							List<String> sub = downloadDir(ftpFileName, localFileName);
							if (sub == null) {
								l.add(f.getName());
							} else {
								l.addAll(sub);
							}
						} else {

							logger.info("开始下载文件--ftpFileName:[" + ftpFileName
									+ "],localFileName:[" + localFileName + "]...");

							Boolean r = downloadSingleFile(ftpsClient,
									ftpFileName, localFileName);
							// Failed files are recorded by bare name, not full path.
							if (r == null || r.equals(false)) {
								logger.warn("下载文件失败--ftpFileName:["
										+ ftpFileName + "],localFileName:["
										+ localFileName + "].");
								l.add(f.getName());
							} else {
								logger.info("成功下载文件--ftpFileName:["
										+ ftpFileName + "],localFileName:["
										+ localFileName + "].");
							}

						}

					}

				}
				return l;
			}

		});
	}

	public List<String> uploadFtpFile(final List<String> listLocalFiles,
			final String ftpDir) {
		// The target directory is entered, or created and then entered. If that fails, every input
		// path is returned as failed, with no retry. An exception while checking returns null and
		// the whole job is retried.
		return this.runJob(new FtpsJob<List<String>>() {
			public List<String> run(FTPSClient ftpsClient) {
				List<String> l = new LinkedList<>();
				logger.info("准备上传文件[" + listLocalFiles + "]...");
				logger.info("检查ftp目录[" + ftpDir + "]...");
				try {
					boolean r = ftpsClient.changeWorkingDirectory(ftpDir);
					if (r) {
						logger.info("进入ftp目录[" + ftpDir + "]成功"
								+ ftpsClient.printWorkingDirectory());
					} else {
						logger.info("进入ftp目录[" + ftpDir + "]失败，尝试创建该目录...");
						// The short-circuit skips the second changeWorkingDirectory when
						// makeDirectory fails.
						r = ftpsClient.makeDirectory(ftpDir) && ftpsClient.changeWorkingDirectory(ftpDir);
						if (!r) {
							logger.info("创建、进入ftp目录[" + ftpDir
									+ "]失败，无法完场文件上传。"
									+ FtpsTools.this.toString());
							l.addAll(listLocalFiles);
							return l;
						}
						logger.info("创建ftp目录[" + ftpDir + "]成功"
								+ ftpsClient.printWorkingDirectory());

					}
				} catch (Exception e) {
					logger.info("检查ftp目录[" + ftpDir + "]失败" + this, e);
					return null;
				}

				for (String f : listLocalFiles) {
					File localFile = new File(f);
					if (!localFile.exists()) {
						logger.warn("文件上传失败！在本地服务器上不存在文件：" + localFile);
						l.add(f);
						continue;
					}
					InputStream fis = null;
					try {
						fis = new FileInputStream(localFile);
					} catch (Exception e) {
						logger.warn("文件上传失败！在本地服务器上不能打开文件：" + localFile);
						l.add(f);
						continue;
					}
					String ftpFileName = null;
					try {
						String ftpPath = ftpsClient.printWorkingDirectory();
						// The remote name is the server's current directory plus the local file
						// name. Example: "/up" and "a.txt" give "/up/a.txt".
						ftpFileName = ftpPath.endsWith("/") ? ftpPath + localFile.getName() : ftpPath + "/" + localFile.getName();
						// A refused store records the remote path in the result; other failures
						// record the local path as given.
						boolean r = ftpsClient.storeFile(ftpFileName, fis);
						if (r) {
							logger.info("开始检查[" + ftpFileName + "]是否存在.");
							// Success is confirmed by listing the stored file; a missing entry
							// counts as a failure.
							FTPFile[] fs = ftpsClient.listFiles(ftpFileName);
							if (fs != null && fs.length > 0) {
								logger.info("文件" + ftpFileName + "存在.");
							} else {
								logger.info("文件[" + ftpFileName + "]不存在.");
								l.add(f);
							}
						} else {
							l.add(ftpFileName);
						}

					} catch (Exception e) {
						e.printStackTrace();
						// Any exception aborts the remaining files and returns null, so the runner
						// retries the whole list, including files already stored.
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

}
