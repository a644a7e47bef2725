/*
 * Reads and updates the configuration rows of one subsystem through SubSystemConfigMapper. Updates
 * run inside a transaction via MybatisBatchDAO. The handler passes in the caller's list and
 * applies updateByPrimaryKeySelective to each row.
 */
package jes.ioc.s.sys;

import java.util.List;

import jes.pub.entity.SubSystemConfig;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.dao.SubSystemConfigMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SsConfigService {
	
	@Autowired
	private SubSystemConfigMapper subSystemConfigMapper;
	@Autowired
	private MybatisBatchDAO mybatisBatchDAO;
	
	public List<SubSystemConfig> listSystemConfig(String ssId) {
		return subSystemConfigMapper.getAll(ssId);
	}

	@Transactional
	public void changeSystemConfig(final List<SubSystemConfig> list) {
		// The anonymous handler supplies the caller's list as the data and one selective
		// primary-key update for each item.
		mybatisBatchDAO.execute(SubSystemConfigMapper.class,
				new BatchHandler<SubSystemConfigMapper, SubSystemConfig>() {
					@Override
					public void doIt(SubSystemConfigMapper mapper,
							SubSystemConfig data) {
						mapper.updateByPrimaryKeySelective(data);
					}
					@Override
					public List<SubSystemConfig> getDatas() {
						return list;
					}
		});
	}
	
}
