-- Minimal rows for a first start: subsystem BSYS, root institution 000000, users admin and
-- user1, the configuration read at start-up, the menu grants of user1 and the platform's
-- own auto tasks. Loaded after schema.sql by db/mariadb.sh.

SET NAMES utf8mb4 COLLATE utf8mb4_bin;

INSERT INTO jes_sub_system (SS_ID, SS_NAME, SS_MENU_VISIBLE, SS_RUNNING_STATE, SS_SUBJECT, SS_EXT, SS_DESC, SS_ORDER)
VALUES ('BSYS', '基础平台', 'Y', 'RUNNING', 'SYS', '0', '平台管理', 1);

INSERT INTO jes_inst (INST_ID, INST_NAME, INST_SMP_NAME, PARENT_INST_ID, INST_LAYER, LEGAL_PERSON_FLAG,
  HEADQUARTERS_FLAG, MANAGER_FLAG, ORDER_NUM, ENABLED, LEGAL_PERSON_CODE, CREATE_TIME)
VALUES ('000000', '总行', '总行', NULL, 1, 'Y', 'Y', 'Y', 1, 'Y', '000000', '2024-01-01 00:00:00');

INSERT INTO jes_department (DEPART_ID, DEPART_NAME, HEADQUARTERS_ONLY, MANAGER_ONLY)
VALUES ('D00', '默认部门', 'N', 'N');

INSERT INTO jes_user (USER_ID, USER_ENAME, USER_CNAME, PASSWORD, INST_ID, DEPART_ID, IS_FIRST_LOGIN,
  WRONG_PWD_COUNT, IS_USER_LOCKED, CREATE_TIME, ENABLED, IS_DELETE, PASSWORD_INITED)
VALUES
  ('admin', 'admin', '系统管理员', NULL, '000000', 'D00', 'N', 0, 'N', '2024-01-01 00:00:00', 'Y', 'N', 'N'),
  ('user1', 'user1', '普通用户', NULL, '000000', 'D00', 'N', 0, 'N', '2024-01-01 00:00:00', 'Y', 'N', 'N');

INSERT INTO jes_ss_admin (SS_ID, USER_ID, ADMIN_LEVEL, TECH_ADMIN, BUS_ADMIN)
VALUES ('BSYS', 'admin', 1, 'Y', 'Y');

-- Menus of BSYS. AccessControlInterceptor grants a .do page when a menu of the user carries
-- its f= id ('BSYS.0101', or '*.0001' for pages called with ssId).
INSERT INTO jes_menu_info (MENU_ID, SS_ID, MENU_NAME, PARENT_ID, DISPLAY, MENU_URL, SYS_ADMIN_ONLY, SS_ADMIN_ONLY, SHOW_TYPE)
VALUES
  ('BSYS.00', 'BSYS', '系统管理', NULL, 'Y', '', 'N', 'N', 'Y'),
  ('BSYS.0001', 'BSYS', '子系统参数', 'BSYS.00', 'Y', 'ssConfig.do?f=*.0001&ssId=BSYS', 'N', 'N', 'N'),
  ('BSYS.0101', 'BSYS', '系统参数', 'BSYS.00', 'Y', 'systemConfig.do?f=BSYS.0101', 'N', 'N', 'N'),
  ('BSYS.0150', 'BSYS', '填报说明', 'BSYS.00', 'Y', 'getFillMemoInfos.ajax?f=BSYS.0150.getFillMemo', 'N', 'N', 'N'),
  ('BSYS.0302', 'BSYS', '角色授权', 'BSYS.00', 'Y', 'getCheckedRolePage.do?f=BSYS.0302', 'N', 'N', 'N'),
  ('BSYS.0606', 'BSYS', '属性维护', 'BSYS.00', 'Y', 'queryPropertys.ajax?f=*.0606&ssId=BSYS', 'N', 'N', 'N'),
  ('BSYS.C0101', 'BSYS', '缓存刷新', 'BSYS.00', 'Y', 'refreshCache.do?f=*.C0101&ssId=BSYS', 'N', 'N', 'N'),
  ('BSYS.DH0101', 'BSYS', '数据修改历史', 'BSYS.00', 'Y', 'dataHistory.do?f=*.DH0101&ssId=BSYS', 'N', 'N', 'N'),
  ('BSYS.4444', 'BSYS', '复核管理', 'BSYS.00', 'Y', 'EyesLogView.do?f=*.4444&ssId=BSYS', 'N', 'N', 'N'),
  ('BSYS.MYTASK', 'BSYS', '我的任务', 'BSYS.00', 'Y', 'getMyTasks.do?f=BSYS.MYTASK&ssIds=BSYS', 'N', 'N', 'N'),
  ('BSYS.TASKS', 'BSYS', '任务面板', 'BSYS.00', 'Y', 'toTasks.do?f=*.BSYS.0302&ssId=BSYS', 'N', 'N', 'N');

INSERT INTO jes_resource_reg (SS_ID, RESOURCE_ID, RESOURCE_NAME)
VALUES ('BSYS', 'MENU', '菜单');

INSERT INTO jes_auth_role (SS_ID, ROLE_ID, ROLE_NAME, ROLE_TYPE)
VALUES ('BSYS', 'BSYS_USER', '平台用户', NULL);

INSERT INTO jes_role_member (SS_ID, ROLE_ID, ROLE_MEMBER, MEMBER_TYPE)
VALUES ('BSYS', 'BSYS_USER', 'user1', 'P');

INSERT INTO jes_role_resource (RES_ID, ROLE_ID, RES_IMP_ID, RES_IMP_NAME, SS_ID)
SELECT 'MENU', 'BSYS_USER', MENU_ID, MENU_NAME, SS_ID
  FROM jes_menu_info WHERE SS_ID = 'BSYS' AND PARENT_ID = 'BSYS.00';

-- Auto tasks. TASK_INSTANCE is the bean name: the fully qualified class name.
INSERT INTO jes_auto_task (TASK_ID, TASK_NAME, TASK_TYPE, TASK_INSTANCE, TASK_CONFIG, TASK_RUNNER,
  LAST_RUN_TIME, RUN_LOCK, SERVER_NAME, ENABLE_FLAG, TASK_DESC, SS_ID)
VALUES
  ('RUNTIME_CONFIGURE', '缓存版本同步', 'IOC', 'jes.subsystem.s.RuntimeConfigure', NULL, '10MINS',
   NULL, 'N', '*', 'Y', '各节点按 BSYS.SS_EXT 刷新缓存', 'BSYS'),
  ('JES_LOG_FILE_CLEANER', '日志文件清理', 'IOC', 'jes.ioc.s.sys.JesLogFileCleaner', '30', 'DAY',
   NULL, 'N', '*', 'Y', '删除30天前的日志文件', 'BSYS');

-- Global configuration (JesConfig).
INSERT INTO jes_config (ITEM_ID, ITEM_NAME, ITEM_VALUE, ITEM_TYPE, ITEM_DEFAULT_VALUE, ITEM_DESC, ITEM_VERSION, ITEM_GROUP, ITEM_ORDER)
VALUES
  ('JES_ENV_TYPE', '运行环境', 'PROD', 'textbox', 'PROD', 'DEV/TEST/PROD', '3.0', '1.base', 1),
  ('AUTO_CONFIG_JDBC_LOGGER', '按环境设置SQL日志级别', 'Y', 'textbox', 'Y', 'Y/N', '3.0', '1.base', 2),
  ('BSYS_OUTER_URL', '平台外部地址', 'http://${ip}:${port}/jes', 'textbox', NULL, NULL, '3.0', '1.base', 3),
  ('BSYS_INNER_URL', '平台内部地址', 'http://${ip}:${port}/jes', 'textbox', NULL, NULL, '3.0', '1.base', 3),
  ('JES_LOGGER_LOCAL', '日志语言', 'zh', 'textbox', 'zh', 'zh/en', '3.0', '1.base', 3),
  ('JES_THEME', '界面主题', 'gray', 'textbox', 'gray', NULL, '3.0', '1.base', 4),
  ('LOG_REQUEST_FLAG', '记录请求日志', 'Y', 'textbox', 'Y', 'Y/N', '3.0', '1.base', 6),
  ('JES_BIGRESULTSET_THRESHOLD', '大结果集告警行数', '10000', 'textbox', '10000', NULL, '3.0', '1.base', 7),
  ('JES_BATCH_COMMIT_THRESHOLD', '批量提交行数', '100', 'textbox', '100', NULL, '3.0', '1.base', 8),
  ('DOWN_LOAD_CACHE_TIMEOUT', '下载缓存保留天数', '10', 'textbox', '10', NULL, '3.0', '1.base', 9),
  ('JES_INST_AUTHORITY_REFERSH', '刷新缓存时刷新机构权限', 'N', 'textbox', 'N', 'Y/N', '3.0', '1.base', 10),
  ('JES_LISENCE', '许可证', '', 'textbox', NULL, NULL, '3.0', '1.base', 99),
  ('BSYS_LOGIN_INDB', '登录信息存入数据库', 'N', 'textbox', 'N', 'Y/N', '3.0', '2.login', 1),
  ('JES_PAGE_EXPIRE', '会话超时(分钟)', '20', 'textbox', '20', NULL, '3.0', '2.login', 2),
  ('BSYS_FOUR_EYES_SENIOR', '双人复核', 'N', 'textbox', 'N', 'Y/N', '3.0', '2.login', 3),
  ('JES_ENCRYPTER', '加密方式', 'DES', 'textbox', 'DES', 'DES/AES/ADV', '3.0', '2.login', 4),
  ('LDAP_AUTO_ORIGINALCHECK', 'LDAP失败时校验本地密码', 'Y', 'textbox', 'N', 'Y/N', '3.0', '2.login', 6),
  ('AUTO_TASK_LOCKED_DURING', '自动任务暂停时段', 'W:1 0000+0', 'textbox', 'W:1 0000+0', NULL, '3.0', '3.task', 1),
  ('AUTO_SET_MASTER_WHEN_MASTER_OUTAGE', '主节点宕机时自动接管', 'N', 'textbox', 'N', 'Y/N', '3.0', '3.task', 2),
  ('COUNT_OF_MAX_RUNNING_SQL', '可取消SQL并发数', '1', 'textbox', '1', NULL, '3.0', '3.task', 3);

-- PASSWORDS
-- jes_user.PASSWORD holds the value made by jes.utils.EncryptUtil.encrypt: admin/admin, user1/user1.
UPDATE jes_user SET PASSWORD = '9D5D9F1B1103A95181C37FA283786BE9' WHERE USER_ID = 'admin';
UPDATE jes_user SET PASSWORD = '64D137B40365F640150FD1A5459C1E8D' WHERE USER_ID = 'user1';
