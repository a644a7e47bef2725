-- Rows of the platform service tests (issue 11); every id starts with I11_. i11-clean.sql removes them.
INSERT INTO jes_sub_system (SS_ID, SS_NAME, SS_OUTER_URL, SS_DEAFULT_PAGE, SS_MENU_VISIBLE, SS_SUBJECT, SS_ORDER) VALUES
  ('I11_G', 'I11组', NULL, NULL, 'Y', 'GROUP', 901),
  ('I11_S1', 'I11子系统一', 'http://${ip}:${port}/s1', NULL, 'Y', 'I11_G', 902),
  ('I11_S2', 'I11子系统二', NULL, 'home.do', 'Y', 'SYS', 903);
INSERT INTO jes_inst (INST_ID, INST_NAME, PARENT_INST_ID, INST_LAYER, LEGAL_PERSON_FLAG, LEGAL_PERSON_CODE, ENABLED)
VALUES ('I11_I1', 'I11支行', '000000', 97, 'Y', 'I11_LP', 'Y');
INSERT INTO jes_department (DEPART_ID, DEPART_NAME) VALUES ('I11_D1', 'I11部门');
-- I11_U1: role member in I11_I1; I11_U2: business admin of I11_S1 at head office; both log in with user1's password
INSERT INTO jes_user (USER_ID, USER_CNAME, PASSWORD, INST_ID, DEPART_ID, IS_FIRST_LOGIN, WRONG_PWD_COUNT, IS_USER_LOCKED, ENABLED, IS_DELETE, PASSWORD_INITED)
SELECT 'I11_U1', 'I11用户一', PASSWORD, 'I11_I1', 'I11_D1', 'N', 0, 'N', 'Y', 'N', 'N' FROM jes_user WHERE USER_ID = 'user1'
UNION ALL
SELECT 'I11_U2', 'I11用户二', PASSWORD, '000000', 'D00', 'N', 0, 'N', 'Y', 'N', 'N' FROM jes_user WHERE USER_ID = 'user1';
INSERT INTO jes_ss_admin (SS_ID, USER_ID, ADMIN_LEVEL, TECH_ADMIN, BUS_ADMIN) VALUES ('I11_S1', 'I11_U2', 1, 'N', 'Y');
INSERT INTO jes_auth_role (SS_ID, ROLE_ID, ROLE_NAME, ROLE_TYPE) VALUES ('I11_S1', 'I11_R1', 'I11角色', 'I11_T');
INSERT INTO jes_role_member (SS_ID, ROLE_ID, ROLE_MEMBER, MEMBER_TYPE) VALUES
  ('I11_S1', 'I11_R1', 'I11_U1', 'P'),
  ('I11_S1', 'I11_R1', 'I11_D1', 'D');
INSERT INTO jes_menu_info (MENU_ID, SS_ID, MENU_NAME, PARENT_ID, DISPLAY, MENU_URL, SYS_ADMIN_ONLY, SS_ADMIN_ONLY, SHOW_TYPE) VALUES
  ('I11_M0', 'I11_S1', 'I11菜单组', NULL, 'Y', '', 'N', 'N', 'Y'),
  ('I11_M1', 'I11_S1', 'I11菜单一', 'I11_M0', 'Y', 'm1.do?f=I11_S1.M1', 'N', 'N', 'N'),
  ('I11_M2', 'I11_S1', 'I11隐藏菜单', 'I11_M0', 'N', 'm2.do', 'N', 'N', 'N'),
  ('I11_M3', 'I11_S1', 'I11管理菜单', 'I11_M0', 'Y', '${jes}/m3.do', 'N', 'Y', 'N'),
  ('I11_M4', 'I11_S1', 'I11外部菜单', 'I11_M0', 'Y', 'http://${ip}:${port}/ext/m4.do', 'N', 'Y', 'N');
INSERT INTO jes_resource_reg (SS_ID, RESOURCE_ID, RESOURCE_NAME) VALUES ('I11_S1', 'MENU', '菜单'), ('I11_S1', 'BUTTON_FUNC', '按钮');
INSERT INTO jes_role_resource (RES_ID, ROLE_ID, RES_IMP_ID, RES_IMP_NAME, SS_ID) VALUES
  ('MENU', 'I11_R1', 'I11_M1', 'I11菜单一', 'I11_S1'),
  ('MENU', 'I11_R1', 'I11_M2', 'I11隐藏菜单', 'I11_S1'),
  ('BUTTON_FUNC', 'I11_R1', 'I11_F1', 'I11按钮功能', 'I11_S1'),
  ('FID', 'I11_R1', 'I11_S1.F01', 'I11功能', 'I11_S1');
INSERT INTO jes_international_msg (INTERNATIONAL_TYPE, MESSAGE_KEY, SS_ID, MESSAGE_EN_CONTENT, MESSAGE_ZH_CONTENT) VALUES
  ('SUB_SYSTEM', 'I11_S1', 'BSYS', 'I11 Sub One', 'I11子系统一'),
  ('MENU_INFO', 'I11_M1', 'I11_S1', 'I11 Menu One', 'I11菜单一');
INSERT INTO jes_button_config (BUTTON_ID, SS_ID, BUTTON_F_ID, BUTTON_TEXT, ENV_TYPE_FILTER, SYS_ADMIN_FILTER, ROLE_FILTER, AUTH_FILER_FLAG, DEAL_TYPE, HTTL_JS_CLASS_PATH, P1) VALUES
  ('I11_B_ALL', 'I11_S1', NULL, 'I11全部', 'ALL', 'N', NULL, 'N', 'script', 'jes/subsystem/s/i11-button.httl', 'alert(1)'),
  ('I11_B_ENV', 'I11_S1', NULL, 'I11开发', 'DEV', NULL, NULL, 'N', 'allwaysHidden', NULL, NULL),
  ('I11_B_ADM', 'I11_S1', NULL, 'I11非管理员', NULL, 'S', NULL, 'N', NULL, NULL, NULL),
  ('I11_B_ROLE', 'I11_S1', NULL, 'I11角色', NULL, NULL, 'I11_R1', 'N', NULL, NULL, NULL),
  ('I11_B_AUTH', 'I11_S1', 'I11_F1', 'I11授权', NULL, NULL, NULL, 'Y', 'script', 'jes/subsystem/s/i11-button.httl', NULL);
INSERT INTO jes_dictionary (DICT_TYPE, DICT_KEY, DICT_VALUE, VALUE_EX, V3, SS_ID) VALUES
  ('I11_T1', 'k1', '值一', NULL, '2', 'I11_S1'),
  ('I11_T1', 'k2', '值二', NULL, '1', 'I11_S1'),
  ('I11_T2', 's0', '静态', NULL, '0', 'I11_S1'),
  ('I11_T2', 'sql', NULL, 'sql:select SS_ID DICT_KEY, SS_NAME DICT_VALUE from jes_sub_system where SS_ID in (''I11_S1'', ''I11_S2'') order by SS_ID', '1', 'I11_S1'),
  ('I11_T2', 'z9', '之后', NULL, '2', 'I11_S1');
