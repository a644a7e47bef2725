/*
 * Looks up a MyBatis ResultMap by id in the configuration of the sqlSessionFactory bean. It
 * returns the property names of the map's result mappings in mapping order. The method is static
 * and fetches the factory on each call.
 */
package jes.subsystem.s;

import java.util.LinkedList;
import java.util.List;

import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.ResultMapping;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.stereotype.Service;

/**
* 根据ResultMap获取对应的Property
* @param id ResultMapID
* @return
*/
@Service
public class MybatisSupportDao {

	public static List<String> getResultMapProperty(String id) {
		SqlSessionFactory sqlSessionFactory = (SqlSessionFactory) JdbcSupportDAO.getServiceBean("sqlSessionFactory");
		// MyBatis Configuration.getResultMap throws IllegalArgumentException when no result map
		// has this id.
		ResultMap resultMap = sqlSessionFactory.getConfiguration().getResultMap(id);
		List<ResultMapping> resultMappings = resultMap.getResultMappings();
		List<String> propertys = new LinkedList<String>();
		for (ResultMapping resultMapping : resultMappings) {
			propertys.add(resultMapping.getProperty());
		}
		return propertys;
	}
}
