/*
 * Runs file-producing jobs on the AsynRunner and tracks each one in the jes_download_cache table.
 * A row is inserted with status "开始生成" and the job's output goes to a temporary file. That file is
 * then stored as a blob with an end time and expiry, or the row is marked "生成失败". A synchronized
 * set of TaskKey values stops one user from launching the same job twice while it runs, and the
 * key is released when the job ends. The public overloads either copy an existing file or run a
 * caller's FileWriterTemplate, and the excuteAndWait variants block until the job's finally block
 * notifies them.
 */
package jes.subsystem.s;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.PostConstruct;

import jes.exception.PermissionDeniedException;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.LoginManager;
import jes.tools.FileWriterTemplate;
import jes.utils.CacheUtil;
import jes.utils.DateUtil;
import jes.utils.FileUtil;
import jes.utils.IOUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AsynFileService4Download {
	
	@PostConstruct
	void init(){
		CacheUtil.registerCache("JES_RESOURCE_INCLASSPATH", "JES类路径资源(css/js/png)缓存");
	}
	
	/**
	 * Identifies a job by user, subsystem, forWhat, description and download name; equality and
	 * hash also include the enclosing service instance, so keys only match within the same service
	 * object.
	 */
	class TaskKey{
		@Override
		public String toString() {
			return "TaskKey [userId=" + userId + ", ssId=" + ssId + ", forWhat=" + forWhat + ", desc=" + desc + "]";
		}


		public TaskKey(String userId, String ssId, String forWhat, String desc, String downloadFileName) {
			super();
			this.userId = userId;
			this.ssId = ssId;
			this.forWhat = forWhat;
			this.desc = desc;
			this.downloadFileName = downloadFileName;
		}


		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getEnclosingInstance().hashCode();
			result = prime * result + ((desc == null) ? 0 : desc.hashCode());
			result = prime * result + ((downloadFileName == null) ? 0 : downloadFileName.hashCode());
			result = prime * result + ((forWhat == null) ? 0 : forWhat.hashCode());
			result = prime * result + ((ssId == null) ? 0 : ssId.hashCode());
			result = prime * result + ((userId == null) ? 0 : userId.hashCode());
			return result;
		}


		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			TaskKey other = (TaskKey) obj;
			if (!getEnclosingInstance().equals(other.getEnclosingInstance())) {
				return false;
			}
			if (desc == null) {
				if (other.desc != null) {
					return false;
				}
			} else if (!desc.equals(other.desc)) {
				return false;
			}
			if (downloadFileName == null) {
				if (other.downloadFileName != null) {
					return false;
				}
			} else if (!downloadFileName.equals(other.downloadFileName)) {
				return false;
			}
			if (forWhat == null) {
				if (other.forWhat != null) {
					return false;
				}
			} else if (!forWhat.equals(other.forWhat)) {
				return false;
			}
			if (ssId == null) {
				if (other.ssId != null) {
					return false;
				}
			} else if (!ssId.equals(other.ssId)) {
				return false;
			}
			if (userId == null) {
				if (other.userId != null) {
					return false;
				}
			} else if (!userId.equals(other.userId)) {
				return false;
			}
			return true;
		}
		/**
		 * These fields are package-visible and not final; a key must not change while it sits in
		 * recallKeeper, or its hash will no longer find it.
		 */
		String userId , ssId,forWhat,desc,downloadFileName;
		private AsynFileService4Download getEnclosingInstance() {
			return AsynFileService4Download.this;
		}
	}

	private static final Logger logger = Logger.getLogger(AsynFileService4Download.class);
	@Autowired
	private AsynRunner asynRunner;
	/**
	 * Holds the keys of jobs that are queued or running; it is synchronized because worker threads
	 * remove keys while callers' threads add them.
	 */
	private Set<TaskKey> recallKeeper = Collections.synchronizedSet(new HashSet<TaskKey>());

	/**
	 * 
	 * @param fileName：已经生成好的文件
	 * @param forWhat：需要生成的文件的信息
	 * @param desc：查询条件的一些信息
	 * @param ssId：所属子系统
	 * @param downloadFileName：文件下载名字
	 */
	public void excute(final String fileName,final String forWhat,final String desc,final String ssId,final String downloadFileName){
		// Attributes the job to the currently logged-in user.
		excute(fileName, forWhat, desc, ssId, downloadFileName, LoginManager.getUserId());
	}
	public void excute(final String fileName,final String forWhat,final String desc,final String ssId,final String downloadFileName,final String userId){
		// The file already exists, so the writer only copies it. A read error is logged and passed
		// on to the caller.
		excute(new FileWriterTemplate(){//不再需要生成，直接将生成好的文件拷贝一份
			@Override
			public void write(OutputStream out) throws Exception{
				FileInputStream in = null;
				try {
					in = new FileInputStream(fileName);
					IOUtil.copy(in, out);
				} catch (Exception e) {
					logger.warn("",e);
					throw e;
				}finally{
					IOUtil.closeQuietly(in);
				}
			}
		}, forWhat, desc, ssId, downloadFileName,null,userId);
	}
	
	/**
	 * 
	 * @param ft：作用为生成需要的文件
	 * @param forWhat：保存数据库用，表示操作方式
	 * @param desc：保存数据库用，显示界面上用
	 * @param ssId:所属子系统
	 * @param downloadFileName：文件下载名字
	 */
	public void excute(final FileWriterTemplate ft,final String forWhat,final String desc,final String ssId,final String downloadFileName){
		// No holder is passed, so the caller returns as soon as the job is handed to the runner.
		excute(ft, forWhat, desc, ssId, downloadFileName,null,LoginManager.getUserId());
	}
	public void excute(final FileWriterTemplate ft,final String forWhat,final String desc,final String ssId,final String downloadFileName,final String userId){
		excute(ft, forWhat, desc, ssId, downloadFileName,null,userId);
	}
	
	/********************************************************
	 * 	等待生成文件
	*********************************************************/
	/**
	 * 等待excuteed FileWriterTemplate完成
	 */
	public void excuteAndWait(final String fileName,final String forWhat,final String desc,final String ssId,final String downloadFileName){
		// The caller holds holder's monitor from before submission until wait() releases it, so
		// the worker's notify cannot fire before the caller is waiting and be lost.
		final Object holder = new Object();
		synchronized (holder) {
			excute(new FileWriterTemplate(){//不再需要生成，直接将生成好的文件拷贝一份
				@Override
				public void write(OutputStream out) throws Exception{
					FileInputStream in = null;
					try {
						in = new FileInputStream(fileName);
						IOUtil.copy(in, out);
					} catch (Exception e) {
						logger.warn("",e);
						throw e;
					}finally{
						IOUtil.closeQuietly(in);
					}
				}
			}, forWhat, desc, ssId, downloadFileName,holder,LoginManager.getUserId());
			try {
				// An interrupt ends the wait silently and the method returns while the job may
				// still be running.
				holder.wait();
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * 等待excuteed FileWriterTemplate完成
	 */
	public void excuteAndWait(final FileWriterTemplate ft,final String forWhat,final String desc,final String ssId,final String downloadFileName){
		// Uses the same locking pattern as the file-copy variant, with the caller's own writer.
		final Object holder = new Object();
		synchronized (holder) {
			excute(ft, forWhat, desc, ssId, downloadFileName,holder,LoginManager.getUserId());
			try {
				holder.wait();
			} catch (InterruptedException e) {
			}
		}
	}
	
	/*********************************************************
	 * 	该方法的作用为生成文件
	 * ft:FileWriterTemplate
	 * forWhat:查询 。。等操作
	 * srcDesc：查询的信息
	 * ssId：子系统
	 * downloadFileName：下载文件名字
	 * holder：完成后通知holder
	**********************************************************/
	private void excute(final FileWriterTemplate ft,final String forWhat,final String srcDesc,final String ssId,final String downloadFileName,final Object holder,final String userId){
		final TaskKey taskKey = new TaskKey(userId, ssId, forWhat, srcDesc, downloadFileName);//同一类的信息，
		String desc;
		// An identical key submitted while the first is still registered is refused for ordinary
		// users. The user id "system" may repeat it, and its description gets a comma and
		// DateUtil.getNowTimeMillisecond() appended so the stored rows differ; the key itself
		// keeps the original description.
		if(!recallKeeper.add(taskKey)){
			if(!"system".equals(userId)){
				throw new PermissionDeniedException("已经下发过相同的(异步文件)任务:"+taskKey);
			}
			desc = srcDesc + "," + DateUtil.getNowTimeMillisecond();
		}else{
			desc = srcDesc;
		}
		//异步执行文件生成，结束后移除任务键并通知holder，具体操作在runCore完成
		asynRunner.run(new Runnable() {
			
			@Override
			public void run() {
				// The finally block runs whether runCore returns or throws, so the key is released
				// and any waiter is woken; each step swallows its own errors so one cannot block
				// the other.
				try {
					runCore();
				}finally{
					try {
						recallKeeper.remove(taskKey);
					} catch (Exception e) {
					}
					try{
						if (holder != null) {
							synchronized (holder) {
								holder.notify();
							}
						}
					}catch (Exception e) {
					}
				}
			}

			public void runCore(){
				// 拿到临时文件
				File tempFile = null;
				try {
					// The temporary file is created under FileUtil.TEMP_PATH_NAME with prefix
					// "afs" and suffix "tmp".
					tempFile = File.createTempFile("afs", "tmp", new File(FileUtil.TEMP_PATH_NAME));
				} catch (IOException e) {
					logger.error("生成临时文件失败！！", e);
				}
				// 将跟踪信息写入数据库
				String uuid = StringUtil.getUUID();
				logger.info("开始生成文件:[" + downloadFileName + "]," + tempFile);
				String insertSql = "INSERT INTO jes_download_cache (THE_KEY,USER_ID,FOR_WHAT,DOWNLOAD_DESC,START_TIME,END_TIME,DOWNLOAD_TIME,TIME_OUT_TIME,THE_FILE,FILE_STATUS,SS_ID,THREAD_ID,FILE_NAME) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
				FileOutputStream os = null;
				try {
					os = new FileOutputStream(tempFile);
				} catch (FileNotFoundException e) {
					logger.error("创建输出流失败！！", e);
				}
				// The tracking row is inserted before writing starts, with the end, download,
				// timeout and file columns blank.
				JdbcSupportDAO.getJdbcTemplate().update(insertSql, new Object[] { uuid, userId, forWhat, desc, DateUtil.getNowTime(), "", "", "", "", "开始生成", ssId, uuid,downloadFileName });
				boolean writeFailed = false;
				String failedSql = "UPDATE jes_download_cache SET END_TIME =?,TIME_OUT_TIME='',FILE_STATUS='生成失败' WHERE THE_KEY=?";

				// A null writer leaves the temporary file empty, and the job still goes on to the
				// success path.
				try {
					if(ft != null){
						ft.write(os);
					}
				} catch (Exception e) {
					e.printStackTrace();
					writeFailed = true;
				} finally {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// On a write failure the row gets an end time and status "生成失败", the partial file
				// is deleted, and no blob is stored.
				if (writeFailed) {
					JdbcSupportDAO.getJdbcTemplate().update(failedSql, new Object[] {DateUtil.getNowTime(),uuid });
					if(tempFile.exists()){
						tempFile.delete();
					}
					return;
				}
				FileInputStream in = null;
				try {
					in = new FileInputStream(tempFile);
				} catch (FileNotFoundException e) {
					logger.error("创建输入流错误！！", e);
				}
				try {
					// Streams the temporary file into the THE_FILE column of the row whose THE_KEY
					// equals the uuid; the uuid comes from StringUtil.getUUID, not from the
					// caller's arguments.
					JdbcUtil.blobUpdate(JdbcSupportDAO.getJdbcTemplate().getDataSource(), "jes_download_cache", "THE_FILE", "THE_KEY='" + uuid + "'", in);
					// On success the row gets the end time and status "生成完成". Its expiry comes
					// from DateUtil.getNextOffsetDay, applied to today and the
					// DOWN_LOAD_CACHE_TIMEOUT setting, with 10 passed as the fallback.
					String updateSql = "UPDATE jes_download_cache SET END_TIME ='" + DateUtil.getNowTime() + "',TIME_OUT_TIME='" + DateUtil.getNextOffsetDay((int) JesConfig.getConfigValue("DOWN_LOAD_CACHE_TIMEOUT", 10l), DateUtil.getToday()) + "',FILE_STATUS='生成完成' WHERE THE_KEY=?";
					JdbcSupportDAO.getJdbcTemplate().update(updateSql, new Object[] {uuid });
				} catch (SQLException e) {
					JdbcSupportDAO.getJdbcTemplate().update(failedSql, new Object[] {DateUtil.getNowTime(),uuid });
					logger.error("文件存入数据库失败！！", e);
				}finally {
					if(in!=null){
						try {
							in.close();
						} catch (IOException e) {
							logger.error("输入流关闭异常！！",e);
						}
					}
					// The temporary file is deleted whether or not the blob was stored, so none
					// outlives the job on this path.
					if(tempFile.exists()){
						tempFile.delete();
					}
				}
			}
		}, "异步文件生成");
	}
}
