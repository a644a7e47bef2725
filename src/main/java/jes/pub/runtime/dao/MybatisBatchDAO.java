/*
 * Runs a caller-supplied batch of mapper calls in one MyBatis BATCH session with manual commits.
 * execute opens a session with autocommit off and takes the item list from the handler. It calls
 * doIt once per item and commits every commitThreshold items, plus once more for any remainder. An
 * exception rolls back only the part not yet committed, so earlier chunks stay in the database; it
 * is then logged and rethrown as a RuntimeException, and the session is closed in every case.
 */
package jes.pub.runtime.dao;

import java.util.Iterator;
import java.util.List;

import jes.pub.runtime.JesConfig;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MybatisBatchDAO {
  private static final Logger logger = Logger.getLogger(MybatisBatchDAO.class);
  private SqlSessionFactory sqlSessionFactory = null;

  @Autowired
  public void setSqlSessionFactory(SqlSessionFactory sqlSessionFactory) {
    this.sqlSessionFactory = sqlSessionFactory;
  }

  public <Mapper, T> boolean execute(Class<Mapper> mc, BatchHandler<Mapper, T> batchHandler) {
    long commitThreshold = JesConfig.getConfigValue("JES_BATCH_COMMIT_THRESHOLD", 100L);
    SqlSession session = sqlSessionFactory.openSession(ExecutorType.BATCH, false);
    Mapper mapper = session.getMapper(mc);
    try {
      int i = 0;
      List<T> datas = batchHandler.getDatas();
      T data;
      for (Iterator<T> iter = datas.iterator(); iter.hasNext();) {
        data = iter.next();
        batchHandler.doIt(mapper, data);
        i++;
        // With the default threshold of 100 and 250 items, commits run after items 100 and 200,
        // and the last 50 are committed after the loop.
        if (i % commitThreshold == 0) {
          session.commit();
          i = 0;
        }
      }
      if (i > 0)
        session.commit();
      return true;
    } catch (Exception dce) {
      logger.error("execute(Class<Mapper>, BatchHandler<Mapper>) - 数据库操作失败", dce);
      session.rollback();
      throw new RuntimeException("数据库操作失败");
    } finally {
      session.close();
    }
  }
}
