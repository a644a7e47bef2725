/*
 * Wraps the Apache Commons Net FTPClient. The file and directory operations each run as an FtpJob:
 * runJob passes the job to the shared FtpJobRunner, which logs in once through login, runs the job
 * on that one connection, and then logs out and disconnects. A job that returns null counts as a
 * failed attempt, and the runner repeats it on the same connection up to retryTimes. For that
 * reason jobs return RETRY_FLAG (null) for errors worth repeating and a non-null value when the
 * outcome is final. login and the runner read the connection settings from the instance fields on
 * every call. runJob and login synchronize on the instance, so one FtpTools runs one job at a
 * time.
 */
package jes.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import jes.pub.runtime.JesMetaDataDefineException;
import jes.utils.FileUtil;
import jes.utils.IOUtil;
import jes.utils.InputStreamUtil;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Logger;

public class FtpTools implements IFtpTools {

	/**
	 * Leaves out the password. Log messages that append this instance use this text through string
	 * concatenation.
	 */
	@Override
	public  String toString() {
		return "FtpTools [ip=" + ip + ", port=" + port + ", mode=" + mode + ", retryTimes=" + retryTimes
				+ ", controlEncoding=" + controlEncoding + ", user=" + user + "]";
	}

	/**
	 * Same text as toString, with the password added.
	 */
	public String allString() {
		return "FtpTools [ip=" + ip + ", port=" + port + ", mode=" + mode + ", retryTimes=" + retryTimes
				+ ", controlEncoding=" + controlEncoding + ", user=" + user + ", password=" + password + "]";
	}

	/**
	 * PASV_ON makes login switch the client to local passive mode. PASV_OFF leaves the client's
	 * default data connection mode.
	 */
	public static enum FtpMode {PASV_OFF, PASV_ON}

	private String ip = null;
	private int port = 21;
	private FtpMode mode = FtpMode.PASV_OFF;
	/**
	 * Number of attempts per job, not a count of extra retries. init keeps it at 1 unless a larger
	 * value is given.
	 */
	private int retryTimes = 1;
	/**
	 * When not null, login applies it to the client before connect so it takes effect for that
	 * connection. Null keeps the client's default.
	 */
	private String controlEncoding = null;
	private String user = null;
	private String password = null;

	private static final Logger logger = Logger.getLogger(FtpTools.class);

	/**
	 * Holds no state, so the single shared instance below serves every FtpTools.
	 */
	private static class FtpJobRunner {

		/**
		 * Logs in once and reuses that connection for every attempt. With retryTimes 3: if attempt
		 * i=0 returns null, the client is still connected and 1 < 3, so it sleeps one second and
		 * tries again. After i=2 fails, 3 >= 3 ends the loop and null is returned. An exception
		 * thrown by the job is logged and counts as a null result.
		 */
		public final <T> T run(FtpTools ftpTools, FtpJob<T> ftpJob) {
			FTPClient ftpClient = ftpTools.login(false);
			int retryTimes = ftpTools.retryTimes;
			try {
				for (int i = 0; i < retryTimes; i++) {
					logger.info("开始ftp操作...");
					T r = null;
					try {
						r = ftpJob.run(ftpClient);
					} catch (Exception e) {
						logger.error("ftp操作错误" + this, e);
					}
					logger.info("上次ftp操作" + (r == null ? "失败" : "成功"));
					// Any non-null result, including FALSE or an empty list, is final and is not
					// retried.
					if (r != null)
						return r;
					// A dropped connection ends the retries, because the loop never logs in again.
					if (!ftpClient.isConnected() || (i + 1) >= retryTimes) {
						logger.info("ftp连接断开,不能进行重试操作.");
						break;
					}
					logger.info("ftp连接保持,1秒后,第(" + (i + 1) + ")次重试上次操作...");
					// If the sleep is interrupted, the outer catch logs it, the connection is
					// still closed in finally, and null is returned.
					Thread.sleep(1000);
					logger.info("ftp连接保持,第(" + (i + 1) + ")次重试上次操作...");
				}
			} catch (Exception e) {
				logger.error("ftp处理过程失败", e);
			} finally {
				// logout and disconnect each have their own try, so a failed logout still lets
				// disconnect run.
				try {
					logger.info("开始注销ftp登录...");
					ftpClient.logout();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					logger.info("开始断开ftp连接...");
					ftpClient.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				logger.info("ftp操作处理完成." + this);
			}
			// Reached only when every attempt failed or an exception left the loop.
			return null;
		}

	}

	private static final FtpJobRunner ftpJobRunner = new FtpJobRunner();

	/**
	 * A retryTimes of 1, 0 or a negative number leaves the field at its default of 1, so each job
	 * runs at least once.
	 */
	private void init(String ip, int port, String user, String password, FtpMode mode, int retryTimes, String controlEncoding) {
		this.ip = ip;
		this.port = port;
		this.mode = mode;
		this.user = user;
		this.password = password;
		if (retryTimes > 1)
			this.retryTimes = retryTimes;
		this.controlEncoding = controlEncoding;
	}

	public FtpTools(String ip, int port, String user, String password, FtpMode mode, int retryTimes, String controlEncoding) {
		init(ip, port, user, password, mode, retryTimes, controlEncoding);
	}

	public FtpTools(String ip, int port, String user, String password, FtpMode mode, int retryTimes) {
		init(ip, port, user, password, mode, retryTimes, null);
	}

	/**
	 * Defaults here: one attempt and no control encoding.
	 */
	public FtpTools(String ip, int port, String user, String password, FtpMode mode) {
		init(ip, port, user, password, mode, 1, null);
	}

	/**
	 * Defaults here: PASV_OFF, one attempt and no control encoding.
	 */
	public FtpTools(String ip, int port, String user, String password) {
		init(ip, port, user, password, FtpMode.PASV_OFF, 1, null);
	}

	public FtpTools(String ip, int port, String user, String password, String controlEncoding) {
		init(ip, port, user, password, FtpMode.PASV_OFF, 1, controlEncoding);
	}

	/**
	 * A job returns null to ask the runner for another attempt, or any other value to finish.
	 */
	public interface FtpJob<T> {
		public T run(FTPClient ftpClient);
	}

	/**
	 * Synchronized on the instance, so concurrent callers on one FtpTools wait for each other. The
	 * runner's call to login takes the same lock again, which works because Java monitors are
	 * reentrant.
	 */
	public synchronized <T> T runJob(FtpJob<T> ftpJob) {
		return ftpJobRunner.run(this, ftpJob);
	}

	//是否开启登录测试
	private synchronized FTPClient login(boolean onlyTest) {
		// Returns a client that is logged in, in binary mode and, with PASV_ON, in passive mode.
		// It returns null when the credentials are rejected, when the reply after login is not a
		// 2xx completion, or when login throws an IOException.
		logger.info("进行ftp连接测试....");

		// A new client is built per call, so jobs share no connection state.
		FTPClient ftpClient = new FTPClient();
		if(controlEncoding != null){
			logger.info("准备将controlEncoding切换至"+controlEncoding+"...");
			ftpClient.setControlEncoding(controlEncoding);
			logger.info("已将controlEncoding切换至"+controlEncoding+".");
		}
		logger.info("开始连接ftp....");
		try {
			ftpClient.connect(ip, port);
		} catch (IOException e) {
			logger.info("连接ftp失败....", e);
		}
		logger.info("连接ftp成功....");
		try {
			logger.info("开始登录ftp.... ");
			boolean login = ftpClient.login(user, password);
			if (!login) {
				logger.error("ftp不能使用此用户名密码正常登录服务器:" + this);
				return null;
			} else {
				logger.info("登录中ftp,尝试获取回应  getReplyCode...");
				// Reads the reply code of the last command, the login, and accepts only the 2xx
				// range.
				int reply = ftpClient.getReplyCode();
				logger.info("登录中ftp,获取回应  ReplyCode：" + reply + "...");
				if (!FTPReply.isPositiveCompletion(reply)) {
					logger.warn("ftp服务器返回不积极代码,断开连接并退出." + this);
					return null;
				} else {
					logger.info("即将完成登录ftp服务器，user:" + user + "开始设置ftp模式.");

					logger.info("准备切换至二进制模式...");
					// 设置传输协议
					ftpClient.setFileType(ftpClient.BINARY_FILE_TYPE);
					logger.info("已切换至二进制模式.");

					if (mode == FtpMode.PASV_ON) {
						logger.info("准备切换至被动模式 PASV-MODE.... ");
						ftpClient.enterLocalPassiveMode();  //采用被动模式
						logger.info("已切换至被动模式 PASV-MODE. ");
					}

					logger.info("成功登录ftp服务器，user:" + user);
					// For a test, the session is logged out here and disconnected in the finally
					// block. The client object is still returned, so test() sees a non-null value.
					if (onlyTest) {
						try {
							ftpClient.logout();
						} catch (Exception ex) {
						}
					}

					return ftpClient;
				}
			}
		} catch (IOException e) {
			logger.error("连接ftp失败...." + this, e);
			return null;
		} finally {
			// Runs on every return path, so a test connection is closed even when login fails. For
			// a real job the open client is left to the runner to close.
			try {
				if (onlyTest)
					ftpClient.disconnect();
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * True only when the credentials were accepted and the reply after login was positive. The
	 * test connection is closed again either way.
	 */
	public boolean test() {
		FTPClient fc = login(true);
		return fc != null;
	}

	/**
	 * Named null so that jobs can return it to mark an error as retryable. The runner treats it
	 * like any other failure.
	 */
	private static final Boolean RETRY_FLAG = null;

	/**
	 * 获取ftp服务器上的文件列表
	 */
	public List<String> getFileList(final String dir) {
		return runJob(new FtpJob<List<String>>() {
			// Always returns a list and never null, so a listing is not retried. When an
			// IOException occurs, the empty list is returned.
			public List<String> run(FTPClient ftpClient) {
				List<String> l = new LinkedList<String>();
				logger.info("准备获取[" + dir + "]的文件列表...");
				try {
					// If the path cannot be entered, the same path is passed to listFiles instead.
					boolean ok = ftpClient.changeWorkingDirectory(dir);
					FTPFile[] fs = null;
					if (ok) {
						logger.info("成功进入目录[" + dir + "]...");
						fs = ftpClient.listFiles();
					} else {
						logger.warn("不能进入目录[" + dir + "]，尝试直接获取文件列表..." + FtpTools.this);
						fs = ftpClient.listFiles(dir);
					}
					if (fs != null && fs.length > 0) {
						logger.info("已获取文件列表..." + FtpTools.this);
						for (FTPFile f : fs) {
							// Collects only the bare names, without the directory prefix.
							l.add(f.getName());
						}
					} else {
						logger.warn("文件列表为空 dir:" + dir + ",..." + FtpTools.this);
					}
					return l;
				} catch (IOException e) {
					logger.error("目录[" + dir + "]不存在，或没有权限..." + FtpTools.this, e);
					return l;
				}
			}
		});
	}

	/**
	 * 判定文件是否在ftp上存在
	 * @return null:失败
	 */
	public Boolean isExist(final String fileName) {
		return runJob(new FtpJob<Boolean>() {
			// A file exists when listing its name gives at least one entry. An IOException returns
			// null, so the check is repeated while attempts remain, and the caller gets null if
			// all attempts fail.
			public Boolean run(FTPClient ftpClient) {
				try {
					logger.info("开始检测[" + fileName + "]是否存在...");
					FTPFile[] fs = ftpClient.listFiles(fileName);
					if (fs != null && fs.length > 0) {
						logger.info("文件[" + fileName + "]存在.");
						return Boolean.TRUE;
					} else {
						logger.info("文件[" + fileName + "]不存在.");
						return Boolean.FALSE;
					}
				} catch (IOException e) {
					logger.error("不能正确检测[" + fileName + "]是否存在." + FtpTools.this, e);
					return RETRY_FLAG;
				}
			}
		});
	}

	/**
	 * 将ftp文件重命名
	 * @return null:失败
	 */
	public Boolean rename(final String from, final String to) {
		// FALSE means the source was not found or the server refused the rename. null means an
		// IOException occurred on every attempt.
		return runJob(new FtpJob<Boolean>() {
			public Boolean run(FTPClient ftpClient) {
				try {
					logger.info("开始检测[" + from + "]是否存在...");
					// The source must list as non-empty before the rename command is sent.
					FTPFile[] fs = ftpClient.listFiles(from);
					if (fs != null && fs.length > 0) {
						logger.info("开始改名 from:[" + from + "],to：[" + to + "]");
						if (!ftpClient.rename(from, to)) {
							logger.info("改名失败 from:[" + from + "],to：[" + to + "]");
							return Boolean.FALSE;
						}
						logger.info("完成改名 from:[" + from + "],to：[" + to + "]");
						return Boolean.TRUE;
					} else {
						logger.info("文件[" + from + "]不存在.");
						return Boolean.FALSE;
					}
				} catch (IOException e) {
					logger.error("不能正确改名from:[" + from + "],to：[" + to + "].", e);
					return RETRY_FLAG;
				}
			}
		});
	}

	/**
	 * 创建Ftp目录。 如果目录已创建则无创建；无则新创建。
	 * @param dir ftp目录
	 * @return null:失败
	 */

	public Boolean mkdir(final String dir) {
		// TRUE means the path already existed as a directory, or mkd succeeded. FALSE means a
		// non-directory entry came first in the listing, or the server refused mkd.
		return runJob(new FtpJob<Boolean>() {
			public Boolean run(FTPClient ftpClient) {
				try {
					logger.info("开始检测[" + dir + "]是否存在...");
					FTPFile[] fs = ftpClient.listFiles(dir);

					if (fs != null && fs.length > 0) {
						if (fs[0].isDirectory()) {
							logger.info("目录[" + dir + "]已存在.");
							return Boolean.TRUE;
						} else {
							logger.info("目录[" + dir + "]不存在.但存在同名文件");
							return Boolean.FALSE;
						}
					} else {
						logger.info("准备创建[" + dir + "]目录.");
						// mkd returns the server's reply code, and only a 2xx code counts as
						// created.
						if (!FTPReply.isPositiveCompletion(ftpClient.mkd(dir))) {
							logger.info("不能创建[" + dir + "]目录.");
							return Boolean.FALSE;
						}
						logger.info("完成创建[" + dir + "]目录.");
						return Boolean.TRUE;
					}
				} catch (IOException e) {
					logger.error("不能正确创建[" + dir + "]目录.", e);
					return RETRY_FLAG;
				}
			}
		});
	}

	/**
	 * 批量删除ftp文件
	 * @param files 删除文件列表
	 * @return 删除失败的列表
	 */
	public List<String> deleteFtpFile(final List<String> files) {
		// Returns the files that could not be deleted. The result is never null, so the batch
		// is not retried.
		return runJob(new FtpJob<List<String>>() {

			public List<String> run(FTPClient ftpClient) {
				List<String> r = new LinkedList<String>();
				for (String f : files) {
					try {
						logger.info("开始删除[" + f + "]...");
						// A refusal and an IOException are handled alike: the name is recorded and
						// the loop moves on to the next file.
						if (!ftpClient.deleteFile(f)) {
							logger.info("删除[" + f + "]失败");
							r.add(f);
						} else {
							logger.info("删除[" + f + "]成功.");
						}
					} catch (IOException e) {
						logger.warn("不能正常删除[" + f + "]." + FtpTools.this, e);
						r.add(f);
					}
				}
				return r;
			}
		});
	}

	/**
	 * 下载ftp上的一个文件。 如果文件已存在则覆盖
	 * @param ftpFileName  ftp远程文件
	 * @param localFileName 本地文件
	 * @return null: 失败  true:成功 false:本地文件目录相关问题，或者不存在文件相关问题
	 */
	public Boolean downloadFile(final String ftpFileName, final String localFileName) {
		return runJob(new FtpJob<Boolean>() {
			public Boolean run(FTPClient ftpClient) {

				// Creates the local parent directory first. The local file is opened only after the
				// remote one is found, so a missing remote file leaves an existing local file as it is.
				Boolean getDir = testMkDir(localFileName);
				if (getDir) {

					OutputStream fos = null;
					InputStream fis = null;
					try {
						FTPFile[] fs = ftpClient.listFiles(ftpFileName);

						if (fs == null || fs.length <= 0) {
							logger.warn("不能找到ftp文件进行读取--fileName--[" + ftpFileName + "]." + FtpTools.this);
							return Boolean.FALSE;
						}
						try {
							fos = new FileOutputStream(localFileName);
						} catch (Exception e) {
							logger.warn("不能正常打开本地文件进行写入--fileName--[" + localFileName + "]." + FtpTools.this, e);
							return Boolean.FALSE;
						}

						// retrieveFileStream opens the data transfer. It has to be followed by
						// completePendingCommand after the stream is closed, which the finally
						// block does.
						fis = ftpClient.retrieveFileStream(ftpFileName);

					} catch (Exception e) {
						logger.warn("不能正常打开ftp文件进行读取--fileName--[" + ftpFileName + "]." + FtpTools.this, e);
						try {
							fos.close();
						} catch (Exception ex) {
						}
						return Boolean.FALSE;
					}

					try {
						logger.info("开始下载文件--ftpFileName:[" + ftpFileName + "]," + "localFileName:[" + localFileName + "]...");
						IOUtil.copy(fis, fos);
						logger.info("成功下载文件--ftpFileName:[" + ftpFileName + "]," + "localFileName:[" + localFileName + "]...");
						return Boolean.TRUE;
					} catch (Exception e) {
						logger.warn("下载文件是发生错误，可重试下载--ftpFileName:[" + ftpFileName + "]," + "localFileName:[" + localFileName + "]." + FtpTools.this, e);
						e.printStackTrace();
						// Returning null makes the runner repeat the whole job. That reopens the
						// local file with FileOutputStream and so truncates any partial copy.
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
							// The stream is closed first, then the command is completed, so the
							// server's final reply for the transfer is read before any retry on
							// this connection.
							if (fis != null) ftpClient.completePendingCommand();
						} catch (Exception e) {
						}
					}
				} else {
					logger.info("下载文件是发生错误，指定的文件目录不存在且无法创建");
					return Boolean.FALSE;
				}
			}
		});
	}

	/**
	 * 下载ftp上的一个文件。 返回的byte[]--文件内容
	 * @param ftpFileName  ftp远程文件全路径名称
	 * @return null: 失败  文件不存在时返回空数组
	 */
	public byte[] downloadFile(final String ftpFileName) {
		return runJob(new FtpJob<byte[]>() {
			public byte[] run(FTPClient ftpClient) {
				InputStream fis = null;
				try {
					FTPFile[] fs = ftpClient.listFiles(ftpFileName);

					// A missing file returns an empty array, which is non-null and so is not
					// retried. An exception returns null and is retried.
					if (fs != null && fs.length > 0) {
						fis = ftpClient.retrieveFileStream(ftpFileName);

						// Reads the whole remote file into memory.
						return InputStreamUtil.inputStreamTOByte(fis);

					} else {
						logger.warn("不能找到ftp文件进行读取--fileName--[" + ftpFileName + "]." + FtpTools.this);
						//什么都没拿到,但不等于异常，返回空数组
						return new byte[0];
					}

				} catch (Exception e) {
					logger.warn("不能正常打开ftp文件进行读取--fileName--[" + ftpFileName + "]." + FtpTools.this, e);
					return null;
				} finally {
					try {
						fis.close();
					} catch (Exception e) {
					}
					try {
						if (fis != null) ftpClient.completePendingCommand();
					} catch (Exception e) {
					}
				}

			}
		});
	}

	/**
	 * 下载ftp上的一个文件。 返回文件的输入流
	 * @param ftpFileName  ftp远程文件全路径名称
	 * @return null: 失败或文件不存在
	 */
	public InputStream downloadFileInpuStream(final String ftpFileName) {
		return runJob(new FtpJob<InputStream>() {
			public InputStream run(FTPClient ftpClient) {
				InputStream fis = null;
				try {
					FTPFile[] fs = ftpClient.listFiles(ftpFileName);

					if (fs != null && fs.length > 0) {
						fis = ftpClient.retrieveFileStream(ftpFileName);
						// Buffers the whole file in memory and returns a new stream over those
						// bytes, so the caller can read it after the connection is closed.
						if (fis != null)
							return InputStreamUtil.byteTOInputStream(InputStreamUtil.inputStreamTOByte(fis));

					} else {
						logger.warn("不能找到ftp文件进行读取--fileName--[" + ftpFileName + "]." + FtpTools.this);
					}

				} catch (Exception e) {
					logger.warn("不能正常打开ftp文件进行读取--fileName--[" + ftpFileName + "]." + FtpTools.this, e);
					return null;
				} finally {
					// The content is read into memory above, so completePendingCommand runs after
					// the transfer and before the runner logs out and disconnects.
					try {
						if (fis != null) fis.close();
					} catch (Exception e) {
					}
					try {
						if (fis != null) ftpClient.completePendingCommand();
					} catch (Exception e) {
					}

				}
				// Reached when the file is missing or retrieveFileStream gave null. fis is then
				// null, so the runner counts this as a failed attempt.
				return fis;
			}
		});
	}

	/**
	 * Compares canonical paths, so ".." and links are resolved first. With base /data/out the
	 * prefix is /data/out/, so /data/out/a passes, while /data/out itself and /data/outx/a are
	 * rejected. An IOException rejects the path.
	 */
	private static boolean isWithinDir(String dir, String fileName) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(fileName).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix) && target.length() > prefix.length();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Picks '/' if the name contains one, otherwise '\\', and treats everything before the last
	 * separator as the directory. For C:\\tmp\\a.txt the directory is C:\\tmp, and it is created
	 * when missing. A name with no separator returns false.
	 */
	private Boolean testMkDir(String localFileName) {
		String separator = null;
		if (localFileName.indexOf('/') >= 0)
			separator = "/";
		else
			separator = "\\";
		if (localFileName.lastIndexOf(separator) == -1) {
			logger.error("文件全名中分隔符混乱[" + localFileName + "]");
			return false;
		}
		String localDir = localFileName.substring(0, localFileName.lastIndexOf(separator));
		File localFile = new File(localDir);
		if (!localFile.exists()) {
			logger.info("准备创建本地存储目录[" + localDir + "].");
			try {
				FileUtil.forceMkdir(localFile);
			} catch (IOException e2) {
				logger.error("无法创建本地目录[" + localDir + "]");
				return false;
			}
		}
		return true;
	}

	/**
	 * FTP批量下载。 如非文件是目录，则下载此目录下的所有子文件。
	 * @param ftpDir  ftp上的目录
	 * @param localDir 本地存储目录
	 * @return 下载失败的文件名列表， null:读取ftp目录失败
	 */
	public List<String> downloadDir(final String ftpDir, final String localDir) {
		return runJob(new FtpJob<List<String>>() {

			// Opens the local file before checking the remote one, then copies as downloadFile
			// does. A copy error returns null, which run records as a failure for that one file
			// and does not retry.
			Boolean downloadSingleFile(FTPClient ftpClient, String ftpFileName, String localFileName) {
				OutputStream fos = null;
				InputStream fis = null;
				try {
					fos = new FileOutputStream(localFileName);
				} catch (Exception e) {
					logger.warn("不能正常打开本地文件进行写入--fileName--[" + localFileName + "]." + FtpTools.this, e);
					return Boolean.FALSE;
				}
				try {
					FTPFile[] fs = ftpClient.listFiles(ftpFileName);

					if (fs == null || fs.length <= 0) {
						logger.warn("不能找到ftp文件进行读取--fileName--[" + ftpFileName + "]." + FtpTools.this);
						try {
							fos.close();
						} catch (Exception ex) {
						}
						return Boolean.FALSE;
					}

					fis = ftpClient.retrieveFileStream(ftpFileName);

				} catch (Exception e) {
					logger.warn("不能正常打开ftp文件进行读取--fileName--[" + ftpFileName + "]." + FtpTools.this, e);
					try {
						fos.close();
					} catch (Exception ex) {
					}
					return Boolean.FALSE;
				}

				try {
					IOUtil.copy(fis, fos);
					return Boolean.TRUE;
				} catch (Exception e) {
					logger.warn("下载文件时发生错误，--ftpFileName:[" + ftpFileName + "]," + "localFileName:[" + localFileName + "]." + FtpTools.this, e);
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
						if (fis != null) ftpClient.completePendingCommand();
					} catch (Exception e) {
					}
				}
			}

			public List<String> run(FTPClient ftpClient) {
				// Creation errors are ignored here because the exists check below decides what
				// happens.
				File localFile = new File(localDir);
				if (!localFile.exists()) {
					logger.info("准备下载本地存储目录[" + localDir + "].");
					try {
						FileUtil.forceMkdir(localFile);
					} catch (IOException e2) {
						//忽略此错误
					}
				}
				localFile = new File(localDir);
				//再判定是否合法，否则抛出异常
				if (!localFile.exists()) {
					logger.info("ftp下载使用的本地存储目录[" + localDir + "]不存在，且不能正确创建.");
					throw new JesMetaDataDefineException("无法完成ftp下载,本地存储目录[" + localDir + "]不存在，且不能正确创建.");
				}
				if (!localFile.isDirectory()) {
					logger.info("本地文件[" + localDir + "]不是目录.");
					throw new JesMetaDataDefineException("无法完成ftp下载,本地文件[" + localDir + "]不是目录.");
				}

				logger.info("准备下载ftp目录[" + ftpDir + "]. localDir：[" + localDir + "]");

				FTPFile[] fs = null;
				List<String> l = new LinkedList<String>();
				try {

					// The entries are listed once. An IOException returns null, so the runner
					// repeats the job.
					fs = ftpClient.listFiles(ftpDir);
					if (fs == null || fs.length == 0) {
						logger.warn("ftp目录[" + ftpDir + "]不包含文件." + FtpTools.this);
						return l;
					}
				} catch (IOException e) {
					logger.error("不能正确读取ftp目录[" + ftpDir + "]." + FtpTools.this, e);
					return null;
				}
				for (FTPFile f : fs) {
					String ftpFileName = ftpDir.endsWith("/") ? ftpDir + f.getName() : ftpDir + "/" + f.getName();
					String localFileName = localDir.endsWith("/") ? localDir + f.getName() : localDir + "/" + f.getName();
					// Rejects entry names such as ".." that would resolve outside localDir, and
					// records the name as failed.
					if (!isWithinDir(localDir, localFileName)) {
						logger.warn("ftp文件名超出本地存储目录--ftpFileName:[" + ftpFileName + "]," + "localDir:[" + localDir + "]." + FtpTools.this);
						l.add(f.getName());
						continue;
					}
					if (f.isDirectory()) {
						// Subdirectories go through a separate runJob with its own login. Their
						// failures are added to this list.
						List<String> sub = downloadDir(ftpFileName, localFileName);
						// A null from the sub-download means its listing failed on every attempt,
						// so the subdirectory's name is recorded.
						if (sub == null) {
							l.add(f.getName());
						} else {
							l.addAll(sub);
						}
					} else {
						logger.info("开始下载文件--ftpFileName:[" + ftpFileName + "]," + "localFileName:[" + localFileName + "]...");
						Boolean r = downloadSingleFile(ftpClient, ftpFileName, localFileName);
						// Only TRUE counts as success. FALSE and null both record the name.
						if (r != null && !r.equals(Boolean.FALSE)) {
							logger.info("成功下载文件--ftpFileName:[" + ftpFileName + "]," + "localFileName:[" + localFileName + "].");
						} else {
							logger.warn("下载文件失败--ftpFileName:[" + ftpFileName + "]," + "localFileName:[" + localFileName + "].");
							l.add(f.getName());
						}
					}
				}
				return l;
			}
		});
	}

	/**
	 * 批量上传ftp文件
	 * @param listLocalFiles 需要上传的文件列表
	 * @return 上传失败的文件的按顺序的全路径清单
	 */
	public List<String> uploadFtpFile(final List<String> listLocalFiles, final String ftpDir) {
		return runJob(new FtpJob<List<String>>() {
			public List<String> run(FTPClient ftpClient) {
				List<String> l = new LinkedList<String>();
				logger.info("准备上传文件[" + listLocalFiles + "]...");
				logger.info("检查ftp目录[" + ftpDir + "]...");
				try {
					// Enters the target directory, or creates and then enters it. If neither
					// works, every local path is returned as failed, which is a final non-null
					// result.
					boolean r = ftpClient.changeWorkingDirectory(ftpDir);
					if (r) {
						logger.info("进入ftp目录[" + ftpDir + "]成功" + ftpClient.printWorkingDirectory());
					} else {
						logger.info("进入ftp目录[" + ftpDir + "]失败，尝试创建该目录...");
						r = ftpClient.makeDirectory(ftpDir) && ftpClient.changeWorkingDirectory(ftpDir);
						if (!r) {
							logger.info("创建、进入ftp目录[" + ftpDir + "]失败，无法完场文件上传。" + FtpTools.this);
							l.addAll(listLocalFiles);
							return l;
						}
						logger.info("创建ftp目录[" + ftpDir + "]成功" + ftpClient.printWorkingDirectory());
					}
				} catch (Exception e2) {
					// An exception during the directory check returns null, so the whole job is
					// retried.
					logger.info("检查ftp目录[" + ftpDir + "]失败" + FtpTools.this, e2);
					return null;
				}
				// Records the local path when a file is missing, cannot be opened, or is absent
				// after upload. It records the remote path instead when storeFile is refused.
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
					// Built from the directory entered above, so a relative ftpDir resolves against
					// the login home as the check does.
					String ftpFileName = null;
					try {
						// The remote name is built from the directory actually entered above, so a
						// relative ftpDir resolves the same way for both.
						String ftpPath = ftpClient.printWorkingDirectory();
						ftpFileName = ftpPath.endsWith("/") ? ftpPath + localFile.getName() : ftpPath + "/" + localFile.getName();
						boolean r = ftpClient.storeFile(ftpFileName, fis);
						if (!r) {
							l.add(ftpFileName);
						} else {
							logger.info("开始检查[" + ftpFileName + "]是否存在.");
							// A successful store is then confirmed by listing the remote name.
							FTPFile[] fs = ftpClient.listFiles(ftpFileName);
							if (fs != null && fs.length > 0) {
								logger.info("文件" + ftpFileName + "存在.");
							} else {
								logger.info("文件[" + ftpFileName + "]不存在.");
								l.add(f);
							}
						}
					} catch (Exception e) {
						// Any exception ends the job with null, so the runner repeats it from the
						// directory check and stores again any files that were already uploaded.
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
	 * 上传ftp文件
	 * @param   uploadfile   需要上传的文件byte
	 * @param   ftpDir       远程ftp 目录
	 * @param   fileName     上传的文件名称
	 * @return  true         上传成功
	 *          false        上传失败
	 */
	public boolean uploadFtpFile(final byte[] uploadfile, final String ftpDir, final String fileName) {
		return runJob(new FtpJob<Boolean>() {
			// Every path of this job returns TRUE or FALSE and never null, so it is not retried.
			// booleanValue unwraps the runner's result.
			public Boolean run(FTPClient ftpClient) {
				logger.info("检查ftp目录[" + ftpDir + "]...");
				try {
					boolean r = ftpClient.changeWorkingDirectory(ftpDir);
					if (r) {
						logger.info("进入ftp目录[" + ftpDir + "]成功" + ftpClient.printWorkingDirectory());
					} else {
						logger.info("进入ftp目录[" + ftpDir + "]失败，尝试创建该目录...");
						r = ftpClient.makeDirectory(ftpDir) && ftpClient.changeWorkingDirectory(ftpDir);
						if (!r) {
							logger.info("创建、进入ftp目录[" + ftpDir + "]失败，无法完场文件上传。" + FtpTools.this);
							return false;
						}
						logger.info("创建ftp目录[" + ftpDir + "]成功" + ftpClient.printWorkingDirectory());
					}
				} catch (Exception e2) {
					logger.info("检查ftp目录[" + ftpDir + "]失败" + FtpTools.this, e2);
					return false;
				}

				String ftpFileName = null;
				try {
					String ftpPath = ftpClient.printWorkingDirectory();
					ftpFileName = ftpPath.endsWith("/") ? ftpPath + fileName : ftpPath + "/" + fileName;
					boolean r = ftpClient.storeFile(ftpFileName, InputStreamUtil.byteTOInputStream(uploadfile));
					// Logs the code and text of the reply to the store command.
					logger.info("[" + ftpClient.getReplyCode() + ftpClient.getReplyString() + "].");

					if (!r) {
						return false;
					} else {
						logger.info("开始检查[" + ftpFileName + "]是否存在.");
						// Success also requires the stored name to show up in a listing.
						FTPFile[] fs = ftpClient.listFiles(ftpFileName);
						if (fs != null && fs.length > 0) {
							logger.info("文件" + ftpFileName + "存在.");
							return true;
						} else {
							logger.info("文件[" + ftpFileName + "]不存在.");
							return false;
						}
					}
				} catch (Exception e) {
					return false;
				}
			}
		}).booleanValue();
	}

	public static void main(String[] args) {

	}

}
