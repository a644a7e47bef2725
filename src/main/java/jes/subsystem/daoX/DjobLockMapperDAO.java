/*
 * MyBatis mapper for jes_djob_lock, where each LOCK_GROUP row is a mutual-exclusion flag that
 * servers share. A server takes a group by flipping LOCK_FLAG from 'N' to 'Y' and reads the
 * returned count to see whether it won. It releases the group either by server name alone or by
 * server name plus LOCK_TIME. A group row must exist, created by insertDjobLock, before it can be
 * locked.
 */
package jes.subsystem.daoX;

import java.util.List;

import jes.pub.entity.DjobLock;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * tryLockServer matches only LOCK_FLAG='N', so two servers racing for one group cannot both get a
 * count of 1. deblockingSafe also compares LOCK_TIME, so a server cannot release a lock that was
 * taken again later with a different time. releaseAllLockOfme clears the flag and server but
 * leaves LOCK_TIME set, whereas deblockingByServerName also nulls LOCK_TIME and matches regardless
 * of the flag.
 */
public interface DjobLockMapperDAO {
	
	//执行Djob时候的抢锁
	@Update({
	 "UPDATE jes_djob_lock",    
     "set SERVER_NAME = #{serverName,jdbcType=VARCHAR},",        
     " LOCK_FLAG = #{lockFlag,jdbcType=VARCHAR},",        
     " LOCK_TIME = #{lockTime,jdbcType=VARCHAR}",
     "WHERE LOCK_GROUP = #{lockGroup,jdbcType=VARCHAR}",
     "AND LOCK_FLAG ='N' "
  })
	int tryLockServer(DjobLock djobLock);
	
	//正常解锁
	@Update({
	 "UPDATE jes_djob_lock",    
     "set LOCK_FLAG = 'N',",        
     "LOCK_TIME = NULL,",
     "SERVER_NAME = NULL",
     "WHERE LOCK_GROUP = #{lockGroup,jdbcType=VARCHAR}",
     "AND SERVER_NAME =#{serverName,jdbcType=VARCHAR} "
	})
	int  deblocking(DjobLock djobLock);
	
	//验证时间解锁
	@Update({
	 "UPDATE jes_djob_lock",    
     "set LOCK_FLAG = 'N',",        
     "LOCK_TIME = NULL,",
     "SERVER_NAME = NULL",
     "WHERE LOCK_GROUP = #{lockGroup,jdbcType=VARCHAR}",
     "AND SERVER_NAME =#{serverName,jdbcType=VARCHAR} ",
     "AND LOCK_TIME =#{lockTime,jdbcType=VARCHAR} "
	})
	int deblockingSafe(DjobLock djobLock);
	
	//插入锁
	@Insert({
		"INSERT INTO jes_djob_lock(LOCK_FLAG,LOCK_GROUP) VALUES(",
		"'N',",
		"#{0})"
	})
	int insertDjobLock(String lockGroup);
	
	//通过服务名称释放该服务持有的锁
	@Update({
     "UPDATE jes_djob_lock",
	 "set SERVER_NAME = NULL,",        
     " LOCK_FLAG = 'N'",
     "WHERE SERVER_NAME = #{serverName,jdbcType=VARCHAR}",
     "AND LOCK_FLAG ='Y' "
	})
	void releaseAllLockOfme(String serverName);
	
	//通过lockGroup统计锁记录数
	@Select("SELECT COUNT(*) FROM jes_djob_lock  WHERE LOCK_GROUP = #{lockGroup,jdbcType=VARCHAR}")
	int getLockInfoByLockGroup(String lockGroup);
	
	//获得所有的锁
	@Select("SELECT * FROM jes_djob_lock")
	@ResultMap({"BaseResultMap"})
	List<DjobLock> djobLockList();
	
	//通过ServerName解锁
	@Update({
	 "UPDATE jes_djob_lock",    
     "set LOCK_FLAG = 'N',",        
     "LOCK_TIME = NULL,",
     "SERVER_NAME = NULL",
     "WHERE SERVER_NAME =#{0} "
	})
	int deblockingByServerName(String serverName);
	
}
