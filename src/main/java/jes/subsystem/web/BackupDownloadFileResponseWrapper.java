/*
 * Copies every byte of a downloaded file to disk while still sending it to the client. When a
 * Content-Disposition header with a filename is added, the wrapper builds a path under the jes
 * user directory in jesDownloadLog/<today>, named from the request id and the file's base name.
 * BackupStreamWrapper writes the copy to a TMP_ file and renames it to that path when finish()
 * closes it. The header and getOutputStream() can come in either order, because whichever comes
 * second passes the path to the stream. Bytes written before the path is known are not copied.
 */
package jes.subsystem.web;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import jes.utils.DateUtil;
import jes.utils.FileUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

public class BackupDownloadFileResponseWrapper extends HttpServletResponseWrapper {
	private final static Logger logger = Logger.getLogger(BackupDownloadFileResponseWrapper.class);

	/**
	 * Target path of the copy, set by addHeader; it stays null until a Content-Disposition header
	 * with a non-blank value arrives.
	 */
	private String filePath = null;


	/**
	 * Created lazily by getOutputStream, so a response that never asks for its stream opens no
	 * backup file.
	 */
	private BackupStreamWrapper backupStreamWrapper = null;



	public BackupDownloadFileResponseWrapper(HttpServletResponse response) throws IOException {
		super(response);
	}

	@Override
	public void flushBuffer() throws IOException {
		super.flushBuffer();
		if(backupStreamWrapper!=null) {
			backupStreamWrapper.flush();
		}
	}

	@Override
	public void addHeader(String name, String value) {
		super.addHeader(name, value);

		// If a value has no part of the form filename=..., fileName stays empty and the copy is
		// named "<id>_". A part with a second '=' splits into more than two pieces and is skipped,
		// as is "filename*".
		if("Content-Disposition".equals(name)) {
			String fileName = "";
			if(StringUtil.isNotBlank(value)) {
				try {
					String[] values = value.split(";");
					for(String part : values) {
						String[] nameValue = part.split("=");
						if(nameValue.length == 2 && "filename".equalsIgnoreCase(StringUtil.trim(nameValue[0]))) {
							fileName = getBaseName(nameValue[1]);
							break;
						}
					}
					String tempDir = FileUtil.getJesUserDir();
					File file = new File(tempDir);
					file = new File(tempDir, "jesDownloadLog/" + DateUtil.getToday());
					if(!file.exists()) {
						file.mkdirs();
					}
					String jesRequestId = getJesRequestId();
					// For example, id abc with filename report.zip gives
					// .../jesDownloadLog/<today>/abc_report.zip. Any quotes around the filename
					// are kept as part of the name.
					filePath = file.getAbsolutePath() + "/" + jesRequestId + "_" + fileName;
					if(backupStreamWrapper!=null) {
						backupStreamWrapper.setFilePath(filePath);
					}
				}catch(Throwable e) {
					logger.error("", e);
				}
			}
		}
	}

	/**
	 * Keeps only the text after the last '/' or '\'. For example, "a/b\c.txt" has '/' at 1 and '\'
	 * at 3, so the max is 3 and the result is "c.txt". A value with neither separator is returned
	 * whole.
	 */
	private static String getBaseName(String name) {
		int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return idx >= 0 ? name.substring(idx + 1) : name;
	}

	/**
	 * The id RequestDebugInterceptor put on the current request, so the copy matches that
	 * request's jes_sql_log4j rows; a random one when the request was not logged.
	 */
	protected String getJesRequestId() {
		// This is null when no Spring request is bound to the current thread, and that case falls
		// through to a random UUID.
		RequestAttributes ra = RequestContextHolder.getRequestAttributes();
		String jesRequestId = ra == null ? null : (String) ra.getAttribute("jesRequestId", RequestAttributes.SCOPE_REQUEST);
		if(StringUtil.isBlank(jesRequestId)) {
			jesRequestId = StringUtil.getUUID();
		}

		return jesRequestId;
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		if(null==backupStreamWrapper) {
			backupStreamWrapper = new BackupStreamWrapper(super.getOutputStream());
			if(StringUtil.isNotBlank(filePath)) {
				backupStreamWrapper.setFilePath(filePath);
			}
		}
		return backupStreamWrapper;
	}

	/**
	 * Must run after the servlet chain so that the TMP_ file is closed and renamed. It does
	 * nothing if the stream was never requested.
	 */
	public void finish(){
		if(backupStreamWrapper!=null) {
			try {
				backupStreamWrapper.close();//关闭流
			} catch (IOException e) {
				logger.error("", e);
			}
		}
	}

	/**
	 * Only write(int) is overridden. The inherited array writes of OutputStream loop over it, so
	 * every byte reaches both streams.
	 */
	public class BackupStreamWrapper extends ServletOutputStream{
		private OutputStream originOutputStream;//原始流
		private OutputStream backupOutputStream;//备份流
		private String filePathTmp;//临时文件路径
		private String filePath;//备份文件路径

		/**
		 * The temp path and the file stream are fixed by the first call. A later call changes only
		 * the final name that close() renames to.
		 */
		public void setFilePath(String filePath) {
			this.filePath = filePath;
			if(null==filePathTmp) {
				File file = new File(filePath);
				filePathTmp = file.getParent() + "/TMP_" + file.getName();
			}

			if(backupOutputStream==null) {
				try {
					backupOutputStream = new FileOutputStream(filePathTmp);
				} catch (FileNotFoundException e) {
					logger.error("", e);
				}
			}
		}

		public BackupStreamWrapper(OutputStream outputStream) {
			this.originOutputStream = outputStream;
		}

		@Override
		public void write(int b) throws IOException {
			originOutputStream.write(b);//向原始流写内容
			if(backupOutputStream!=null) {
				backupOutputStream.write(b);//向备份流写内容

			}
		}

		@Override
		public void flush() throws IOException {
			originOutputStream.flush();
			if(backupOutputStream!=null) {
				backupOutputStream.flush();
			}
		}

		/**
		 * Until this runs, the copy exists only as TMP_<name>, so a file under its final name is
		 * one whose stream was closed.
		 */
		@Override
		public void close() throws IOException {
			// 关闭备份流后把临时文件改名为正式文件，原始流不在此关闭
			if(backupOutputStream!=null) {
				backupOutputStream.close();
				try {
					File tempFile = new File(filePathTmp);
					File targetFile = new File(filePath);
					tempFile.renameTo(targetFile);
				}catch(Exception e) {
					logger.error("", e);
				}
			}
		}

		@Override
		public boolean isReady() {
			return false;
		}

		@Override
		public void setWriteListener(WriteListener writeListener) {
		}
	}

}
