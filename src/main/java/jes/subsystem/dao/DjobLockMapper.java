/*
 * Keeps one jes_djob_lock row per LOCK_GROUP, recording SERVER_NAME, LOCK_FLAG and LOCK_TIME,
 * through MyBatis annotated SQL over DjobLock. Other queries come from DjobLockMapperDAO.
 */
package jes.subsystem.dao;

import jes.pub.entity.DjobLock;
import jes.subsystem.daoX.DjobLockMapperDAO;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DjobLockMapper extends DjobLockMapperDAO {
    /**
     * The single String parameter binds to #{lockGroup} whatever its name, since MyBatis passes a
     * lone simple argument directly.
     */
    @Delete({
        "delete from jes_djob_lock",
        "where LOCK_GROUP = #{lockGroup,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String lockGroup);

    @Insert({
        "insert into jes_djob_lock (LOCK_GROUP, SERVER_NAME, ",
        "LOCK_FLAG, LOCK_TIME)",
        "values (#{lockGroup,jdbcType=VARCHAR}, #{serverName,jdbcType=VARCHAR}, ",
        "#{lockFlag,jdbcType=VARCHAR}, #{lockTime,jdbcType=VARCHAR})"
    })
    int insert(DjobLock record);

    int insertSelective(DjobLock record);

    @Select({
        "select",
        "LOCK_GROUP, SERVER_NAME, LOCK_FLAG, LOCK_TIME",
        "from jes_djob_lock",
        "where LOCK_GROUP = #{lockGroup,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    DjobLock selectByPrimaryKey(String lockGroup);

    int updateByPrimaryKeySelective(DjobLock record);

    /**
     * The where clause checks LOCK_GROUP only, so this overwrites SERVER_NAME, LOCK_FLAG and
     * LOCK_TIME whatever they currently hold. It returns 1 if the group row exists and 0 if not.
     */
    @Update({
        "update jes_djob_lock",
        "set SERVER_NAME = #{serverName,jdbcType=VARCHAR},",
          "LOCK_FLAG = #{lockFlag,jdbcType=VARCHAR},",
          "LOCK_TIME = #{lockTime,jdbcType=VARCHAR}",
        "where LOCK_GROUP = #{lockGroup,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DjobLock record);
}
