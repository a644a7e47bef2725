/*
 * Stores extension text per object in jes_meta_define_ex and lets callers page through it in
 * creation order, count it, and delete it per object or wholesale. It has no parent mapper, and
 * its query maps columns with inline @Results rather than a named result map.
 */
package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.MetaDefineEx;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.session.RowBounds;

public interface MetaDefineExMapper {

    /**
     * Filters on OBJ_ID alone, bound positionally as #{0}, so every row with that id goes
     * regardless of MODULE_ID.
     */
    @Delete("DELETE FROM jes_meta_define_ex WHERE OBJ_ID = #{0,jdbcType=VARCHAR}")
    int deleteBySsIdAndObjId(String ssIdAndObjId);

    /**
     * Gives no column list, so the four values must match the table's column order.
     */
    @Insert("INSERT INTO jes_meta_define_ex values(#{moduleId,jdbcType=VARCHAR},#{objId,jdbcType=VARCHAR}," +
            "#{objEx,jdbcType=VARCHAR},#{createTime,jdbcType=VARCHAR})")
    int insert(MetaDefineEx record);


    @Select("SELECT count(1) FROM jes_meta_define_ex")
    int count();

    /**
     * Paired with count() for paging: MyBatis applies the RowBounds offset and limit to this
     * CREATE_TIME-ordered result.
     */
    @Results({
            @Result(property = "moduleId", column = "MODULE_ID"),
            @Result(property = "objId", column = "OBJ_ID"),
            @Result(property = "objEx", column = "OBJ_EX"),
            @Result(property = "createTime", column = "CREATE_TIME")
    })
    @Select("SELECT * FROM jes_meta_define_ex ORDER BY CREATE_TIME")
    List<MetaDefineEx> select(RowBounds rb);

    /**
     * Empties the table and returns how many rows were removed.
     */
    @Delete("DELETE FROM jes_meta_define_ex")
    int deleteAllObjIds();
}
