/*
 * Spring JDBC data access for role-resource mappings, subsystem admins, users,
 * resource-implementation selection, caller-supplied SQL, and files stored as blobs. The
 * DataSource is injected into JdbcDaoSupport through a private autowired setter. Once the template
 * is configured, a background thread calls initBCache until it succeeds. initBCache loads the
 * institution cache through Login.getCachedBank and installs the default role-resource query. Most
 * role-resource methods extend that query by string concatenation, so initBCache or
 * setRoleResouceSQL must have run before them. Paged variants wrap their SQL with
 * JdbcUtil.getPagingSQL for the database type that JdbcSupportDAO reports. The file methods move
 * blobs between jes_file_ex or caller-named tables, a temp directory and an HTTP response.
 */
package jes.pub.runtime.dao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import jes.pub.runtime.JesConfig;
import jes.pub.runtime.Login;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.FileUtil;
import jes.utils.IOUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Service;

@Service
public class SysSpringJdbcDAO extends JdbcDaoSupport implements InitializingBean {
  private static final Logger logger = Logger.getLogger(SysSpringJdbcDAO.class);
  /**
   * Passed to Login.getCachedBank when initBCache builds the institution cache.
   */
  @Autowired
  private InstMapper instMapper;

  /**
   * Private setter so Spring can hand the DataSource to JdbcDaoSupport, which builds the
   * JdbcTemplate that every query here uses.
   */
  @Autowired
  private void setDataSourceAutowired(DataSource dataSource) {
    super.setDataSource(dataSource);
  }

  /**
   * Runs when JdbcDaoSupport sets up its template; the cache load moves to a separate thread, so
   * this call returns without waiting for the database.
   */
  @Override
  protected void initTemplateConfig() {
    super.initTemplateConfig();
    // Load caches in the background, retrying every 20 seconds until the database is reachable
    new Thread(new Runnable() {
      @Override
      public void run() {
        // The loop ends only when initBCache completes without an exception; an interrupted wait
        // is logged and the next attempt follows at once.
        while (true) {
          try {
            initBCache();
            return;
          } catch (Exception e) {
            logger.error("获取数据库类型失败,20秒后系统会进行重试.", e);
            try {
              Thread.sleep(20000);
            } catch (InterruptedException et) {
              logger.warn("$Runnable.run() - exception ignored", et);
            }
          }
        }
      }
    }).start();
  }

  /**
   * Builds the institution cache, then installs the default role-resource query only if the field
   * is still null. Its two placeholders are ROLE_ID then SS_ID. It ends inside a WHERE clause, so
   * callers can append further " and ..." conditions and an order by.
   */
  public void initBCache() {
    logger.info("初始化机构树缓存...");
    Login.getCachedBank(instMapper);
    if (null == roleResouceSQL) {
      setRoleResouceSQL(
          "SELECT m.SS_ID, SS.SS_NAME, m.ROLE_ID,R.ROLE_NAME, m.RES_ID,RES.RESOURCE_NAME, m.RES_IMP_ID, m.RES_IMP_NAME "
              + "FROM jes_role_resource m INNER JOIN jes_sub_system SS ON m.SS_ID = SS.SS_ID INNER JOIN jes_auth_role  R "
              + "ON m.ROLE_ID = R.ROLE_ID AND m.SS_ID=R.SS_ID "
              + "INNER JOIN jes_resource_reg RES ON RES.SS_ID = m.SS_ID AND RES.RESOURCE_ID=m.RES_ID "
              + "WHERE m.ROLE_ID=? AND m.SS_ID=?");
    }
  }

  /**
   * Base query for one role in one subsystem; it stays null until initBCache or setRoleResouceSQL
   * sets it, and the methods below append text to it.
   */
  private String roleResouceSQL;

  /**
   * A value set here before initBCache runs is kept, because initBCache fills the field only when
   * it is null.
   */
  public void setRoleResouceSQL(String roleResouceSQL) {
    this.roleResouceSQL = roleResouceSQL;
  }

  /**
   * Paging syntax is chosen by JdbcUtil from the database type reported by JdbcSupportDAO; offset
   * and limit pass through unchanged.
   */
  protected String getPagingSQL(String sql, int offset, int limit) {
    return JdbcUtil.getPagingSQL(JdbcSupportDAO.getDbType(), sql, offset, limit);
  }

  /**
   * Arguments bind in the base query's placeholder order: roleId, then ssId.
   */
  public List<Map<String, Object>> getRoleResource4Extjs(String roleId, String ssId) {
    return getJdbcTemplate().queryForList(roleResouceSQL, new Object[] { roleId, ssId });
  }

  /**
   * Same joins as the role-resource query but with no WHERE clause, so it returns every mapping
   * across all roles and subsystems.
   */
  private final String sqls = "select m.ss_id, ss.ss_name, m.role_id,r.role_name, m.res_id,res.resource_name, m.res_imp_id, m.res_imp_name from jes_role_resource m inner join jes_sub_system ss on m.ss_id = ss.ss_id inner join jes_auth_role  r on m.role_id = r.role_id and m.ss_id=r.ss_id inner join jes_resource_reg res on res.ss_id = m.ss_id";

  public List<Map<String, Object>> getRoleResource4Extjs() {
    return getJdbcTemplate().queryForList(sqls);
  }

  /**
   * Appends a third placeholder on m.res_id, bound to resType, and orders by res_id before the
   * statement is wrapped for paging.
   */
  public List<Map<String, Object>> getRoleResource4Extjs(String roleId, String ssId, String resType, int start, int limit) {
    String sql = getPagingSQL(roleResouceSQL + " and m.res_id=? order by m.res_id", start, limit);
    return getJdbcTemplate().queryForList(sql, new Object[] { roleId, ssId, resType });
  }

  /**
   * Uses the same SQL text and parameters as the paged method above, so the total matches the rows
   * those pages are drawn from.
   */
  public long getRoleResource4ExtjsCount(String roleId, String ssId, String resType) {
    return JdbcUtil.getCount(roleResouceSQL + " and m.res_id=? order by m.res_id", getJdbcTemplate(), roleId, ssId, resType);
  }

  /**
   * Unfiltered by resource: lists every mapping of one role in one subsystem, ordered by res_id,
   * one page at a time.
   */
  public List<Map<String, Object>> getRoleResourcePaging(String roleId, String ssId, int start, int limit) {
    String sql = getPagingSQL(roleResouceSQL + " order by m.res_id", start, limit);
    return getJdbcTemplate().queryForList(sql, new Object[] { roleId, ssId });
  }

  /**
   * Total matching getRoleResourcePaging for the same role and subsystem.
   */
  public long getRoleResource4ExtjsCount(String roleId, String ssId) {
    return JdbcUtil.getCount(roleResouceSQL + " order by m.res_id", getJdbcTemplate(), roleId, ssId);
  }

  /**
   * Pages over all mappings; the query has no ORDER BY, so row order across pages is left to the
   * database.
   */
  public List<Map<String, Object>> getRoleResourcePaging(int start, int limit) {
    String sql = getPagingSQL(sqls, start, limit);
    return getJdbcTemplate().queryForList(sql);
  }

  /**
   * Reads jes_role_resource_eyes, which adds an EYES_STAT column. JdbcUtil.makeSqlCondition builds
   * SQL from conditionMap into the template that holds the ${condition} placeholder after (1=1),
   * and the result is then paged.
   */
  public List<Map<String, Object>> getRoleResourcePagingEyes(int start, int limit, Map<String, String> conditionMap) {
    String sql = "SELECT m.SS_ID, SS.SS_NAME, m.ROLE_ID,R.ROLE_NAME, m.RES_ID,RES.RESOURCE_NAME, m.RES_IMP_ID, m.RES_IMP_NAME,m.EYES_STAT " + "FROM jes_role_resource_eyes m  INNER JOIN jes_sub_system SS ON m.SS_ID = SS.SS_ID INNER JOIN jes_auth_role  R "
        + "ON m.ROLE_ID = R.ROLE_ID AND m.SS_ID=R.SS_ID "
        + "INNER JOIN jes_resource_reg RES ON RES.SS_ID = m.SS_ID AND RES.RESOURCE_ID=m.RES_ID where (1=1) ${condition}";
    sql = getPagingSQL(JdbcUtil.makeSqlCondition(conditionMap, sql), start, limit);
    return getJdbcTemplate().queryForList(sql);
  }

  /**
   * Uses the same joins and condition template as getRoleResourcePagingEyes without paging, so the
   * count covers the full filtered set behind those pages.
   */
  public int getRoleResourceCountEyes(Map<String, String> conditionMap) {
    String sql = "SELECT count(*) FROM jes_role_resource_eyes m  INNER JOIN jes_sub_system SS ON m.SS_ID = SS.SS_ID INNER JOIN jes_auth_role  R "
        + "ON m.ROLE_ID = R.ROLE_ID AND m.SS_ID=R.SS_ID "
        + "INNER JOIN jes_resource_reg RES ON RES.SS_ID = m.SS_ID AND RES.RESOURCE_ID=m.RES_ID where (1=1) ${condition}";
    sql = JdbcUtil.makeSqlCondition(conditionMap, sql);
    // count(*) without GROUP BY always returns exactly one row, which queryForObject requires; the
    // Integer is unboxed into count.
    int count = getJdbcTemplate().queryForObject(sql, Integer.class);
    return count;
  }

  /**
   * Builds an HSSF workbook in memory: row 0 holds the column labels, each result row follows from
   * row 1, and every value is written as text read with getString.
   */
  public HSSFWorkbook writeRoleResourceExcel(String roleId, String ssId) {
    return getJdbcTemplate().query(roleResouceSQL + " order by m.res_id", new ResultSetExtractor<HSSFWorkbook>() {
      @Override
      public HSSFWorkbook extractData(ResultSet rs) throws SQLException, DataAccessException {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet();
        ResultSetMetaData metaData = rs.getMetaData();
        int columnCount = metaData.getColumnCount();
        int rows = 0;
        HSSFRow rowCaption = sheet.createRow(rows);
        // JDBC columns start at 1 while POI cells start at 0, hence c - 1; for example, column 1
        // (SS_ID) goes into cell 0.
        for (int c = 1; c <= columnCount; c++) {
          HSSFCell cell = rowCaption.createCell(c - 1);
          cell.setCellValue(new HSSFRichTextString(metaData.getColumnLabel(c)));
        }
        // rows is bumped before each data row, so three result rows fill sheet rows 1 to 3 below
        // the caption.
        while (rs.next()) {
          rows++;
          HSSFRow r = sheet.createRow(rows);
          for (int c = 1; c <= columnCount; c++) {
            HSSFCell cell = r.createCell(c - 1);
            cell.setCellValue(new HSSFRichTextString(rs.getString(c)));
          }
        }
        return wb;
      }
    }, new Object[] { roleId, ssId });
  }

  /**
   * Admin rows joined with subsystem and user names; the leading and trailing spaces let a WHERE
   * clause be appended directly.
   */
  private final String ssAdminSql = " select m.SS_ID, m.USER_ID, ss.SS_NAME, u.USER_CNAME, m.ADMIN_LEVEL, m.TECH_ADMIN, m.BUS_ADMIN from jes_ss_admin m inner join jes_sub_system ss on m.ss_id = ss.ss_id inner join jes_user u on u.user_id = m.user_id ";

  public List<Map<String, Object>> getSsAdminList(String ssId) {
    return getJdbcTemplate().queryForList(ssAdminSql + " where ss.ss_id=?", new Object[] { ssId });
  }

  /**
   * Users whose password_inited is 'Q'; department and institution are left joins, so users
   * without either still appear with null names.
   */
  private final String passwordSql = "select u.USER_ID,u.USER_CNAME,u.tel,u.MOBILE,u.EMAIL,d.DEPART_NAME,i.INST_NAME from jes_user u left join jes_department d on u.depart_id=d.depart_id left join jes_inst i on u.inst_id=i.inst_id where u.password_inited='Q' ";

  public List<Map<String, Object>> getUserList() {
    return getJdbcTemplate().queryForList(passwordSql);
  }

  /**
   * These pass-through helpers run the caller's SQL exactly as given, with no bound parameters.
   */
  public List<List<String>> getListList(String sql) {
    return JdbcUtil.getListList(sql, getJdbcTemplate());
  }

  public List<Map<String, Object>> getMaptList(String sql) {
    return getJdbcTemplate().queryForList(sql);
  }

  public List<Map<String, Object>> getOnePageMaptList(String sql, int offset, int limit) {
    return getJdbcTemplate().queryForList(getPagingSQL(sql, offset, limit));
  }

  /**
   * Wraps the caller's query as subquery a and left-joins the grants of one role, so each row gets
   * selected 'Y' when a grant with the same res_imp_id exists and 'N' otherwise. The grant table
   * is jes_role_resource_eyes when config BSYS_FOUR_EYES_SENIOR is "Y", else jes_role_resource.
   * The caller's query must expose res_imp_id, and the three placeholders bind SS_ID, ROLE_ID,
   * RES_ID in that order.
   */
  private String getResImpSelectedSQL(String sql) {
    boolean eyes4 = "Y".equals(JesConfig.getConfigValue("BSYS_FOUR_EYES_SENIOR", "N"));
    String selectedSQL = "select case when b.res_imp_id is null then 'N' else 'Y' end as selected ,a.* from (" + sql + ") a "
        + "left join (select res_imp_id,res_imp_name from " + (eyes4 ? "jes_role_resource_eyes" : "jes_role_resource") + " where SS_ID=? and  ROLE_ID=? and RES_ID=? )  b " + "  on a.res_imp_id=b.res_imp_id ";
    return selectedSQL;
  }

  /**
   * Reads columns by position: 1 is the computed selected flag, and 2 and 3 are the first two
   * columns of the caller's query. Parameters go as ssId, roleId, resId to match the subquery,
   * which differs from this method's argument order.
   */
  public List<HashMap<String, String>> getResImpList(String sql, String ssId, String resId, String roleId) {
    return getJdbcTemplate().query(getResImpSelectedSQL(sql), new ResultSetExtractor<List<HashMap<String, String>>>() {
      @Override
      public List<HashMap<String, String>> extractData(ResultSet rs) throws SQLException, DataAccessException {
        List<HashMap<String, String>> l = new LinkedList<HashMap<String, String>>();
        while (rs.next()) {
          HashMap<String, String> r = new HashMap<String, String>();
          r.put("selected", rs.getString(1));
          r.put("res_imp_id", rs.getString(2));
          r.put("res_imp_name", rs.getString(3));
          l.add(r);
        }
        return l;
      }
    }, new Object[] { ssId, roleId, resId });
  }

  /**
   * Same as getResImpList, plus column 4 stored as parent_id, so the caller's query needs a third
   * column holding each node's parent.
   */
  public List<HashMap<String, String>> getResImpTree(String sql, String ssId, String resId, String roleId) {
    return getJdbcTemplate().query(getResImpSelectedSQL(sql), new ResultSetExtractor<List<HashMap<String, String>>>() {
      @Override
      public List<HashMap<String, String>> extractData(ResultSet rs) throws SQLException, DataAccessException {
        List<HashMap<String, String>> l = new LinkedList<HashMap<String, String>>();
        while (rs.next()) {
          HashMap<String, String> r = new HashMap<String, String>();
          r.put("selected", rs.getString(1));
          r.put("res_imp_id", rs.getString(2));
          r.put("res_imp_name", rs.getString(3));
          r.put("parent_id", rs.getString(4));
          l.add(r);
        }
        return l;
      }
    }, new Object[] { ssId, roleId, resId });
  }

  /**
   * Runs the caller's statement as one unparameterized update and returns the affected row count.
   */
  public int executeUpdateSQL(String sql) {
    return getJdbcTemplate().update(sql);
  }

  /**
   * Overwrites FILE_BLOB of an existing jes_file_ex row keyed by SS_ID and FILE_KEY and inserts
   * nothing, so a missing row returns 0. Database errors are logged and return -1 instead of being
   * thrown. The stream stays owned by the caller and is not closed here.
   */
  public int saveFile(final String ssId, final String fileKey, final InputStream in) {
    if (logger.isDebugEnabled()) {
      logger.debug("saveFile(String, String, String, InputStream) - start");
    }
    try {
      int returnint = getJdbcTemplate().update("update jes_file_ex set FILE_BLOB=? where SS_ID=? and FILE_KEY=?", new PreparedStatementSetter() {
        @Override
        public void setValues(PreparedStatement ps) throws SQLException {
          ps.setBinaryStream(1, in);
          ps.setString(2, ssId);
          ps.setString(3, fileKey);
        }
      });
      if (logger.isDebugEnabled()) {
        logger.debug("saveFile(String, String, String, InputStream) - end");
      }
      return returnint;
    } catch (DataAccessException e) {
      logger.error("saveFile(String, String, String, InputStream)", e);
    }
    return -1;
  }

  /**
   * Returns the temp file name and caches the blob on disk. The database is read only when that
   * file is absent under FileUtil.TEMP_PATH_NAME, so later calls reuse the cached copy even if the
   * row changes.
   */
  public String getFileEx(String ssId, String fileKey) {
    String fileName = FileUtil.getJesTempFileName(ssId, fileKey, false);
    File file = new File(FileUtil.TEMP_PATH_NAME + fileName);
    if (!file.exists()) {
      getJdbcTemplate().query("select file_blob  from jes_file_ex where ss_id=? and file_key=?", new ResultSetExtractor<Object>() {
        @Override
        public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
          if (logger.isDebugEnabled()) {
            logger.debug("$ResultSetExtractor<Object>.extractData(ResultSet) - start");
          }
          // Only the first matching row is used, and with no row nothing is written. A null blob
          // still leaves an empty file, because the output stream is opened before the null check.
          if (rs.next()) {
            InputStream input = rs.getBinaryStream("file_blob");
            OutputStream output = null;
            try {
              output = new FileOutputStream(file);
              if (input != null) {
                IOUtil.copy(input, output);
                output.close();
                input.close();
              }
            } catch (Exception e1) {
              logger.warn("$ResultSetExtractor<Object>.extractData(ResultSet) - exception ignored", e1);
            }
          }
          if (logger.isDebugEnabled()) {
            logger.debug("$ResultSetExtractor<Object>.extractData(ResultSet) - end");
          }
          return null;
        }
      }, ssId, fileKey);
    }
    return fileName;
  }

  /**
   * Streams the cached temp file to the response, fetching it first through getFileEx. A fileType
   * of "css" maps to text/css, and any other non-empty value has its dots turned into slashes, so
   * "image.png" becomes image/png. An empty fileType leaves the content type unset.
   */
  public void writeFile(final String ssId, final String fileKey, String fileType, final HttpServletResponse response) {
    String fileName = getFileEx(ssId, fileKey);
    File file = new File(FileUtil.TEMP_PATH_NAME + fileName);
    // A missing file is only logged here; opening it below then fails, and that error is caught
    // and logged, so nothing is copied.
    if (!file.exists()) {
      logger.error("[" + fileName + "] can not be found. ssId=" + ssId + ", fileKey=" + fileKey);
    }
    try {
      // With a null response the call only makes sure the temp file is cached.
      if (response == null)
        return;
      if (!StringUtil.isEmpty(fileType)) {
        if ("css".equals(fileType))
          response.setContentType("text/css");
        else
          response.setContentType(fileType.replace('.', '/'));
      }
      FileInputStream input = new FileInputStream(file);
      IOUtil.copy(input, response.getOutputStream());
      input.close();
      response.flushBuffer();
    } catch (Exception e) {
      logger.error("writeFile(String, String, HttpServletResponse) - ssId=" + ssId + ", fileKey=" + fileKey, e);
    }
  }

  /**
   * Sends the blob straight from the database as an attachment named after file_name, URL-encoded
   * as UTF-8 for the header; no temp file is used. With no row or a null blob, nothing is written
   * to the response.
   */
  public void downloadFileToZip(final String ssId, final String fileKey, final HttpServletResponse response) {
    getJdbcTemplate().query("select file_name,file_blob from jes_file_ex where ss_id=? and file_key=?", new ResultSetExtractor<Object>() {
      @Override
      public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
        if (logger.isDebugEnabled()) {
          logger.debug("$ResultSetExtractor<Object>.extractData(ResultSet) - start");
        }
        if (rs.next()) {
          String fileName = rs.getString("file_name");
          try {
            InputStream in = rs.getBinaryStream("file_blob");
            if (in != null) {
              response.setContentType("application/octet-stream");
              response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));
              IOUtil.copy(in, response.getOutputStream());
              in.close();
              response.flushBuffer();
            }
          } catch (Exception e) {
            logger.warn("$ResultSetExtractor<Object>.extractData(ResultSet) - exception ignored", e);
          }
        }
        if (logger.isDebugEnabled()) {
          logger.debug("$ResultSetExtractor<Object>.extractData(ResultSet) - end");
        }
        return null;
      }
    }, ssId, fileKey);
  }

  /**
   * JdbcUtil.blobUpdate writes the stream into the named column of any table matching the where
   * text; SQL errors are logged and return 0.
   */
  public int updateFile(String field, String tableName, String where, InputStream in) {
    try {
      int result = JdbcUtil.blobUpdate(getDataSource(), tableName, field, where, in);
      return result;
    } catch (SQLException e) {
      logger.warn("updateFile(String, String, String, InputStream) - exception ignored", e);
      return 0;
    }
  }

  /**
   * Builds the SELECT from the given column, table and where text, and streams the first row's
   * blob as an attachment under the fixed name tp_database_file.
   */
  public void downloadFileSingle(final String field, String where, String tableName, final HttpServletResponse response) {
    getJdbcTemplate().query("select " + field + " from " + tableName + " where " + where, new ResultSetExtractor<Object>() {
      @Override
      public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
        if (rs.next()) {
          String fileName = "tp_database_file";
          try {
            InputStream in = rs.getBinaryStream(field);
            if (in != null) {
              response.setContentType("application/octet-stream");
              response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));
              IOUtil.copy(in, response.getOutputStream());
              in.close();
              response.flushBuffer();
            }
          } catch (Exception e) {
            logger.warn("$ResultSetExtractor<Object>.extractData(ResultSet) - exception ignored", e);
          }
        }
        return null;
      }
    });
  }

  /**
   * Like downloadFileSingle, but field gives the download name and field2 the blob, both from the
   * first row. A null name makes URLEncoder throw, and that exception is caught and logged.
   */
  public void downloadFileBillboard(final String field, final String field2, String where, String tableName, final HttpServletResponse response) {
    getJdbcTemplate().query("select " + field + "," + field2 + " from " + tableName + " where " + where, new ResultSetExtractor<Object>() {
      @Override
      public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
        if (rs.next()) {
          String fileName = rs.getString(field);
          try {
            InputStream in = rs.getBinaryStream(field2);
            if (in != null) {
              response.setContentType("application/octet-stream");
              response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));
              IOUtil.copy(in, response.getOutputStream());
              in.close();
              response.flushBuffer();
            }
          } catch (Exception e) {
            logger.warn("$ResultSetExtractor<Object>.extractData(ResultSet) - exception ignored", e);
          }
        }
        return null;
      }
    });
  }

}
