/*
 * Coordinates a named lock among cluster servers, held as rows handled by DjobLockMapper. register
 * creates the lock row. tryLock makes one attempt to mark it held by this server and returns the
 * lock time string as a key. waitForLock repeats tryLock until it succeeds or a timeout passes.
 * unlock needs that key and the server name from ClusterService, and releases only a row matching
 * both.
 */
package jes.subsystem.s;

import java.text.MessageFormat;

import jes.pub.entity.DjobLock;
import jes.pub.runtime.JesDebugException;
import jes.subsystem.dao.DjobLockMapper;
import jes.utils.DateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JesLocksmithService {
	@Autowired
	private DjobLockMapper djobLockMapper;

	@Autowired
	private ClusterService clusterService;
	
	private static final Logger logger = Logger.getLogger(JesLocksmithService.class);


	/**
	 * 注册锁，返回注册结果
	 * @Title: register
	 * @param lockName
	 * @return
	 */
	public boolean register(String lockName){
		// Any insert failure, such as a row that already exists, is answered by checking whether
		// the row is there, so registering an existing name still returns true.
		try {
			djobLockMapper.insertDjobLock(lockName);
		}catch(Exception e){
			return djobLockMapper.selectByPrimaryKey(lockName) != null;
		}
		return true;
	}

	/**
	 * 设置适当的超时和间隔，尝试锁定
	 * @Title: waitForLock
	 * @param lockName
	 * @param timeout 超时时间（秒）
	 * @param interval 动作间隔（秒），interval不能小于1秒
	 * @return
	 */
	public String waitForLock(String lockName,long timeout,long interval){
		if(interval < 1)
			throw new JesDebugException("interval不能小于1秒");
		else if(interval >= 1 && timeout <= 3600){
			long gotoTime = System.currentTimeMillis();
			// With timeout 10 and interval 3, attempts run near 0, 3, 6, 9 and 12 seconds; the one
			// at 12 fails with 12000 ms elapsed, above 10000, so null is returned.
			while(true){
				try{
					return tryLock(lockName);
				}catch(LockFailureException e){
					long n = System.currentTimeMillis();
					if(n - gotoTime > timeout * 1000)
						return null;
				}
				try {
					Thread.sleep(interval * 1000);
				} catch (InterruptedException e) {
					return null;
				}
			}
		}else{
			throw new JesDebugException("timeout不能小于1秒也不能超过一小时");
		}
	}

	/**
	 * 尝试锁定，如果锁定失败，抛出LockFailureException，如果锁定成功，返回key
	 * @Title: tryLock
	 * @param lockName
	 * @return
	 * @throws LockFailureException 
	 */
	public String tryLock(String lockName) throws LockFailureException{
		DjobLock djobLock = new DjobLock();
		djobLock.setLockFlag("Y");
		djobLock.setServerName(clusterService.whoAmI().getServerName());
		String key = DateUtil.getNowTime();
		djobLock.setLockTime(key);
		djobLock.setLockGroup(lockName);
		// Exactly one affected row means the lock was taken.
		int r = djobLockMapper.tryLockServer(djobLock);
		if(r == 1)
			return key;
		else
			throw new LockFailureException(lockName);
	}

	public class LockFailureException extends Exception{
		public LockFailureException(String lockName) {
			this.lockName = lockName;
		}

		public String getLockName() {
			return lockName;
		}
		private String lockName;
		private static final long serialVersionUID = 616196480446630390L;
	}

	public boolean unlock(String lockName,String key) {
		DjobLock djobLock = new DjobLock();
		djobLock.setServerName(clusterService.whoAmI().getServerName());
		djobLock.setLockGroup(lockName);
		djobLock.setLockTime(key);
		// Release matches server name, lock name and key together; any count other than one is
		// logged and reported as false.
		int r = djobLockMapper.deblockingSafe(djobLock);
		if (r != 1) {
			logger.error("失败的解锁操作", new JesDebugException(MessageFormat.format("unlock failure. lockName:[{0}],key:[{1}]", lockName,key)));
			
		}
		return r == 1;
	}

	

}
