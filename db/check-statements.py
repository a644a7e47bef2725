#!/usr/bin/env python3
"""Runs the SQL of the mapper annotations against the loaded database.

Pulls every @Select/@Insert/@Update/@Delete string out of the mapper packages
(jes/subsystem/dao, daoX, jes/ioc/dao, daoX), binds each #{...} to '1', runs it
inside a transaction that is rolled back, and lists the failures. Strings with
${...} are skipped; <script> strings get their <foreach> replaced by ('1').
A few hand-rendered JdbcTemplate and provider statements (EXTRA) run the same way.

    python3 db/check-statements.py [report.md]     (after bash db/mariadb.sh)
Exit code 0 when every statement ran, 1 otherwise.
"""
import html, os, re, subprocess, sys

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'java', 'jes')
DIRS = ['subsystem/dao', 'subsystem/daoX', 'ioc/dao', 'ioc/daoX']
ANN = re.compile(r'@(Select|Insert|Update|Delete)\s*\(')
ESC = {'n': '\n', 't': '\t', '"': '"', "'": "'", '\\': '\\', 'r': '\r'}

EXTRA = [
    ('SystemConfigDAO.java:27', "SELECT '' AS SS_ID, ITEM_ID,ITEM_VALUE FROM jes_config UNION ALL SELECT SS_ID,ITEM_ID,ITEM_VALUE from jes_ss_config"),
    ('JesConfig.java:112', "INSERT INTO jes_ss_config (ITEM_ID, ITEM_NAME, ITEM_VALUE, ITEM_TYPE, ITEM_TYPE_ARGUMENTS, ITEM_DEFAULT_VALUE, ITEM_DESC, ITEM_VERSION, ITEM_GROUP, ITEM_ORDER, ITEM_EXT, SS_ID) VALUES (?, ?, '', 'textbox', null, '', ?, '3.0', 'lost', 54, 'normal', ?)"),
    ('JesConfig.java:116', "INSERT INTO jes_config (ITEM_ID, ITEM_NAME, ITEM_VALUE, ITEM_TYPE, ITEM_TYPE_ARGUMENTS, ITEM_DEFAULT_VALUE, ITEM_DESC, ITEM_VERSION, ITEM_GROUP, ITEM_ORDER, ITEM_EXT) VALUES (?, ?, '', 'textbox', '', '', ?, '3.0', '9.lost', 1000, null)"),
    ('SchedulerTaskRunner.java:69', "INSERT INTO jes_dictionary (DICT_TYPE, DICT_KEY, DICT_VALUE, KEY_DESC, VALUE_EX, SYSTEM_KEY, V1, V2, V3, SS_ID)VALUES ('jes_SCHEDULER_SERVER', ?, ?, null, null, 'N', null, null, null, 'BSYS')"),
    ('SchedulerTaskRunner.java:149', "select DICT_KEY from jes_dictionary where (DICT_VALUE IS NOT NULL AND DICT_VALUE!='MASTER' AND length(DICT_VALUE)>1) and DICT_TYPE='jes_SCHEDULER_SERVER'"),
    ('DictionaryService.java:151', "INSERT INTO jes_dictionary(DICT_TYPE, DICT_KEY, DICT_VALUE,SS_ID) select 'DICTIONARY_KEY',max(DICT_TYPE) as DICT_TYPE,max(DICT_TYPE) as DICT_VALUE, max(SS_ID) as SS_ID from jes_dictionary where DICT_TYPE !='DICTIONARY_KEY' and DICT_TYPE NOT IN (SELECT DICT_KEY FROM jes_dictionary where DICT_KEY='DICTIONARY_KEY') group by DICT_TYPE"),
    ('WorkCalendarService.java:90', "select DATE_VALUE from jes_work_days where (SS_ID='BSYS' OR SS_ID = ?) and CALENDAR_ID = ? and DATE_VALUE >= ? and DATE_VALUE < ? and IS_WORK_DAY = ?"),
    ('WorkCalendarService.java:187', "select CALENDAR_ID,CALENDAR_NAME,SS_ID from jes_work_calendar where (SS_ID='BSYS' OR SS_ID = ?) ORDER BY SS_ID"),
    ('JesScriptService.java:64', "SELECT RES_ID,SCRIPT_CONTENT FROM jes_script WHERE SS_ID=? AND FOR_WHAT=?"),
    ('GridPickerController.java:29', "SELECT VS_INFO FROM jes_value_stack WHERE VS_ID = ?"),
    ('MuliDatasourceService.java:103', "SELECT SS_ID,DS_TYPE,NAME_OR_URL,DRIVER_NAME,JDBC_USERNAME,JDBC_PASSWORD,VALID_TABLE,INITIAL_SIZE,MAX_ACTIVE,MAX_WAIT FROM jes_datasource WHERE DS_NAME=?"),
    ('ClusterService.java:853', "SELECT DATA_DATE, DJOB_ID, SS_ID, RUNNING_PARAMS, CHECK_TIMES, FIRST_CHECK_TIME, LAST_CHECK_TIME, FEEBACK_FLAG, RUNNING_RETRY_TIMES, LOCK_GROUP_STATUS, PLAN_SERVER, ISSUED_USER, ISSUED_DATE, DJOB_PRIORITY, RUNNING_SERVER, RUNNING_START, RUNNING_END, RUN_STATUS, RUNNING_LOG, PLAN_RETRY_TIMES,PLAN_START FROM jes_djob_instance WHERE (RUN_STATUS='WAITTING' OR RUN_STATUS='RUNNING' ) AND ((PLAN_SERVER IS NULL OR PLAN_SERVER=?) AND PLAN_START<=?) ORDER BY DJOB_PRIORITY, ISSUED_DATE LIMIT 0,100"),
    ('JesSqlProvider.updateHeartTime', "update jes_cluster_reg set HAERT_TIME='2024-01-01 00:00:00',STATUS='RUNNING' where HOST = ? and STORE_PATH = ?"),
    ('JesSqlProvider.updateOutage', "update jes_cluster_reg set STATUS='OUTAGE', INFO = 'x' where HAERT_TIME<'2024-01-01 00:00:00'"),
    ('DependService.java:118', "select FLAG_ID_SQL ,DEPEND_LEVEL ,DEPEND_TYPE ,DEPEND_SQL from vine_depend_type"),
    ('DependService.java:150', "select SS_ID,BUS_TYPE,BUS_ID,DEPEND_TYPE,FLAG_ID,PARAM,FOR_WHAT from vine_depend_info where BUS_ID=? AND SS_ID=? AND FOR_WHAT=?"),
    ('JesDataHistoryService.java:111', "INSERT INTO jes_data_history (SS_ID, TEMPLATE_ID, OBJECT_KEY, COLUMN_ID, BANK_ID, DATA_DATE, USER_ID, MODIFY_TIME, ORIGINAL_VALUE,UPDATE_VALUE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?,?)"),
    ('JesDataHistoryController.java:76', "select TEMPLATE_ID,COLUMN_ID,COLUMN_NAME from dis_template_column where template_id=? and BUSINESS_KEY='Y'"),
    ('JesSqlProvider.getDataHistory', "select h.*, u.USER_CNAME, i.INST_NAME from jes_data_history h left join jes_user u on h.USER_ID = u.USER_ID left join jes_inst i on h.BANK_ID = i.INST_ID where 1=1 AND h.DATA_DATE BETWEEN ? AND ? AND (u.USER_ID like concat('%', concat(?, '%')) OR u.USER_CNAME like concat('%', concat(?, '%')))"),
    ('JesSqlLog4jService.java:32', "INSERT INTO jes_sql_log4j (LOG_ID,LOG_TIME, LOG_LEVEL, LOG_CLASS, LOG_THREAD_ID, LOG_USER, LOG_MSG,OPT_TIME) VALUES (?, ?, ?, ?, ?, ?, ?,?)"),
    ('AsynFileService4Download.java:298', "INSERT INTO jes_download_cache (THE_KEY,USER_ID,FOR_WHAT,DOWNLOAD_DESC,START_TIME,END_TIME,DOWNLOAD_TIME,TIME_OUT_TIME,THE_FILE,FILE_STATUS,SS_ID,THREAD_ID,FILE_NAME) values (?,?,?,?,?,?,?,?,'',?,?,?,?)"),
    ('AsynFileService4Download.java:341', "UPDATE jes_download_cache SET END_TIME =?,TIME_OUT_TIME='',FILE_STATUS='x' WHERE THE_KEY=?"),
    ('Login.java:572', "insert into jes_user_context (USER_ID, CONTEXT_KEY, CONTEXT_VALUE) values ( ?, ?, ?)"),
    ('Login.java:645', "select CONTEXT_VALUE from jes_user_context where USER_ID=? and CONTEXT_KEY=?"),
    ('LoginService.java:166', "select * from jes_login_reg where USER_ID=? and LOGIN_EXPIRY>='2024-01-01 00:00:00' order by LOGIN_TIME desc"),
    ('LdapAuthorization.java:206', "select DESCRIPTION from jes_user where USER_ID=?"),
    ('MyTasksService.java:93', "select SS_ID, SS_NAME from jes_sub_system where SS_ID in ('BSYS','X')"),
    ('SqlDialectMethod.java:55', "select * from owl_code_mapping_detail where CM_ID=?"),
    ('EyesLogService.java:304', "Insert into jes_user(MAIN_PAGE,LAST_LOGIN_IP,CHECK_USER,CHANGE_USER,CHANGE_STATUS,WORK_STATE,IP_LOCKED,PASSWORD_INITED,LAST_LOGIN_DATE,IS_DELETE,ENABLED,DESCRIPTION,CREATE_TIME,END_DATE,START_DATE,USER_LOCKED_RESON,IS_USER_LOCKED,WRONG_PWD_DATE,WRONG_PWD_COUNT,IS_FIRST_LOGIN,LAST_MODIFY_DATE,EMAIL,ADDRESS,MOBILE,TEL,DEPART_ID,INST_ID,PASSWORD,USER_CNAME,USER_ENAME,USER_ID) select MAIN_PAGE,LAST_LOGIN_IP,CHECK_USER,CHANGE_USER,CHANGE_STATUS,WORK_STATE,IP_LOCKED,PASSWORD_INITED,LAST_LOGIN_DATE,IS_DELETE,ENABLED,DESCRIPTION,CREATE_TIME,END_DATE,START_DATE,USER_LOCKED_RESON,IS_USER_LOCKED,WRONG_PWD_DATE,WRONG_PWD_COUNT,IS_FIRST_LOGIN,LAST_MODIFY_DATE,EMAIL,ADDRESS,MOBILE,TEL,DEPART_ID,INST_ID,PASSWORD,USER_CNAME,USER_ENAME,USER_ID from jes_user_eyes where user_id=?"),
    ('EyesLogService.java:383', "update jes_user set INST_ID = (select INST_ID from jes_user_eyes where user_id=?) where user_id=?"),
    ('EyesLogService.java:459', "insert into jes_role_member(SS_ID,ROLE_ID,ROLE_MEMBER,MEMBER_TYPE) select SS_ID,ROLE_ID,ROLE_MEMBER,MEMBER_TYPE from jes_role_member_eyes where ss_id=? and role_id=? and role_member=?"),
    ('EyesLogService.java:530', "insert into jes_role_resource(ROLE_ID,RES_ID,RES_IMP_ID,RES_IMP_NAME,SS_ID) select ROLE_ID,RES_ID,RES_IMP_ID,RES_IMP_NAME,SS_ID from jes_role_resource_eyes where ss_id=? and role_id=? and res_id=? and res_imp_id=?"),
    ('EyesLogService.java:269', "update jes_user_eyes set EYES_STAT=? where USER_ID=?"),
    ('JesMessageService.java:191', "SELECT DISTINCT USER_ID FROM jes_user WHERE INST_ID IN (SELECT t.INST_ID FROM jes_inst t WHERE t.INST_LAYER in(?))"),
    ('JesMessageService.java:198', "SELECT DISTINCT USER_ID FROM (SELECT T.SS_ID,U.USER_ID FROM jes_role_member T INNER JOIN jes_user U ON T.MEMBER_TYPE ='P' AND T.ROLE_MEMBER = U.USER_ID UNION SELECT T.SS_ID,D.USER_ID FROM jes_role_member T INNER JOIN jes_user D ON T.MEMBER_TYPE = 'D' AND T.ROLE_MEMBER = D.DEPART_ID ) T INNER JOIN jes_sub_system S ON S.SS_ID = T.SS_ID and S.SS_ID in (?)"),
    ('AuthorityService.java:78', "select distinct ss_id,res_imp_id from jes_res_authority where user_id=? and res_id=?"),
    ('AuthorityService.java:111', "select distinct t1.ss_id,t2.ss_name from jes_role_member t1 inner join jes_sub_system t2 on t1.ss_id=t2.ss_id where t2.ss_menu_visible = 'Y' and ( (t1.member_type='P' and t1.role_member=?) or (t1.member_type='D' and t1.role_member=(select t3.depart_id from jes_user t3 where t3.user_id=?)) )"),
    ('AuthorityService.java:121', "select distinct t1.role_id,t2.role_name from jes_role_member t1 inner join jes_auth_role t2 on t1.ss_id=t2.ss_id and t1.role_id=t2.role_id where (t1.member_type='P' and t1.role_member=?) or (t1.member_type='D' and t1.role_member=(select t3.depart_id from jes_user t3 where t3.user_id=?) and t1.ss_id=?)"),
    ('AuthorityService.java:131', "select distinct t2.res_id,t3.resource_name from jes_role_member t1 inner join jes_role_resource t2 on t1.ss_id=t2.ss_id and t1.role_id=t2.role_id inner join jes_resource_reg t3 on t2.ss_id=t3.ss_id and t2.res_id=t3.resource_id where (t1.member_type='P' and t1.role_member=?) or (t1.member_type='D' and t1.role_member=(select t4.depart_id from jes_user t4 where t4.user_id=?) and t1.ss_id=?)"),
    ('AuthorityService.java:151', "select RES_IMP_ID from jes_res_authority where SS_ID=? AND USER_ID=? AND RES_ID=? AND RES_IMP_ID=?"),
    ('AuthorityService.java:264', "select inst_id from jes_inst_authority where ss_id=? and user_id=?"),
    ('AuthorityService.java:296', "SELECT LEGAL_PERSON_CODE,INST_ID,INST_NAME FROM jes_inst WHERE LEGAL_PERSON_FLAG='Y' AND INST_ID IN (SELECT INST_ID FROM jes_inst_authority WHERE SS_ID=? AND USER_ID=?)"),
    ('AuthorityService.java:318', "select r.ROLE_ID,r.ROLE_NAME, case when s.role_id is null then 'N' else 'Y' end as CHECKED from jes_auth_role r left join jes_role_resource s on r.ss_id=s.ss_id and r.role_id=s.role_id and s.res_id=? and s.res_imp_id=? where r.ss_id=? order by r.role_id"),
    ('AuthorityService.java:351', "SELECT DISTINCT D.DEPART_ID,D.DEPART_NAME FROM jes_role_member T INNER JOIN jes_user U ON ((T.MEMBER_TYPE ='P' AND T.ROLE_MEMBER = U.USER_ID) OR (T.MEMBER_TYPE = 'D' AND T.ROLE_MEMBER = U.DEPART_ID) ) join jes_department D on U.DEPART_ID=D.DEPART_ID WHERE T.SS_ID=?"),
    ('InstTreeService.java:325', "select distinct a.INST_ID,case when a.PARENT_INST_ID='ROOT' then null else a.parent_inst_id end P_INST_ID,b.INST_NAME from jes_summary_all a left join jes_inst b on a.INST_ID=b.INST_ID where a.INST_ID<>'ROOT' AND a.TYPE_ID=? and a.INST_ID in(select INST_ID from jes_inst_summary where P_INST_ID=? and SUMMARY_TYPE_ID=?)"),
    ('JesSqlProvider.selectLowerById', "select i.* from jes_inst i, jes_inst_path p where i.inst_id =p.inst_id and p.inst_path like (select concat(inst_path,'%') from jes_inst_path where inst_id = ?)"),
    ('JesSqlProvider.selectInstIdAndNameByLpCode', "SELECT I.INST_ID,I.INST_NAME FROM jes_inst I,jes_inst_path P WHERE I.INST_ID =P.INST_ID AND P.INST_PATH LIKE (SELECT CONCAT(INST_PATH,'%') FROM jes_inst_path WHERE INST_ID =(SELECT MIN(T.INST_ID) FROM jes_inst T WHERE T.LEGAL_PERSON_CODE = ? AND T.LEGAL_PERSON_FLAG='Y'))"),
    ('JesSqlProvider.selectByCondition4Inst2', "select * from jes_inst where (1=1) and INST_ID in (select INST_ID from jes_inst_authority where USER_ID = ?) order by INST_ID"),
    ('JesSqlProvider.selectAuthInstMapping', "SELECT A.INST_ID, A.INST_NAME, A.LEGAL_PERSON_CODE, A.INST_REGION, B.INST_ID FROM jes_inst A LEFT JOIN jes_inst_mapping B ON A.INST_ID=B.INST_ID ORDER BY A.INST_ID"),
    ('JesSqlProvider.getReportSetData', "select REPORT_SET_ID ,REPORT_SET_NAME from jes_report_set where SS_ID=? AND REPORT_SET_ID IN (SELECT RES_IMP_ID FROM jes_res_authority WHERE RES_ID='REPORT_SET' AND SS_ID=? AND USER_ID='user1')"),
    ('JesSqlProvider.getreportSetResByPage', "select s.*,r.REPORT_SET_NAME from jes_report_sets s inner join jes_report_set r on r.REPORT_SET_ID=s.REPORT_SET_ID and r.ss_id=? inner join r1104_fitech_range f on f.inst_id=s.res_id1 and f.LP_CODE=r.LP_CODE and f.FITECH_RANGE_NAME=r.FITECH_RANGE_NAME where (1=1)"),
    ('JesSqlProvider.getPisareportSetList', "SELECT T.REPORT_SET_ID as reportSetId,T.REPORT_SET_NAME as reportSetName,T.INST_ID as instId,T2.INST_NAME as instName,T.V1 as v1,T1.RES_ID1 as resId1,T1.RES_ID2 as resId2,T1.RES_NAME2 as resName2 FROM jes_report_set T, jes_report_sets T1,jes_inst T2 WHERE T.REPORT_SET_ID = T1.REPORT_SET_ID AND T.REPORT_SET_ID=? AND T.LP_CODE=? AND T.FITECH_RANGE_NAME=? AND T.SS_ID=? AND T.INST_ID=T2.INST_ID"),
    ('JesSqlProvider.getOnlineUser', "select r.LOGIN_ID,r.LOGIN_TIME,r.USER_ID,r.LOGIN_IP,r.LOGIN_EXPIRY ,u.USER_CNAME,d.DEPART_NAME,inst.INST_NAME from jes_login_reg r left join jes_user u on r.user_id = u.user_id left join jes_department d on u.DEPART_ID=d.DEPART_ID left join jes_inst inst on u.INST_ID=inst.INST_ID where (1=1) order by LOGIN_TIME desc"),
    ('JesSqlProvider.queryEyesLogs', "select * from jes_eyes_log t where (oper_user!='user1' or oper_user='admin') and oper_user in(SELECT USER_ID FROM jes_inst_authority WHERE SS_ID='BSYS' AND INST_ID IN(select INST_ID from jes_inst_authority where user_id=t.oper_user and ss_id='BSYS')) order by OPER_DATE_TIME"),
    ('JesSqlProvider.queryEyesLogCount', "select count(*) from jes_eyes_log t where (oper_user!='user1' or oper_user='admin') and oper_user in(SELECT USER_ID FROM jes_inst_authority WHERE SS_ID='BSYS' AND INST_ID IN(select INST_ID from jes_inst_authority where user_id=t.oper_user and ss_id='BSYS')) order by OPER_DATE_TIME"),
    ('JesSqlProvider.billboardPage', "select b.BILL_ID, b.BILL_BODY, b.BILL_TITLE, b.PUBLISH_TIME,b.USER_ID, u.USER_CNAME,bbt.EXPIRED_FLAG from jes_billboard b inner join jes_user u on b.USER_ID = u.USER_ID left join jes_bill_target bbt on bbt.BILL_ID=b.bill_id and bbt.USER_ID = ? where 1=1 order by PUBLISH_TIME desc"),
    ('JesSqlProvider.messagedPage', "SELECT MM.MSG_ID, MM.MSG_BODY, MM.FROM_USER,MM.USER_CNAME,MM.TO_USER,MM.USER_CNAME,MM.USER_CCNAME,MM.SEND_TIME FROM( SELECT M.MSG_ID,M.MSG_BODY,M.FROM_USER,U.USER_CNAME,M.TO_USER,UU.USER_CNAME AS USER_CCNAME,M.BASE_MSG_ID,M.SEND_TIME FROM jes_message M JOIN jes_user U ON M.FROM_USER = U.USER_ID JOIN jes_user UU ON UU.USER_ID=M.TO_USER WHERE M.FROM_USER=? or m.to_user=?) mm where (1=1) ORDER BY MM.BASE_MSG_ID"),
    ('JesSqlProvider.selectPInst', "select * from jes_inst where PARENT_INST_ID is null or length(PARENT_INST_ID) = 0 order by inst_id"),
    ('JesSqlProvider.selectUserByCondition', "select * from jes_user where INST_ID in(select INST_ID from jes_inst_authority where SS_ID = ? and USER_ID = 'user1')"),
    ('SysSqlProvider.queryUser', "select t.*,t2.DEPART_NAME,t3.INST_NAME,t3.INST_SMP_NAME from jes_user t left join jes_department t2 on t.DEPART_ID=t2.DEPART_ID left join jes_inst t3 on t.INST_ID=t3.INST_ID where t.INST_ID in (select INST_ID from jes_inst_authority where SS_ID ='BSYS' and USER_ID='user1')"),
    ('SysSqlProvider.getRoleRelationsSql', "SELECT R.ROLE_NAME,M.*,U.USER_CNAME,U.USER_ID,D.DEPART_NAME,S.SS_NAME,U.INST_NAME,U.INST_ID FROM jes_auth_role R INNER JOIN jes_role_member_eyes M ON R.ROLE_ID=M.ROLE_ID AND R.SS_ID=M.SS_ID AND M.ROLE_ID=? AND R.SS_ID=? LEFT JOIN (SELECT u0.USER_ID,u0.USER_CNAME,I.INST_NAME,I.INST_ID,u0.DEPART_ID FROM jes_user u0 INNER JOIN jes_inst I ON I.INST_ID= u0.INST_ID) U ON M.ROLE_MEMBER= U.USER_ID AND M.member_type='P' LEFT JOIN jes_department D ON U.DEPART_ID= D.DEPART_ID LEFT JOIN jes_sub_system S ON R.SS_ID=S.SS_ID where U.INST_ID in (select INST_ID from jes_inst_authority where SS_ID =? and USER_ID = 'user1') ORDER BY R.ROLE_ID"),
    ('SysSqlProvider.menuPage', "select t.*,b.MENU_NAME PARENTNAME,ss.SS_NAME from jes_menu_info t left join jes_menu_info b on t.parent_id=b.menu_id and t.ss_id=b.ss_id inner join jes_sub_system ss on t.ss_id=ss.ss_id where (1=1) order by b.ss_id,b.menu_id"),
    ('SysSqlProvider.selectPwdHisInDays', "select * from jes_pwd_his t where t.expiry_time>? and t.user_id=? and t.password=?"),
    ('SysSqlProvider.messagedPageCount', "SELECT count(*) FROM( SELECT M.MSG_BODY,M.FROM_USER,U.USER_CNAME,M.TO_USER,UU.USER_CNAME AS USER_CCNAME,M.BASE_MSG_ID,M.SEND_TIME FROM jes_message M JOIN jes_user U ON M.FROM_USER = U.USER_ID JOIN jes_user UU ON UU.USER_ID=M.TO_USER WHERE M.FROM_USER=? or m.to_user=?) mm where (1=1) ORDER BY MM.BASE_MSG_ID"),
    ('SysSpringJdbcDAO.java:179', "select m.SS_ID, m.USER_ID, ss.SS_NAME, u.USER_CNAME, m.ADMIN_LEVEL, m.TECH_ADMIN, m.BUS_ADMIN from jes_ss_admin m inner join jes_sub_system ss on m.ss_id = ss.ss_id inner join jes_user u on u.user_id = m.user_id where ss.ss_id=?"),
    ('SysSpringJdbcDAO.java:185', "select u.USER_ID,u.USER_CNAME,u.tel,u.MOBILE,u.EMAIL,d.DEPART_NAME,i.INST_NAME from jes_user u left join jes_department d on u.depart_id=d.depart_id left join jes_inst i on u.inst_id=i.inst_id where u.password_inited='Q'"),
    ('CacheController.java:71', "call P_jes_INST_AUTHORITY_REFERSH()"),
]


def java_string(s, i):
    j, out = i + 1, []
    while s[j] != '"':
        if s[j] == '\\':
            out.append(ESC.get(s[j + 1], s[j + 1]))
            j += 2
        else:
            out.append(s[j])
            j += 1
    return ''.join(out), j + 1


def annotations(path):
    s = open(path, encoding='utf-8').read()
    for m in ANN.finditer(s):
        i, depth, parts, cur = m.end(), 1, [], []
        while depth:
            c = s[i]
            if c == '"':
                lit, i = java_string(s, i)
                cur.append(lit)
                continue
            if s.startswith('//', i):
                i = s.index('\n', i)
                continue
            if s.startswith('/*', i):
                i = s.index('*/', i) + 2
                continue
            if c in '({':
                depth += 1
            elif c in ')}':
                depth -= 1
            elif c == ',' and depth == 2:
                parts.append(''.join(cur))
                cur = []
            i += 1
        parts.append(''.join(cur))
        yield '%s:%d' % (os.path.relpath(path, ROOT), s.count('\n', 0, m.start()) + 1), ' '.join(parts)


def render(sql):
    if '<script>' in sql:
        sql = re.sub(r'<foreach\b.*?</foreach>', "('1')", sql, flags=re.S)
        sql = html.unescape(re.sub(r'</?script>', '', sql))
    return re.sub(r'#\{[^}]*\}', "'1'", sql)


def run(sql):
    p = subprocess.run(['mariadb', '--protocol=tcp', '-h127.0.0.1', '-ujes', '--default-character-set=utf8mb4', 'jes'],
                       input='START TRANSACTION;\n%s;\nROLLBACK;\n' % sql, text=True, capture_output=True,
                       env=dict(os.environ, MYSQL_PWD=os.environ.get('JES_DB_PASS', 'jes')))
    return ' '.join(l for l in p.stderr.splitlines() if l.startswith('ERROR')) or p.stderr.strip()


def main():
    stmts = []
    for d in DIRS:
        for dp, _, files in sorted(os.walk(os.path.join(ROOT, d))):
            for f in sorted(files):
                if f.endswith('.java'):
                    stmts += list(annotations(os.path.join(dp, f)))
    ran = skipped = 0
    failures = []
    for site, sql in stmts + [(s, q.replace('?', "'1'")) for s, q in EXTRA]:
        if '${' in sql:
            skipped += 1
            continue
        ran += 1
        err = run(render(sql))
        if err:
            failures.append((site, ' '.join(sql.split()), err))
    lines = ['# SQL statement check', '',
             '%d annotation statements, %d hand-rendered JdbcTemplate/provider statements; '
             '%d skipped (${...}), %d run, %d failed.' % (len(stmts), len(EXTRA), skipped, ran, len(failures)), '']
    for site, sql, err in failures:
        lines += ['- `%s`: %s' % (site, err.replace('\n', ' ')), '  - `%s`' % sql[:300]]
    text = '\n'.join(lines) + '\n'
    print(text)
    if len(sys.argv) > 1:
        open(sys.argv[1], 'w', encoding='utf-8').write(text)
    print('%d passed, %d failed' % (ran - len(failures), len(failures)))
    return 1 if failures else 0


if __name__ == '__main__':
    sys.exit(main())
