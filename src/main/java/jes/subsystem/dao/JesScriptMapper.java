/*
 * Declares data access for JesScript rows as plain method signatures with no SQL annotations, so
 * MyBatis resolves each call to the mapped statement whose id is this interface name plus the
 * method name.
 */
package jes.subsystem.dao;

import java.util.List;
import java.util.Map;

import jes.pub.entity.JesScript;
import jes.pub.entity.JesScriptKey;

import org.apache.ibatis.session.RowBounds;

public interface JesScriptMapper {
    int deleteByPrimaryKey(JesScriptKey key);

    int insert(JesScript record);

    int insertSelective(JesScript record);

    JesScript selectByPrimaryKey(JesScriptKey key);

    int updateByPrimaryKeySelective(JesScript record);

    int updateByPrimaryKeyWithBLOBs(JesScript record);

    int updateByPrimaryKey(JesScript record);
    
	int getcountJesScript(Map<String, String> params);
	
	List<Map<String, String>> getJesScriptByPage(RowBounds rowBounds,Map<String, String> params);
}
