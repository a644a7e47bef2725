/*
 * Mutable bean for one lock row: which server holds a lock group, whether the lock is held, and
 * since when. Nothing here acquires or releases the lock; lockFlag and lockTime are plain text set
 * by callers.
 */
package jes.pub.entity;

/**
 * Djob 锁（jes_djob_lock 一行）。
 */
public class DjobLock {

	private String lockGroup;	// 锁组
	private String serverName;	// 持有锁的服务
	private String lockFlag;	// Y/N
	private String lockTime;	// 加锁时间

	public String getLockGroup() {
		return lockGroup;
	}

	public void setLockGroup(String lockGroup) {
		this.lockGroup = lockGroup;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getLockFlag() {
		return lockFlag;
	}

	public void setLockFlag(String lockFlag) {
		this.lockFlag = lockFlag;
	}

	public String getLockTime() {
		return lockTime;
	}

	public void setLockTime(String lockTime) {
		this.lockTime = lockTime;
	}
}
