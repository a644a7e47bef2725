/*
 * Reads jes_dictionary rows selected by DICT_TYPE, SS_ID or filters built by the provider.
 * Depending on the method, results come back as Dictionary entities, Entry pairs or string maps.
 */
package jes.subsystem.daoX;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.Dictionary;
import jes.subsystem.dao.JesSqlProvider;
import jes.tools.Entry;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface DictionaryMapperDao {
    /**
     * MyBatis takes the RowBounds argument as the offset and limit, and only the map reaches
     * JesSqlProvider.
     */
    @SelectProvider(type = JesSqlProvider.class, method = "selectDictionaryByCondition")
    @ResultMap("BaseResultMap")
    List<HashMap<String,String>> listDictionaries(RowBounds rowBounds,Map<String, String> parameters);
    
    @Select("select DICT_KEY ,DICT_VALUE,SS_ID from jes_dictionary where DICT_TYPE='DICTIONARY_KEY' order by DICT_KEY")
    List<HashMap<String, String>> getKeyValue();
    
    @Select("select * from jes_dictionary where DICT_TYPE='BUS_TYPE'")
    @ResultMap("BaseResultMap")
    List<Dictionary> getBusType();

    /**
     * The placeholder name differs from the Java parameter name but still binds, because a single
     * unannotated parameter is used for any name.
     */
    @Select({
        "select DICT_KEY, DICT_VALUE",
        "from jes_dictionary",
        "where DICT_TYPE = #{DICT_TYPE,jdbcType=VARCHAR}"
    })
    @Results({
        @Result(id=true,property="key",column="DICT_KEY"),
        @Result(property="value",column="DICT_VALUE")
    })
    List<Entry<String, String>> selectByType(String dictType);
    
    @Select("SELECT DICT_TYPE,DICT_KEY, DICT_VALUE FROM jes_dictionary")
    @Results({
        // For a Map result, the mapped properties become the map keys, so each map holds type, key
        // and value instead of the column names.
        @Result(id=true,property="type",column="DICT_TYPE"),
        @Result(id=true,property="key",column="DICT_KEY"),
        @Result(property="value",column="DICT_VALUE")
    })
    List<Map<String, String>> getDictionary();
    
    @Select("SELECT * FROM jes_dictionary WHERE DICT_TYPE = #{0,jdbcType=VARCHAR} ORDER BY V3, DICT_KEY ")
    @Results({
        // Each map uses these property names as keys; for example, V3 arrives under v3 and
        // KEY_DESC under keyDesc.
        @Result(id=true,property="type",column="DICT_TYPE"),
        @Result(id=true,property="key",column="DICT_KEY"),
        @Result(property="value",column="DICT_VALUE"),
        @Result(property="keyDesc",column="KEY_DESC"),
        @Result(property="valueEx",column="VALUE_EX"),
        @Result(property="systemKey",column="SYSTEM_KEY"),
        @Result(property="v1",column="V1"),
        @Result(property="v2",column="V2"),
        @Result(property="v3",column="V3"),
        @Result(property="v4",column="V4"),
        @Result(property="v5",column="V5")
    })
    List<Map<String, String>> getDictionaryByType(String dictType);
    
    /**
     * Returns the same rows as getKeyValue but without SS_ID and without an ORDER BY, so the
     * database decides the row order.
     */
    @Select("SELECT DICT_KEY ,DICT_VALUE FROM jes_dictionary WHERE DICT_TYPE='DICTIONARY_KEY'")
    List<Map<String, String>> getThemeKeyValue();
    
    /**
     * Both filters are equalities, so a null ssId or dictType returns no rows.
     */
    @Select("select * from  jes_dictionary where SS_ID =#{ssId} and DICT_TYPE = #{dictType} order by dict_key")
    @ResultMap("BaseResultMap")
    List<Dictionary> getDictionarysByType(@Param("ssId")String ssId,@Param("dictType")String dictType);

    /**
     * DISTINCT together with the non-null filter returns each SS_ID that has DICTIONARY_KEY rows
     * exactly once, stored under the map key ssId.
     */
    @Select("select distinct SS_ID SS_ID from jes_dictionary where DICT_TYPE='DICTIONARY_KEY' AND ss_id IS NOT null")
    @Results({
        @Result(property="ssId",column="SS_ID")
    })
    List<HashMap<String, String>> getSsIdByType();
    
    @ResultMap("BaseResultMap")
    @SelectProvider(type = JesSqlProvider.class, method = "dictionaryType")
    List<Dictionary> dictionaryType(RowBounds rowBounds,Map<String, String> parameters);
    
    @SelectProvider(type=JesSqlProvider.class,method="countDictionaryTypes")
    int countDictionaryTypes(Map<String,String> paras);
    
    @SelectProvider(type=JesSqlProvider.class,method="countDictionaries")
    int countDictionaries(Map<String,String> paras);
    
    @SelectProvider(type=JesSqlProvider.class,method="getDictinarysByCondition")
    List<Map<String, String>> getDictinarysByCondition(Map<String, String> map);
}
