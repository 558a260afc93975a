USE basic;
-- the operation-log functions, for role admin; the user XDLoginSvt accepts
INSERT IGNORE INTO `function` (functionid, functionname, moduleid) VALUES ('erplog', '操作日志', 'system');
INSERT IGNORE INTO re_fun_role (id, roleid, functionid) VALUES ('admin-erplog', 'admin', 'erplog');
INSERT IGNORE INTO employee (userid, username, loginname) VALUES ('sampleuser', '示例用户', 'sampleuser');
