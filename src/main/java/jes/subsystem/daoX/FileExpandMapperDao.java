/*
 * Reads and writes rows of jes_file_ex, where each file record is addressed by the pair of
 * subsystem id and file key. Metadata is inserted and updated separately from the FILE_BLOB
 * column, which only getFileImg and getFileBlob read. The list queries return all rows of one
 * subsystem or of the whole table through BaseResultMap rather than the blob-carrying map.
 */
package jes.subsystem.daoX;

import java.util.List;

import jes.pub.entity.FileExpand;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface FileExpandMapperDao {
    /**
     * Selects the metadata columns plus FILE_BLOB for one subsystem and key, mapped through
     * ResultMapWithBLOBs.
     */
    @Select({
        "select",
        "SS_ID, FILE_KEY, FILE_PATH, LAST_MODIFY_DATE, FILE_DESC, FILE_LENGTH, FILE_NAME, ",
        "FILE_BLOB",
        "from jes_file_ex",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
        "and FILE_KEY = #{fileKey,jdbcType=VARCHAR}"
    })
    @ResultMap("ResultMapWithBLOBs")
    FileExpand getFileImg(@Param("ssId") String ssId, @Param("fileKey") String fileKey);


    /**
     * FILE_BLOB is not among the inserted columns, so this writes metadata only; the return value
     * is the inserted row count.
     */
    @Insert({
        "insert into jes_file_ex (SS_ID, FILE_KEY, ",
        "FILE_PATH, LAST_MODIFY_DATE, ",
        "FILE_DESC, FILE_LENGTH ,FILE_NAME)",
        "values (#{ssId,jdbcType=VARCHAR}, #{fileKey,jdbcType=VARCHAR}, ",
        "#{filePath,jdbcType=VARCHAR}, #{lastModifyDate,jdbcType=VARCHAR}, ",
        "#{fileDesc,jdbcType=VARCHAR}, #{fileLength,jdbcType=DECIMAL}, ",
        "#{fileName,jdbcType=VARCHAR})"
    })
    int insertNewFileRecord(FileExpand record);

    /**
     * Only the modification date and length change; returns the number of rows matched by
     * subsystem and key, 0 when no such record exists.
     */
    @Update({
        "update jes_file_ex",
          "set LAST_MODIFY_DATE = #{lastModifyDate,jdbcType=VARCHAR},",
           "FILE_LENGTH = #{fileLength,jdbcType=DECIMAL} ",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
        "and FILE_KEY = #{fileKey,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    int updateFil(FileExpand fileExpand);

    /**
     * Returns the blob column as whatever Java object MyBatis yields for it when the target type
     * is Object.
     */
    @Select({
        "select FILE_BLOB from jes_file_ex where SS_ID = #{ssId,jdbcType=VARCHAR}",
        "and FILE_KEY = #{fileKey,jdbcType=VARCHAR}"
    })
    Object getFileBlob(@Param("ssId") String ssId, @Param("fileKey") String fileKey);

    @Delete({
        "delete from jes_file_ex",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and FILE_KEY = #{fileKey,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    int deleteByKey(@Param("ssId") String ssId, @Param("fileKey") String fileKey);

    @Select({
            "select * from jes_file_ex where SS_ID = #{ssId,jdbcType=VARCHAR} "
        })
        @ResultMap("BaseResultMap")
    List<FileExpand> selectFileInfoBySsId(String ssId);

    @Select({
            "select * from jes_file_ex"
        })
        @ResultMap("BaseResultMap")
    List<FileExpand> selectAllFileInfo();
}
