-- Rows of the platform service tests; every id starts with SVC_. svc-clean.sql removes them.
INSERT INTO jes_sub_system (SS_ID, SS_NAME, SS_OUTER_URL, SS_DEAFULT_PAGE, SS_MENU_VISIBLE, SS_SUBJECT, SS_ORDER) VALUES
  ('SVC_G', 'SVC组', NULL, NULL, 'Y', 'GROUP', 901),
  ('SVC_S1', 'SVC子系统一', 'http://${ip}:${port}/s1', NULL, 'Y', 'SVC_G', 902),
  ('SVC_S2', 'SVC子系统二', NULL, 'home.do', 'Y', 'SYS', 903);
INSERT INTO jes_inst (INST_ID, INST_NAME, PARENT_INST_ID, INST_LAYER, LEGAL_PERSON_FLAG, LEGAL_PERSON_CODE, ENABLED)
VALUES ('SVC_I1', 'SVC支行', '000000', 97, 'Y', 'SVC_LP', 'Y');
INSERT INTO jes_department (DEPART_ID, DEPART_NAME) VALUES ('SVC_D1', 'SVC部门');
-- SVC_U1: role member in SVC_I1; SVC_U2: business admin of SVC_S1 at head office; both log in with user1's password
INSERT INTO jes_user (USER_ID, USER_CNAME, PASSWORD, INST_ID, DEPART_ID, IS_FIRST_LOGIN, WRONG_PWD_COUNT, IS_USER_LOCKED, ENABLED, IS_DELETE, PASSWORD_INITED)
SELECT 'SVC_U1', 'SVC用户一', PASSWORD, 'SVC_I1', 'SVC_D1', 'N', 0, 'N', 'Y', 'N', 'N' FROM jes_user WHERE USER_ID = 'user1'
UNION ALL
SELECT 'SVC_U2', 'SVC用户二', PASSWORD, '000000', 'D00', 'N', 0, 'N', 'Y', 'N', 'N' FROM jes_user WHERE USER_ID = 'user1';
INSERT INTO jes_ss_admin (SS_ID, USER_ID, ADMIN_LEVEL, TECH_ADMIN, BUS_ADMIN) VALUES ('SVC_S1', 'SVC_U2', 1, 'N', 'Y');
INSERT INTO jes_auth_role (SS_ID, ROLE_ID, ROLE_NAME, ROLE_TYPE) VALUES ('SVC_S1', 'SVC_R1', 'SVC角色', 'SVC_T');
INSERT INTO jes_role_member (SS_ID, ROLE_ID, ROLE_MEMBER, MEMBER_TYPE) VALUES
  ('SVC_S1', 'SVC_R1', 'SVC_U1', 'P'),
  ('SVC_S1', 'SVC_R1', 'SVC_D1', 'D');
INSERT INTO jes_menu_info (MENU_ID, SS_ID, MENU_NAME, PARENT_ID, DISPLAY, MENU_URL, SYS_ADMIN_ONLY, SS_ADMIN_ONLY, SHOW_TYPE) VALUES
  ('SVC_M0', 'SVC_S1', 'SVC菜单组', NULL, 'Y', '', 'N', 'N', 'Y'),
  ('SVC_M1', 'SVC_S1', 'SVC菜单一', 'SVC_M0', 'Y', 'm1.do?f=SVC_S1.M1', 'N', 'N', 'N'),
  ('SVC_M2', 'SVC_S1', 'SVC隐藏菜单', 'SVC_M0', 'N', 'm2.do', 'N', 'N', 'N'),
  ('SVC_M3', 'SVC_S1', 'SVC管理菜单', 'SVC_M0', 'Y', '${jes}/m3.do', 'N', 'Y', 'N'),
  ('SVC_M4', 'SVC_S1', 'SVC外部菜单', 'SVC_M0', 'Y', 'http://${ip}:${port}/ext/m4.do', 'N', 'Y', 'N');
INSERT INTO jes_resource_reg (SS_ID, RESOURCE_ID, RESOURCE_NAME) VALUES ('SVC_S1', 'MENU', '菜单'), ('SVC_S1', 'BUTTON_FUNC', '按钮');
INSERT INTO jes_role_resource (RES_ID, ROLE_ID, RES_IMP_ID, RES_IMP_NAME, SS_ID) VALUES
  ('MENU', 'SVC_R1', 'SVC_M1', 'SVC菜单一', 'SVC_S1'),
  ('MENU', 'SVC_R1', 'SVC_M2', 'SVC隐藏菜单', 'SVC_S1'),
  ('BUTTON_FUNC', 'SVC_R1', 'SVC_F1', 'SVC按钮功能', 'SVC_S1'),
  ('FID', 'SVC_R1', 'SVC_S1.F01', 'SVC功能', 'SVC_S1');
INSERT INTO jes_international_msg (INTERNATIONAL_TYPE, MESSAGE_KEY, SS_ID, MESSAGE_EN_CONTENT, MESSAGE_ZH_CONTENT) VALUES
  ('SUB_SYSTEM', 'SVC_S1', 'BSYS', 'SVC Sub One', 'SVC子系统一'),
  ('MENU_INFO', 'SVC_M1', 'SVC_S1', 'SVC Menu One', 'SVC菜单一');
INSERT INTO jes_button_config (BUTTON_ID, SS_ID, BUTTON_F_ID, BUTTON_TEXT, ENV_TYPE_FILTER, SYS_ADMIN_FILTER, ROLE_FILTER, AUTH_FILER_FLAG, DEAL_TYPE, HTTL_JS_CLASS_PATH, P1) VALUES
  ('SVC_B_ALL', 'SVC_S1', NULL, 'SVC全部', 'ALL', 'N', NULL, 'N', 'script', 'jes/subsystem/s/svc-button.httl', 'alert(1)'),
  ('SVC_B_ENV', 'SVC_S1', NULL, 'SVC开发', 'DEV', NULL, NULL, 'N', 'allwaysHidden', NULL, NULL),
  ('SVC_B_ADM', 'SVC_S1', NULL, 'SVC非管理员', NULL, 'S', NULL, 'N', 'hidden', NULL, NULL),
  ('SVC_B_ROLE', 'SVC_S1', NULL, 'SVC角色', NULL, NULL, 'SVC_R1', 'N', NULL, NULL, NULL),
  ('SVC_B_AUTH', 'SVC_S1', 'SVC_F1', 'SVC授权', NULL, NULL, NULL, 'Y', 'script', 'jes/subsystem/s/svc-button.httl', NULL);
INSERT INTO jes_dictionary (DICT_TYPE, DICT_KEY, DICT_VALUE, VALUE_EX, V3, SS_ID) VALUES
  ('SVC_T1', 'k1', '值一', NULL, '2', 'SVC_S1'),
  ('SVC_T1', 'k2', '值二', NULL, '1', 'SVC_S1'),
  ('SVC_T2', 's0', '静态', NULL, '0', 'SVC_S1'),
  ('SVC_T2', 'sql', NULL, 'sql:select SS_ID DICT_KEY, SS_NAME DICT_VALUE from jes_sub_system where SS_ID in (''SVC_S1'', ''SVC_S2'') order by SS_ID', '1', 'SVC_S1'),
  ('SVC_T2', 'z9', '之后', NULL, '2', 'SVC_S1');
