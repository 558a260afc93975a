-- admin console (issue 5): notices and the developer dashboard in soft, folder-tree teams in basic,
-- and the functions the admin handlers check, given to role admin.
USE soft;
SET FOREIGN_KEY_CHECKS=0;

DROP TABLE IF EXISTS SOFT_NOTICE;
CREATE TABLE SOFT_NOTICE (
	ID VARCHAR(36) NOT NULL PRIMARY KEY,
	TITLE VARCHAR(200),
	CONTENT VARCHAR(2000),
	AUTHOR VARCHAR(50),
	TME DATETIME
);

-- 任务单: ADT 0 初次创建, 1 已下达审批中
DROP TABLE IF EXISTS SOFT_MISSIONLIST;
CREATE TABLE SOFT_MISSIONLIST (
	ID VARCHAR(36) NOT NULL PRIMARY KEY,
	TITLE VARCHAR(200),
	NUM_PRO VARCHAR(50),
	ADT VARCHAR(10),
	DATE_ASK_BEGIN DATE,
	DATE_BEGIN DATE
);

-- 项目代码: FINDAY 状态(开发中, 等待入库), PENCENT 完成度, DESB 预开始日期, DAYTIME_ASK 申请工日
DROP TABLE IF EXISTS SOFT_PCODE;
CREATE TABLE SOFT_PCODE (
	ID VARCHAR(36) NOT NULL PRIMARY KEY,
	NUM_PRO VARCHAR(50),
	NAME_PRO VARCHAR(200),
	PROGER VARCHAR(200),
	FINDAY VARCHAR(50),
	PENCENT INT,
	DESB DATE,
	DAYTIME_ASK INT
);

-- 工作汇报: 每条一个工日
DROP TABLE IF EXISTS SOFT_REPORT;
CREATE TABLE SOFT_REPORT (
	ID VARCHAR(36) NOT NULL PRIMARY KEY,
	PROCODE VARCHAR(36),
	REPORTER VARCHAR(50),
	RDATE DATE,
	CONTENT VARCHAR(2000),
	FOREIGN KEY (PROCODE) REFERENCES SOFT_PCODE(ID)
);

USE basic;
-- TeamTree: bow_teamrelation.parentid 'TOP' 为顶层组织
DROP TABLE IF EXISTS bow_team;
CREATE TABLE bow_team (
	teamid VARCHAR(36) NOT NULL PRIMARY KEY,
	teamname VARCHAR(100)
);
DROP TABLE IF EXISTS bow_teamrelation;
CREATE TABLE bow_teamrelation (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	parentid VARCHAR(36),
	childid VARCHAR(36),
	FOREIGN KEY (childid) REFERENCES bow_team(teamid)
);
INSERT IGNORE INTO bow_team (teamid, teamname) VALUES ('dev', '研发部'), ('dev1', '开发一组'), ('ops', '运维部');
INSERT IGNORE INTO bow_teamrelation (id, parentid, childid) VALUES
	('TOP-dev', 'TOP', 'dev'), ('dev-dev1', 'dev', 'dev1'), ('TOP-ops', 'TOP', 'ops');

INSERT IGNORE INTO `function` (functionid, functionname, moduleid) VALUES
	('doquery', 'SQL 查询', 'system'), ('doupdate', 'SQL 更新', 'system'), ('debug', '调试日志', 'system'),
	('gc', '垃圾回收', 'system'), ('issue', '发布公告', 'system'), ('viewconn', '查看连接', 'system'),
	('clearcache', '缓存', 'system'), ('unlock', '解锁', 'system'), ('delNotice', '删除公告', 'system');
INSERT IGNORE INTO re_fun_role (id, roleid, functionid) VALUES
	('admin-doquery', 'admin', 'doquery'), ('admin-doupdate', 'admin', 'doupdate'), ('admin-debug', 'admin', 'debug'),
	('admin-gc', 'admin', 'gc'), ('admin-issue', 'admin', 'issue'), ('admin-viewconn', 'admin', 'viewconn'),
	('admin-clearcache', 'admin', 'clearcache'), ('admin-unlock', 'admin', 'unlock'), ('admin-delNotice', 'admin', 'delNotice');
SET FOREIGN_KEY_CHECKS=1;
