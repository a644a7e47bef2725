/*
 * Reads and writes dis_file rows, each of which links a FILE_ID to an SS_ID; every statement keys
 * on the single FILE_ID string.
 */
package jes.subsystem.dao;

import jes.pub.entity.FileList;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface FileListMapper {
    @Delete({
        "delete from dis_file",
        "where FILE_ID = #{fileId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String fileId);

    @Insert({
        "insert into dis_file (FILE_ID, SS_ID)",
        "values (#{fileId,jdbcType=VARCHAR}, #{ssId,jdbcType=VARCHAR})"
    })
    int insert(FileList record);

    int insertSelective(FileList record);

    /**
     * Returns null when no row has this FILE_ID.
     */
    @Select({
        "select",
        "FILE_ID, SS_ID",
        "from dis_file",
        "where FILE_ID = #{fileId,jdbcType=VARCHAR}"
    })
    @ResultMap("jes.subsystem.dao.FileListMapper.BaseResultMap")
    FileList selectByPrimaryKey(String fileId);

    int updateByPrimaryKeySelective(FileList record);

    /**
     * SS_ID is the only non-key column, so this reassigns the file to another SS_ID, and a null
     * ssId clears it.
     */
    @Update({
        "update dis_file",
        "set SS_ID = #{ssId,jdbcType=VARCHAR}",
        "where FILE_ID = #{fileId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(FileList record);
}
