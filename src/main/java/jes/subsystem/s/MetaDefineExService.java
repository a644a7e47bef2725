/*
 * Maintains the extension records of business objects through MetaDefineExMapper. insert replaces
 * a record, select returns one page plus the total count, and objects can be deleted in a batch
 * through MybatisBatchDAO or all at once. getInstance gives code outside Spring injection the bean
 * from the web application context.
 */
package jes.subsystem.s;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.MetaDefineEx;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.dao.MetaDefineExMapper;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * <strong>Title : </strong> MetaDefineExService.java<br>
 * <strong>Description : </strong><br>
 * 业务对象扩展信息服务。<br>
 */
@Service
public class MetaDefineExService {
	
	private final static Logger logger = Logger.getLogger(MetaDefineExService.class);
	
	@Autowired
	private MetaDefineExMapper metaDefineExMapper;
	@Autowired
	private MybatisBatchDAO mybatisBatchDAO;
	
	public void insert(MetaDefineEx mfe){
		// Existing rows for the objId are deleted before the insert. Exceptions from either step
		// are swallowed, so the caller gets no signal of success or failure.
		try {
			// 单条删除旧数据
			metaDefineExMapper.deleteBySsIdAndObjId(mfe.getObjId());
			// 插入
			metaDefineExMapper.insert(mfe);
		} catch (Exception e) {
			// 保存失败时忽略异常
		}
	}

	public Map<String,Object> select(int start,int limit){
		Map<String,Object> map = new HashMap<String,Object>();
		// total counts all rows, while datas holds only the page chosen by start and limit.
		int count = metaDefineExMapper.count();
		List<MetaDefineEx> list = metaDefineExMapper.select(new RowBounds(start,limit));
		map.put("total", count);
		map.put("datas", list);
		return map;
	}
	
	private static MetaDefineExService metaDefineExService;
	public static MetaDefineExService getInstance(){
		// Caches the bean in a static field on the first call; that call needs a running web
		// application context.
		if(null == metaDefineExService){
			WebApplicationContext context = ContextLoader.getCurrentWebApplicationContext();
			metaDefineExService = context.getBean(MetaDefineExService.class);
		}
		return metaDefineExService;
	}
	/**
	 * 批量删除指定对象的扩展信息，返回传入的对象数
	 */
	public int deleteObjIds(final String[] objIds) {
		// The batch DAO takes the ids from getDatas and calls doIt once per id with a batch
		// mapper.
		mybatisBatchDAO.execute(MetaDefineExMapper.class,new BatchHandler<MetaDefineExMapper,String>(){
			@Override
			public void doIt(MetaDefineExMapper mapper, String id) {
				mapper.deleteBySsIdAndObjId(id);
			}

			@Override
			public List<String> getDatas() {
				return Arrays.asList(objIds);
			}});
		// Returns the number of ids passed in, not the rows deleted; three ids give 3 even if none
		// existed.
		return objIds.length;
	}
	
	/** 删除所有数据 **/
	public int deleteAllObjIds() {
		return metaDefineExMapper.deleteAllObjIds();
	}
	
}
