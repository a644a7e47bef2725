/*
 * Builds SQL statement text for the JES data layer, one public method per query. Each method takes
 * a condition map (a ClusterNodeKey or nothing in a few cases) and returns a string. Most methods
 * combine fixed text carrying ${condition} and #{name,jdbcType=...} placeholders, then pass it
 * with the map to JdbcUtil.makeSqlCondition. Others paste map values such as dynamic_fields
 * straight into the text, or branch on the database type from JdbcSupportDAO or on the current
 * login from LoginManager. The class holds no state, but the two eyes-log builders write an extra
 * key into the caller's map. Most list builders have a count twin with the same FROM and WHERE
 * text, so a filter change must go into both to keep paging totals in step with the rows.
 */
package jes.subsystem.dao;

import java.util.Date;
import java.util.Map;

import jes.pub.entity.ClusterNodeKey;
import jes.pub.runtime.DBType;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.DateUtil;
import jes.utils.FuncJdbcUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

/**
 * 构建查询sql
 */
public class JesSqlProvider {

    /**
     * 描述：查找出条件相关的字典数据
     */
    public String selectDictionaryByCondition(Map<String, String> conditionMap) {
        // Rows whose DICT_TYPE is DICTIONARY_KEY describe dictionary types, as dictionaryType
        // shows, so excluding them leaves only dictionary values.
        String sql = "select f.* from jes_dictionary f where (1=1) and f.DICT_TYPE!='DICTIONARY_KEY'";
        return JdbcUtil.makeSqlCondition(conditionMap, sql);
    }

    /**
     * 描述：查询审计日志
     */
    public String selectAuditLogList(Map<String, String> conditionMap) {
        // The left join keeps log rows whose oper_user has no jes_user row, with USER_CNAME null.
        // The newest entries come first.
        String select = "select l.*,u.USER_CNAME from jes_audit_log l left join jes_user u on u.user_id=l.oper_user where (1=1) ${condition} order by l.OPER_DATE_TIME DESC";
        return JdbcUtil.makeSqlCondition(conditionMap, select);
    }

    /**
     * 描述：查询总数
     */
    public String selectAuditLogCount(Map<String, String> conditionMap) {
        // Uses the same join and condition slot as selectAuditLogList, so the count matches the
        // rows that method pages through.
        String select = "select count(*) from jes_audit_log l left join jes_user u "
                + "on u.user_id=l.oper_user where (1=1) ${condition}";
        return JdbcUtil.makeSqlCondition(conditionMap, select);
    }

    /**
     * 描述：根据条件查询机构
     */
    public String selectByCondition4Inst(Map<String, String> condition) {

        String sql = "select * from jes_inst where (1=1)";
        sql = JdbcUtil.makeSqlCondition(condition, sql);
        // The ORDER BY is appended after makeSqlCondition returns, so it follows any condition
        // text the helper adds.
        sql = sql + " order by inst_id";
        return sql;

    }

    /**
     * 描述：根据 userId 查询所有有权限的机构
     */
    public String selectByCondition4Inst2(Map<String, String> condition) {
        String sql = "select * from jes_inst where (1=1)";
        sql = JdbcUtil.makeSqlCondition(condition, sql);
        // Limits the result to institutions that jes_inst_authority grants to the bound userId, so
        // the map must carry a userId entry.
        sql += "and INST_ID in (select INST_ID from jes_inst_authority "
                        + "where USER_ID = #{userId,jdbcType=VARCHAR}) order by INST_ID";
        return sql;
    }

    /**
     * 描述：动态查询出现有的机构以及映射关系
     */
    public String selectAuthInstMapping(Map<String, String> map) {
        // The map's dynamic_fields text is pasted after a trailing comma in the select list. It
        // must be one or more comma-separated column expressions. It cannot be empty, and a
        // missing key puts the word "null" into the SQL, because Java string concatenation turns
        // null into "null".
        String sql = "SELECT " +
                        "A.INST_ID, A.INST_NAME, A.LEGAL_PERSON_CODE, A.INST_REGION,"
                                + map.get("dynamic_fields") +
                        " FROM jes_inst A " +
                        "LEFT JOIN jes_inst_mapping B " +
                        "ON A.INST_ID=B.INST_ID ${condition} ORDER BY A.INST_ID";
        // Unlike most builders here, this passes false as a third argument to makeSqlCondition.
        // The count twin below does the same.
        return JdbcUtil.makeSqlCondition(map, sql, false);
    }

    /**
     * 描述：查询出机构映射的总个数
     */
    public String selectAuthInstMappingCount(Map<String, String> map) {
        // This template has neither the ${condition} slot nor the dynamic columns; it counts the
        // joined rows and leaves any filtering to the helper call.
        String sql = "select count(*) from jes_inst a left join jes_inst_mapping b on a.inst_id=b.inst_id";
        return JdbcUtil.makeSqlCondition(map, sql, false);
    }

    /**
     * 描述：向机构映射表中插入机构映射数据
     */
    public String insertInstMapping(Map<String, String> map) {
        // inst_id is always the first column and is bound from the map. dynamic_fields and
        // dynamic_values are pasted in as raw text, so they must list the same number of entries
        // in the same order. For example, fields "A,B" need values such as "#{a},#{b}".
        String sql = "insert into jes_inst_mapping " +
                "(inst_id," + map.get("dynamic_fields") + ")" +
                "values(" +
                 "#{inst_id,jdbcType=VARCHAR}," +
                 map.get("dynamic_values") +
                ")";
        return sql;
    }

    /**
     * 描述：根据传入的机构id删除机构映射表中的对应的机构对象
     */
    public String deleteInstMapping(Map<String, String> map) {
        // Deletes every mapping row for the bound inst_id; no other key is read.
        String sql = "delete from jes_inst_mapping " +
                "where inst_id=#{inst_id,jdbcType=VARCHAR}";
        return sql;
    }

    /**
     * 描述：根据传入的机构对象更新对应的机构映射信息
     */
    public String updateInstMapping(Map<String, String> map) {
        // dynamic_set_values must be a complete comma-separated list of column=value assignments.
        // Only the row or rows with the bound inst_id are updated.
        String sql = "update jes_inst_mapping " +
                "set " + map.get("dynamic_set_values") +
                " where inst_id=#{inst_id,jdbcType=VARCHAR}";
        return sql;
    }
    
    /**
     * 描述:更新集群注册表，更新心跳信息
     */
    public String updateHeartTime(ClusterNodeKey clusterNodeKey) {
        // The timestamp comes from the application clock and goes into the SQL as a quoted
        // literal. updateOutage compares against the same text format.
        String htMin = DateUtil.formatDateTime(new Date(), "yyyy-MM-dd HH:mm:ss");
        // Setting STATUS back to RUNNING lets a node that updateOutage marked OUTAGE recover on
        // its next heartbeat. The row is matched on host and storePath, which are read from the
        // ClusterNodeKey.
        return "update jes_cluster_reg set HAERT_TIME='" + htMin + "',STATUS='RUNNING' "
                       + " where HOST = #{host,jdbcType=VARCHAR} and STORE_PATH = #{storePath,jdbcType=VARCHAR}";
    }

    /**
     * 描述：将心跳时间早于19分钟前的集群节点标记为 OUTAGE
     */
    public String updateOutage() {
        // The note begins with a newline and is written into INFO, replacing the column's previous
        // contents rather than adding to them.
        String outageInfo = "\nMaster set OUTAGE @" + DateUtil.getNowTime();
        // 19 * 60 * 1000 = 1,140,000 ms. If it is 10:30:00 now, the cutoff is 10:11:00 the same
        // day.
        long nineteenMinutesAgo = (new Date()).getTime() - 19 * 60 * 1000;
        String htMin = DateUtil.formatDateTime(new Date(nineteenMinutesAgo), "yyyy-MM-dd HH:mm:ss");
        // The cutoff is compared as text in the fixed-width yyyy-MM-dd HH:mm:ss form, where text
        // order matches time order. With a 10:11:00 cutoff, a node last stamped at 10:10:59
        // becomes OUTAGE, and one stamped at 10:11:00 does not.
        return "update jes_cluster_reg set STATUS='OUTAGE', INFO = '" + outageInfo + "'  where HAERT_TIME<'" + htMin + "'";
    }

    /**
     * 描述: getReportSets
     */
    public String getReportSets(Map<String, String> map) {
        // Only report sets whose lp_code belongs to an institution flagged as legal person
        // (legal_person_flag='Y') are listed, sorted by column V5.
        String selectReportSet = "select * from jes_report_set  where lp_code in (select legal_person_code from jes_inst where legal_person_flag='Y') ${condition} order by V5";
        return JdbcUtil.makeSqlCondition(map, selectReportSet);
    }

    /**
     * 描述: getReportSetData
     */
    public String getReportSetData(String ssId) {
        // The ssId parameter is bound twice by name, and the current user's id is read from
        // LoginManager when the text is built. The result therefore depends on who is logged in:
        // only sets with a REPORT_SET grant in jes_res_authority for that user are returned.
        return "select REPORT_SET_ID ,REPORT_SET_NAME " + "from jes_report_set where SS_ID=#{ssId,jdbcType=VARCHAR} AND REPORT_SET_ID IN " +
                "(SELECT RES_IMP_ID FROM jes_res_authority WHERE RES_ID='REPORT_SET' AND SS_ID=#{ssId,jdbcType=VARCHAR} AND USER_ID='"+LoginManager.getUserId()+"')";
    }

    /**
     * Lists report-set members joined to their report set within the bound ssId.
     */
    public String getreportSetResByPage(Map<String, String> map) {
    	String ssId = map.get("ssId");
        // When ssId ends with "1104", the extra inner join keeps only members with a matching
        // r1104_fitech_range row (same institution, LP_CODE and range name). For example, "X1104"
        // adds the join, while "1104A" or a missing ssId does not.
        String selectReportSet = "select s.*,r.REPORT_SET_NAME from jes_report_sets s " +
        		"inner join jes_report_set r on r.REPORT_SET_ID=s.REPORT_SET_ID and r.ss_id=#{ssId,jdbcType=VARCHAR}"+
        		(ssId!=null&&ssId.endsWith("1104")?" inner join r1104_fitech_range f on f.inst_id=s.res_id1 and f.LP_CODE=r.LP_CODE and f.FITECH_RANGE_NAME=r.FITECH_RANGE_NAME":"")+
        		" where (1=1) ${condition}";
        return JdbcUtil.makeSqlCondition(map, selectReportSet);
    }

    /**
     * Repeats the join logic of getreportSetResByPage exactly, including the 1104 branch, so the
     * count matches the paged rows.
     */
    public String getreportSetResCount(Map<String, String> map) {
    	String ssId = map.get("ssId");
    	String selectReportSet = "select count(1) from jes_report_sets s " +
    			"inner join jes_report_set r on r.REPORT_SET_ID=s.REPORT_SET_ID and r.ss_id=#{ssId,jdbcType=VARCHAR}"+
    			(ssId!=null&&ssId.endsWith("1104")?" inner join r1104_fitech_range f on f.inst_id=s.res_id1 and f.LP_CODE=r.LP_CODE and f.FITECH_RANGE_NAME=r.FITECH_RANGE_NAME":"")+
    			" where (1=1) ${condition}";
    	return JdbcUtil.makeSqlCondition(map, selectReportSet);
    }

    public String countDJobIntanceList(Map<String, String> map) {
        String selectReportSet = "select count(1) from jes_djob_instance di where (1=1) ${condition}";
        return JdbcUtil.makeSqlCondition(map, selectReportSet);
    }

    public String getDJobIntanceList(Map<String, String> map) {
        // Sorts by planned start, newest first, then by issue date when planned starts are equal.
        String selectReportSet = "select * from jes_djob_instance di where (1=1) ${condition}"
        		+" order by  PLAN_START desc, ISSUED_DATE desc";
        return JdbcUtil.makeSqlCondition(map, selectReportSet);
    }

    /**
     * None of this query goes through makeSqlCondition. The four bound keys reportSetId, lpCode,
     * fitechRangeName and ssId must all be in the map. The camel-case aliases name the result
     * columns.
     */
    public String getPisareportSetList(Map<String, String> map) {
        String selectReportSet = "SELECT T.REPORT_SET_ID as reportSetId,T.REPORT_SET_NAME as reportSetName,T.INST_ID as instId,T2.INST_NAME as instName,T.V1 as v1,T1.RES_ID1 as resId1,T1.RES_ID2 as resId2,T1.RES_NAME2 as resName2 "
                        + "FROM jes_report_set T, jes_report_sets  T1,jes_inst T2  WHERE T.REPORT_SET_ID = T1.REPORT_SET_ID "
                        + "AND T.REPORT_SET_ID=#{reportSetId,jdbcType=VARCHAR} AND T.LP_CODE=#{lpCode,jdbcType=VARCHAR}"
                        + " AND T.FITECH_RANGE_NAME=#{fitechRangeName,jdbcType=VARCHAR} AND T.SS_ID=#{ssId,jdbcType=VARCHAR}"
                        + "  AND T.INST_ID=T2.INST_ID";
        return selectReportSet;
    }

    public String getPisareportSetListCount(Map<String, String> map) {
        // Counts with the same joins and bound keys as getPisareportSetList.
        String selectReportSet = "SELECT COUNT(1)  FROM jes_report_set T, jes_report_sets  T1,jes_inst T2 "
                        + " WHERE T.REPORT_SET_ID = T1.REPORT_SET_ID AND T.REPORT_SET_ID=#{reportSetId,jdbcType=VARCHAR}"
                        + " AND T.LP_CODE=#{lpCode,jdbcType=VARCHAR} AND T.FITECH_RANGE_NAME=#{fitechRangeName,jdbcType=VARCHAR}"
                        + " AND T.SS_ID=#{ssId,jdbcType=VARCHAR}  AND T.INST_ID=T2.INST_ID";
        return selectReportSet;
    }

    /**
     * 描述: 获得在线用户的sql
     */
    public String getOnlineUser(Map<String, String> map) {
        // Starts from jes_login_reg, and every other table is left-joined, so a login row whose
        // user, department or institution is missing still appears with null names. The latest
        // logins come first.
        String sql = "select r.LOGIN_ID,r.LOGIN_TIME,r.USER_ID,r.LOGIN_IP,r.LOGIN_EXPIRY "
                +",u.USER_CNAME,d.DEPART_NAME,inst.INST_NAME"
                + " from  jes_login_reg r "
                +"left join jes_user u on r.user_id = u.user_id left join jes_department d on u.DEPART_ID=d.DEPART_ID left join jes_inst inst on u.INST_ID=inst.INST_ID "
                + "where (1=1) ${condition} order by LOGIN_TIME desc";
        return JdbcUtil.makeSqlCondition(map, sql);
    }

    /**
     * 描述: 获得总数
     */
    public String getOnlineUserCount(Map<String, String> map) {
        String sql = "select count(*) from  jes_login_reg r "
                +"left join jes_user u on r.user_id = u.user_id left join jes_department d on u.DEPART_ID=d.DEPART_ID left join jes_inst inst on u.INST_ID=inst.INST_ID "
                + "where (1=1) ${condition} ";
        return JdbcUtil.makeSqlCondition(map, sql);
    }

    /**
     * 描述: 获得准确的在线用户sql
     */
    public String getOnlineUserNative(Map<String, String> map) {
        // A non-null loginIds entry is used as the whole WHERE predicate, so it must be a complete
        // boolean expression. Without it, 1=1 stands in its place, and the ${condition} text then
        // follows either one.
        String native_sql = "select u.USER_ID,u.USER_CNAME,d.DEPART_NAME,inst.INST_NAME"
        		+ " from  jes_user u left join jes_department d on u.DEPART_ID=d.DEPART_ID left join jes_inst inst on u.INST_ID=inst.INST_ID"
        		+ " where " + (map.get("loginIds") == null ? "1=1" : map.get("loginIds")) + " ${condition} ";
        return JdbcUtil.makeSqlCondition(map, native_sql);
    }

    /**
     * 描述: 获得准确的在线用户的总数sql
     */
    public String getOnlineUserNativeCount(Map<String, String> map) {
        
        // Uses the same loginIds rule and joins as getOnlineUserNative, so the two stay in step.
        String native_sql = "select count(*) from jes_user u left join jes_department d on u.DEPART_ID=d.DEPART_ID left join jes_inst inst on u.INST_ID=inst.INST_ID where " 
                + (map.get("loginIds") == null ? "1=1" : map.get("loginIds")) + " ${condition} " ;
        return JdbcUtil.makeSqlCondition(map, native_sql);
    }
    
    /**
     * 描述: 获得准确的在线用户的sql
     */
    public String getOnlineUserNativeQuery(Map<String, String> map) {
        // Same column list as getOnlineUserNative, but without the loginIds predicate; only the
        // condition slot filters users.
        String native_sql = "select u.USER_ID,u.USER_CNAME,d.DEPART_NAME,inst.INST_NAME"
                + " from  jes_user u left join jes_department d on u.DEPART_ID=d.DEPART_ID left join jes_inst inst on u.INST_ID=inst.INST_ID"
                + " where (1=1) ${condition} ";
        return JdbcUtil.makeSqlCondition(map, native_sql);
    }

    /**
     * 描述: 获得所有字典类型
     */
    public String dictionaryType(Map<String, String> map) {
        // Each DICTIONARY_KEY row is treated as a dictionary type, as opposed to a value entry.
        String sql = "select * from jes_dictionary where dict_type = 'DICTIONARY_KEY' ${condition}";
        return JdbcUtil.makeSqlCondition(map, sql);
    }

    /**
     * 描述: 获得字典类型的总数
     */
    public String countDictionaryTypes(Map<String, String> map) {
        String sql = "select count(*) from jes_dictionary where dict_type = 'DICTIONARY_KEY' ${condition}";
        return JdbcUtil.makeSqlCondition(map, sql);
    }

    /**
     * 描述: 获得字典值的总数
     */
    public String countDictionaries(Map<String, String> map) {
        // Filters like selectDictionaryByCondition (no ${condition} slot), so the two counts line
        // up.
        String sql = "select count(*) from jes_dictionary  where (1=1) and DICT_TYPE!='DICTIONARY_KEY'";
        return JdbcUtil.makeSqlCondition(map, sql);
    }
    
    /**
     * 描述: 获得指定字典类型的所有内容
     */
    public String getDictinarysByCondition(Map<String, String> map) {
        String sql = "select * from jes_dictionary where (1=1)";
        return JdbcUtil.makeSqlCondition(map, sql);
    }

    public String getOnlineLogList(Map<String, String> map) {
        // Rows with a null thread_id are never listed. The list runs oldest first.
        String select ="select * from jes_online_log  where thread_id is not null ${condition} order by log_time";
        return JdbcUtil.makeSqlCondition(map, select);
    }

    public String countOnlineLogList(Map<String, String> map) {
        // Keeps the same thread_id filter as getOnlineLogList.
        String select ="select count(*) from jes_online_log  where thread_id is not null";
        return JdbcUtil.makeSqlCondition(map, select);
    }

    public String getAvailableCancelableSql(Map<String, String> map) {
        // Only statements whose EXEC_STATE is exactly 'WAITTING' or 'RUNNING' (spelled as stored)
        // are picked up.
        String select = "select TID, SS_KEY, SQL_DESC, SS_ID, CREATE_TIME, CREATE_USER, START_TIME, END_TIME, " +
                "HANDLER_HEART, EXEC_STATE, ERROR_MSG, SERVER_NAME, V1, V3, V2, EXE_SQL from jes_cancelable_sql " +
                "where  " +
                " (EXEC_STATE = 'WAITTING' or EXEC_STATE = 'RUNNING')";
        return JdbcUtil.makeSqlCondition(map, select);
    }

    public String billboardPage(Map<String, String> mp) {
        // The left join on jes_bill_target is limited to the bound userId, so a bulletin without a
        // target row for that user still appears, with EXPIRED_FLAG null. The inner join on
        // jes_user drops bulletins whose publisher has no user row.
        String sql = "select b.BILL_ID, b.BILL_BODY, b.BILL_TITLE, b.PUBLISH_TIME," +
        		"b.USER_ID, u.USER_CNAME,bbt.EXPIRED_FLAG " +
                " from jes_billboard b inner join jes_user u on b.USER_ID = u.USER_ID" +
                " left join jes_bill_target bbt on bbt.BILL_ID=b.bill_id and bbt.USER_ID = #{userId,jdbcType=VARCHAR}" +
                " where 1=1 ${condition} order by PUBLISH_TIME desc  ";

        return JdbcUtil.makeSqlCondition(mp, sql);

    }

    public String messagedPage(Map<String, String> mp) {
        // The inner query takes messages the bound userId sent or received. It renames the
        // receiver's name to USER_CCNAME so the outer select can return both sender and receiver
        // names. Results are ordered by BASE_MSG_ID rather than by send time.
        String sql ="SELECT" +
                " MM.MSG_ID, MM.MSG_BODY, MM.FROM_USER,MM.USER_CNAME,MM.TO_USER,MM.USER_CNAME,MM.USER_CCNAME,MM.SEND_TIME " +
                " FROM( SELECT M.MSG_ID,M.MSG_BODY,M.FROM_USER,U.USER_CNAME,M.TO_USER,UU.USER_CNAME AS USER_CCNAME,M.BASE_MSG_ID,M.SEND_TIME " +
                " FROM jes_message M JOIN jes_user U ON M.FROM_USER = U.USER_ID JOIN jes_user UU ON UU.USER_ID=M.TO_USER" +
                " WHERE M.FROM_USER=#{userId,jdbcType=VARCHAR} or m.to_user=#{userId,jdbcType=VARCHAR}) mm where (1=1) ${condition}  ORDER BY MM.BASE_MSG_ID";
        return JdbcUtil.makeSqlCondition(mp, sql);
    }
    
    public String messagedPageCount(Map<String, String> mp) {
        // Wraps the same inner query as messagedPage and counts its rows, so the total matches
        // that list.
        String sql ="SELECT count(*) " +
                " FROM( SELECT M.MSG_BODY,M.FROM_USER,U.USER_CNAME,M.TO_USER,UU.USER_CNAME AS USER_CCNAME,M.BASE_MSG_ID,M.SEND_TIME " +
                " FROM jes_message M JOIN jes_user U ON M.FROM_USER = U.USER_ID JOIN jes_user UU ON UU.USER_ID=M.TO_USER" +
                " WHERE M.FROM_USER=#{userId,jdbcType=VARCHAR} or m.to_user=#{userId,jdbcType=VARCHAR}) mm where (1=1) ${condition} ";
        return JdbcUtil.makeSqlCondition(mp, sql);
    }

    public String billboardPageCount(Map<String, String> mp) {
        // Uses the same joins, including the per-user target join, as billboardPage.
        String sql = "select count(*) from jes_billboard b inner join jes_user u on b.USER_ID = u.USER_ID " +
        		"left join jes_bill_target bbt on bbt.BILL_ID=b.bill_id and bbt.USER_ID = #{userId,jdbcType=VARCHAR}"+
        		" where 1=1 ${condition}";

        return JdbcUtil.makeSqlCondition(mp, sql);

    }

    public String getDataHistory(Map<String, String> mp) {
        // Institution names come from a left join on BANK_ID, so history rows without a matching
        // institution are kept.
        String sql = "select h.*, u.USER_CNAME, i.INST_NAME from jes_data_history h left join jes_user u "
                +"on h.USER_ID = u.USER_ID left join jes_inst i on h.BANK_ID = i.INST_ID where 1=1";
        
        String startDate = mp.get("startDate");
        String endDate = mp.get("endDate");
        String user = mp.get("user");
        // Only one date filter is added. With both dates, BETWEEN includes both ends. With only
        // one, the open bound becomes >= or <=. A blank or missing date adds no limit on that
        // side.
        if (StringUtil.isNotBlank(startDate) && StringUtil.isNotBlank(endDate)) {
            sql =sql +  " AND h.DATA_DATE BETWEEN #{startDate,jdbcType=VARCHAR} AND #{endDate,jdbcType=VARCHAR}";
        } else if (StringUtil.isNotBlank(startDate)) {
            sql = sql+ " AND h.DATA_DATE >=#{startDate,jdbcType=VARCHAR}";
        } else if (StringUtil.isNotBlank(endDate)) {
            sql = sql+ " AND h.DATA_DATE <=#{endDate,jdbcType=VARCHAR}";
        }
        if (StringUtil.isNotBlank(user)) {
            // Matches the text anywhere in the user id or the Chinese name. concat is nested
            // because two-argument CONCAT is the form that both DB2 and other databases accept.
            sql = sql+ " AND (u.USER_ID like concat('%', concat(#{user,jdbcType=VARCHAR}, '%')) OR u.USER_CNAME like concat('%', concat(#{user,jdbcType=VARCHAR}, '%')))";
        }
        return JdbcUtil.makeSqlCondition(mp, sql);

    }

    public String getDataHistoryCount(Map<String, String> mp) {
        // Uses the same date and user filters as getDataHistory but skips the institution join.
        // Being a left join, that join does not change which history rows qualify.
        String sql = "select count(1) from jes_data_history h left join jes_user u on h.USER_ID = u.USER_ID where 1=1";
        
        String startDate = mp.get("startDate");
        String endDate = mp.get("endDate");
        String user = mp.get("user");
        if (StringUtil.isNotBlank(startDate) && StringUtil.isNotBlank(endDate)) {
            sql =sql+ " AND h.DATA_DATE BETWEEN #{startDate,jdbcType=VARCHAR} AND #{endDate,jdbcType=VARCHAR}";
        } else if (StringUtil.isNotBlank(startDate)) {
            sql = sql+ " AND h.DATA_DATE >=#{startDate,jdbcType=VARCHAR}";
        } else if (StringUtil.isNotBlank(endDate)) {
            sql =sql+ " AND h.DATA_DATE <=#{endDate,jdbcType=VARCHAR}";
        }
        if (StringUtil.isNotBlank(user)) {
            sql =sql+ " AND (u.USER_ID like concat('%', concat(#{user,jdbcType=VARCHAR}, '%')) OR u.USER_CNAME like concat('%', concat(#{user,jdbcType=VARCHAR}, '%')))";
        }
  
        return JdbcUtil.makeSqlCondition(mp, sql);

    }
    
    /**
     * 描述: 查找出机构及其所有下属机构
     */
    public String selectLowerById(Map<String,String> map) {
        String instId =map.get("instId");
        String sql ;
        // DB2 uses locate(), which matches the ancestor's path anywhere inside each candidate
        // path. Other databases use LIKE with the path as a prefix. For path "001", both select
        // "001" itself and "001002". The starting institution is therefore included. An instId
        // without a path row gives a null subquery and no rows.
        if (DBType.db2.equals(JdbcSupportDAO.getDbType())) {
            sql = "select i.* from jes_inst i, jes_inst_path p where i.inst_id =p.inst_id and  " +
                    "locate((select  inst_path  from jes_inst_path where inst_id = #{instId,jdbcType=VARCHAR}),p.inst_path) > 0";
        } else {
            sql = "select i.* from jes_inst i, jes_inst_path p where i.inst_id =p.inst_id and " +
                    "p.inst_path like (select  concat(inst_path,'%')  from jes_inst_path where inst_id ="
                                + " #{instId,jdbcType=VARCHAR})";
        }
        return sql;
    }
    
    /**
     * 描述: 1.根据 LP_CODE 找出总行机构 2.根据总行机构号找出下属所有机构
     */
    public String selectInstIdAndNameByLpCode(Map<String,String> map){
        String legalPersonCode=map.get("legalPersonCode");
        String sql ;
        // First finds the head institution: the lowest INST_ID among rows with the given legal
        // person code and LEGAL_PERSON_FLAG 'Y'. It then returns that institution's id and name,
        // and those of everything under its path, using the same DB2/other split as
        // selectLowerById.
        if(DBType.db2.equals(JdbcSupportDAO.getDbType())){
            sql="SELECT I.INST_ID,I.INST_NAME FROM jes_inst I,jes_inst_path P WHERE I.INST_ID =P.INST_ID "
                            +"AND  locate((SELECT INST_PATH FROM jes_inst_path WHERE INST_ID =" +
                            "(SELECT MIN(T.INST_ID) FROM jes_inst T WHERE T.LEGAL_PERSON_CODE = "
                            +"#{legalPersonCode,jdbcType=VARCHAR} AND T.LEGAL_PERSON_FLAG='Y')),P.INST_PATH) > 0";
        }else{
            sql="SELECT I.INST_ID,I.INST_NAME FROM jes_inst I,jes_inst_path P WHERE I.INST_ID =P.INST_ID "
                            +"AND P.INST_PATH LIKE (SELECT CONCAT(INST_PATH,'%') FROM jes_inst_path WHERE INST_ID =" +
                        "(SELECT MIN(T.INST_ID) FROM jes_inst T WHERE T.LEGAL_PERSON_CODE = #{legalPersonCode,jdbcType=VARCHAR} " +
                        "AND T.LEGAL_PERSON_FLAG='Y'))";
            
        }
         return sql;
    }
    
    /**
     * 描述: 1.根据 LP_CODE 找出总行机构 2.根据总行机构号找出下属所有机构
     */
    public String selectInstByLegalPersonCode(Map<String,String> map){
        String legalPersonCode=map.get("legalPersonCode");
        String sql ;
        // Same head-institution lookup and path match as selectInstIdAndNameByLpCode, but it
        // returns every column of jes_inst.
        if(DBType.db2.equals(JdbcSupportDAO.getDbType())){
            sql="select i.* from jes_inst i,jes_inst_path p where i.INST_ID =p.INST_ID "
                            +"and  locate((select INST_PATH from jes_inst_path where INST_ID =" +
                            "(select min(t.INST_ID) from jes_inst t where t.LEGAL_PERSON_CODE = "
                            +"#{legalPersonCode,jdbcType=VARCHAR} and t.LEGAL_PERSON_FLAG='Y')),p.INST_PATH)>0";
        }else{
            sql="select i.* from jes_inst i,jes_inst_path p where i.INST_ID =p.INST_ID "
                            +"and p.INST_PATH like (select concat(INST_PATH,'%') from jes_inst_path where INST_ID =" +
                        "(select min(t.INST_ID) from jes_inst t where t.LEGAL_PERSON_CODE = #{legalPersonCode,jdbcType=VARCHAR} " +
                        "and t.LEGAL_PERSON_FLAG='Y'))";
            
        }
         return sql;
    }

    
    /**
     * 描述: 获得用户列表
     */
    public String selectUserByCondition(Map<String, String> map) {
        String sql = null;
        // A real admin sees every user. Anyone else sees only users in institutions that
        // jes_inst_authority grants to the current login for the bound ssId. The current user's id
        // is quoted into the text at build time, so a login must be available when this runs.
        if (LoginManager.getLogin().getUser().isRealAdmin()) {
            sql = "select * from jes_user  where 1=1 ";
        } else {
            sql = "select * from jes_user  where INST_ID in(select INST_ID from jes_inst_authority "
                    + "where SS_ID = #{ssId,jdbcType=VARCHAR} and USER_ID = '" + LoginManager.getUserId() + "')";
        }
        return JdbcUtil.makeSqlCondition(map, sql);
    }
    
    /**
     * 描述: 获得用户列表
     */
    public String selectUserByMapping(Map<String, String> map) {
        // Builds the same text as selectUserByCondition; a change to one does not reach the other.
        String sql = null;
        if (LoginManager.getLogin().getUser().isRealAdmin()) {
            sql = "select * from jes_user  where 1=1 ";
        } else {
            sql = "select * from jes_user  where INST_ID in(select INST_ID from jes_inst_authority "
                    + "where SS_ID = #{ssId,jdbcType=VARCHAR} and USER_ID = '" + LoginManager.getUserId() + "')";
        }
        return JdbcUtil.makeSqlCondition(map, sql);
    }

    public String selectUserCountByCondition(Map<String, String> map) {
        String sql = null;
        // Uses the same admin or authority split as the two user lists, so the count matches them.
        if (LoginManager.getLogin().getUser().isRealAdmin()) {
            sql = "select count(*) from jes_user  where 1=1 ";
        } else {
            sql = "select count(*) from jes_user where INST_ID in(select INST_ID from jes_inst_authority "
                    + "where SS_ID = #{ssId,jdbcType=VARCHAR} and USER_ID = '" + LoginManager.getUserId() + "')";
        }
        return JdbcUtil.makeSqlCondition(map, sql);
    }

    /**
     * 描述: 查出顶级机构
     */
    public String selectPInst() {
        // Treats both a null and a zero-length PARENT_INST_ID as top level. FuncJdbcUtil supplies
        // the length expression for the column.
        String sql = "select * from jes_inst where PARENT_INST_ID is null or "
        		+FuncJdbcUtil.length("PARENT_INST_ID")+" = 0 order by inst_id";
        return sql;
    }
        
    /**
     * 描述: 审计日志复杂查询
     */
    public String queryEyesLogs(Map<String,String> map) {
    	String sql = null;
    	// With authFlag "Y", the value the map holds under "f.SS_ID:eq" is copied to "authSsId" so
    	// the subqueries can bind it. That key stays in the caller's map after the call. Only
    	// operators that jes_inst_authority lists for that subsystem id are kept.
    	if("Y".equals(map.get("authFlag"))) {
			String ssId = map.get("f.SS_ID:eq");
			map.put("authSsId", ssId);
			// The current user's own entries are hidden unless the operator is 'admin'. Rows
			// written by 'admin' are always kept by this part of the predicate.
			sql = "select * from jes_eyes_log t where  (oper_user!='"
		    		   +LoginManager.getUserId()+"' or oper_user='admin') and oper_user in" +
							"(SELECT USER_ID FROM jes_inst_authority WHERE SS_ID=#{authSsId,jdbcType=VARCHAR}" +
							" AND INST_ID IN(select INST_ID from jes_inst_authority where user_id=t.oper_user and ss_id=#{authSsId,jdbcType=VARCHAR}))  "
		    		   + "${condition}"
			                + " order by OPER_DATE_TIME";
		} else {
			// Without authFlag "Y", only the rule excluding the current user's own entries
			// applies, before the condition slot.
			sql = "select * from jes_eyes_log t where  (oper_user!='"
		    		   +	LoginManager.getUserId()
		    		   +"' or oper_user='admin')"+
			                " and (1=1) ${condition}"
			                + " order by OPER_DATE_TIME";
		}
        return JdbcUtil.makeSqlCondition(map,sql);
    }

    public String queryEyesLogCount(Map<String,String> map) {
    	String sql = null;
    	// Applies the same authFlag branching and authSsId copy as queryEyesLogs, so the count
    	// matches the listed rows.
    	if("Y".equals(map.get("authFlag"))) {
			String ssId = map.get("f.SS_ID:eq");
			map.put("authSsId", ssId);
	    	sql = "select count(*) from jes_eyes_log t where  (oper_user!='"
	    		   	   +LoginManager.getUserId()+"' or oper_user='admin') and oper_user in" +
	    		   	   		"(SELECT USER_ID FROM jes_inst_authority WHERE SS_ID=#{authSsId,jdbcType=VARCHAR}" +
	    		   	   		" AND INST_ID IN(select INST_ID from jes_inst_authority where user_id=t.oper_user and ss_id=#{authSsId,jdbcType=VARCHAR}))  "
	    		   	   + "${condition}";
		} else {
			sql = "select count(*) from jes_eyes_log where (oper_user!='"
	    		   	   +LoginManager.getUserId()
	    		   	   +"' or oper_user='admin')"+
			                " and (1=1) ${condition}";
		}
        return JdbcUtil.makeSqlCondition(map, sql);
    }

    public String getDnaOwlOnlineLogs(Map<String, String> conditionMap) {
        // Only log rows written under the two robot user ids are shown, newest first.
        String sql = "select * from jes_online_log t where t.USER_ID in ('robotSqlExecution','robotDataSyn') ${condition} " +
                "order by t.LOG_TIME desc";
        return JdbcUtil.makeSqlCondition(conditionMap, sql);
    }

    public String getDnaOwlOnlineLogCount(Map<String, String> conditionMap) {
        // Uses the same user-id filter as getDnaOwlOnlineLogs.
        String sql = "select count(*) from jes_online_log t where t.USER_ID in ('robotSqlExecution','robotDataSyn') ${condition}";
        return JdbcUtil.makeSqlCondition(conditionMap, sql);
    }

    public String countUserMessages(Map<String, String> conditionMap) {
        // Builds its text apart from baseToUserMessages. Both use "where 1=1 ${condition}", so
        // filtering on the same map gives matching totals.
        String select = "select count(*) from jes_message where 1=1 ${condition}";
        return JdbcUtil.makeSqlCondition(conditionMap, select);
    }

    public String listUserMessages(Map<String, String> conditionMap) {
        // Passes only the column list; baseToUserMessages supplies the table, the condition slot
        // and the newest-first order.
        String select = "select *";
        return baseToUserMessages(select, conditionMap);
    }
    
    /**
     * Appends the select list given by the caller to the shared FROM, WHERE and ORDER BY text
     * before the condition is applied.
     */
    private String baseToUserMessages(String select ,Map<String, String> conditionMap) {
        String sql = select + " from jes_message where 1=1 ${condition} order by SEND_TIME DESC";
        return JdbcUtil.makeSqlCondition(conditionMap, sql);
    }


}
