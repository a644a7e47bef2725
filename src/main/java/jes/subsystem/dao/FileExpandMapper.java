/*
 * Stores file metadata and binary content in jes_file_ex, keyed by SS_ID and FILE_KEY, with the
 * content in FILE_BLOB. A single-row read loads the blob through ResultMapWithBLOBs. Updates come
 * in two forms so metadata can change without resending the content. Paged reads pair a RowBounds
 * window with a separate total count.
 */
package jes.subsystem.dao;

import java.util.List;
import java.util.Map;

import jes.pub.entity.FileExpand;
import jes.pub.entity.FileExpandKey;
import jes.subsystem.daoX.FileExpandMapperDao;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

public interface FileExpandMapper extends FileExpandMapperDao {
    @Delete({
        "delete from jes_file_ex",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and FILE_KEY = #{fileKey,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(FileExpandKey key);

    @Insert({
        "insert into jes_file_ex (SS_ID, FILE_KEY, ",
          "FILE_PATH, LAST_MODIFY_DATE, ",
          "FILE_DESC, FILE_LENGTH, ",
          "FILE_NAME, FILE_BLOB)",
        "values (#{ssId,jdbcType=VARCHAR}, #{fileKey,jdbcType=VARCHAR}, ",
          "#{filePath,jdbcType=VARCHAR}, #{lastModifyDate,jdbcType=VARCHAR}, ",
          "#{fileDesc,jdbcType=VARCHAR}, #{fileLength,jdbcType=DECIMAL}, ",
          "#{fileName,jdbcType=VARCHAR}, #{fileBlob,jdbcType=BLOB})"
    })
    int insert(FileExpand record);

    int insertSelective(FileExpand record);

    @Select({
        "select",
        "SS_ID, FILE_KEY, FILE_PATH, LAST_MODIFY_DATE, FILE_DESC, FILE_LENGTH, FILE_NAME, ",
        "FILE_BLOB",
        "from jes_file_ex",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and FILE_KEY = #{fileKey,jdbcType=VARCHAR}"
    })
    @ResultMap("ResultMapWithBLOBs")
    FileExpand selectByPrimaryKey(FileExpandKey key);

    int updateByPrimaryKeySelective(FileExpand record);

    /**
     * Replaces FILE_BLOB along with all five metadata columns, and a null fileBlob empties the
     * stored content.
     */
    @Update({
        "update jes_file_ex",
        "set FILE_PATH = #{filePath,jdbcType=VARCHAR},",
          "LAST_MODIFY_DATE = #{lastModifyDate,jdbcType=VARCHAR},",
          "FILE_DESC = #{fileDesc,jdbcType=VARCHAR},",
          "FILE_LENGTH = #{fileLength,jdbcType=DECIMAL},",
          "FILE_NAME = #{fileName,jdbcType=VARCHAR},",
          "FILE_BLOB = #{fileBlob,jdbcType=BLOB}",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and FILE_KEY = #{fileKey,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKeyWithBLOBs(FileExpand record);

    /**
     * Leaves FILE_BLOB as stored, for changes that touch only the path, date, description, length
     * or name.
     */
    @Update({
        "update jes_file_ex",
        "set FILE_PATH = #{filePath,jdbcType=VARCHAR},",
          "LAST_MODIFY_DATE = #{lastModifyDate,jdbcType=VARCHAR},",
          "FILE_DESC = #{fileDesc,jdbcType=VARCHAR},",
          "FILE_LENGTH = #{fileLength,jdbcType=DECIMAL},",
          "FILE_NAME = #{fileName,jdbcType=VARCHAR}",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and FILE_KEY = #{fileKey,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(FileExpand record);
    
	/**
	 * The SQL has no limit clause, so MyBatis applies the RowBounds by skipping offset rows and
	 * stopping after limit rows. RowBounds(20, 10) gives rows 21 to 30 in whatever order the
	 * database returns them.
	 */
	@Select("select * from jes_file_ex")
    @ResultMap("BaseResultMap")
	List<FileExpand> selectPageFileInfo(RowBounds rowBounds);
	
	/**
	 * Counts every row without a filter, matching the unfiltered table that selectPageFileInfo
	 * pages through.
	 */
	@Select("select count(*) from jes_file_ex")
	public int selectAllFileInfoCount();
    

 	/**
 	 * RowBounds is not bound as a parameter, so queryMap alone becomes the parameter object and
 	 * its keys can be named directly in the statement.
 	 */
 	public List<FileExpand> listPageByMap(RowBounds  rowBounds,Map<String,String> queryMap);

}
