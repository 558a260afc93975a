-- depot schema: databases and the tables that start-up, the DAO, dispatch and logins read.
-- Each part of the program adds its tables in its own file here; .ci/services loads them in order.
CREATE DATABASE IF NOT EXISTS basic DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS soft DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS business DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS workflow DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS project DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS task DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS test DEFAULT CHARACTER SET utf8mb4;
USE basic;
SET FOREIGN_KEY_CHECKS=0;

DROP TABLE IF EXISTS employee;
CREATE TABLE employee (
	userid VARCHAR(36) NOT NULL PRIMARY KEY,
	username VARCHAR(50),
	loginname VARCHAR(50),
	password VARCHAR(100),
	fieldname VARCHAR(50),
	fieldpasswd VARCHAR(100),
	deptid VARCHAR(36),
	email VARCHAR(100),
	creator VARCHAR(36),
	createdate DATETIME,
	modifier VARCHAR(36),
	modifydate DATETIME
);

DROP TABLE IF EXISTS module;
CREATE TABLE module (
	moduleid VARCHAR(36) NOT NULL PRIMARY KEY,
	modulename VARCHAR(100),
	remark VARCHAR(200),
	createdate DATETIME
);

DROP TABLE IF EXISTS `function`;
CREATE TABLE `function` (
	functionid VARCHAR(36) NOT NULL PRIMARY KEY,
	functionname VARCHAR(100),
	moduleid VARCHAR(36),
	remark VARCHAR(200),
	createdate DATETIME,
	FOREIGN KEY (moduleid) REFERENCES module(moduleid)
);

DROP TABLE IF EXISTS role;
CREATE TABLE role (
	roleid VARCHAR(36) NOT NULL PRIMARY KEY,
	rolename VARCHAR(100),
	remark VARCHAR(200),
	creator VARCHAR(36),
	createdate DATETIME,
	modifier VARCHAR(36),
	modifydate DATETIME
);

DROP TABLE IF EXISTS re_fun_role;
CREATE TABLE re_fun_role (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	roleid VARCHAR(36),
	functionid VARCHAR(36),
	FOREIGN KEY (roleid) REFERENCES role(roleid),
	FOREIGN KEY (functionid) REFERENCES `function`(functionid)
);

DROP TABLE IF EXISTS re_role_user;
CREATE TABLE re_role_user (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	roleid VARCHAR(36),
	userid VARCHAR(36),
	FOREIGN KEY (roleid) REFERENCES role(roleid),
	FOREIGN KEY (userid) REFERENCES employee(userid)
);

DROP TABLE IF EXISTS erplog;
CREATE TABLE erplog (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	userid VARCHAR(36),
	useclass VARCHAR(200),
	usemethod VARCHAR(100),
	usetime BIGINT,
	usertime DATETIME,
	clientid VARCHAR(100),
	ip VARCHAR(50),
	params VARCHAR(1000),
	result VARCHAR(1000),
	FOREIGN KEY (userid) REFERENCES employee(userid)
);

DROP TABLE IF EXISTS loginlog;
CREATE TABLE loginlog (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	userid VARCHAR(36),
	clientid VARCHAR(100),
	login_ip VARCHAR(50),
	creator VARCHAR(36),
	createdate DATETIME,
	FOREIGN KEY (userid) REFERENCES employee(userid)
);

DROP TABLE IF EXISTS dictionary;
CREATE TABLE dictionary (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	name VARCHAR(100)
);

DROP TABLE IF EXISTS item;
CREATE TABLE item (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	dicid VARCHAR(36),
	ikey VARCHAR(100),
	name VARCHAR(500),
	odb INT,
	FOREIGN KEY (dicid) REFERENCES dictionary(id)
);

CREATE OR REPLACE VIEW v_dictionary AS SELECT id, dicid, ikey, name, odb FROM item;

DROP TABLE IF EXISTS task;
CREATE TABLE task (
	taskid VARCHAR(36) NOT NULL PRIMARY KEY,
	taskname VARCHAR(100),
	taskclass VARCHAR(200),
	servername VARCHAR(50),
	taskcycle VARCHAR(10),
	active VARCHAR(10),
	runstatus VARCHAR(10),
	rundate DATETIME,
	result VARCHAR(1000),
	consumtime BIGINT,
	percent INT,
	memo VARCHAR(1000),
	remark VARCHAR(1000),
	creator VARCHAR(36),
	createdate DATETIME,
	modifier VARCHAR(36),
	modifydate DATETIME
);

DROP TABLE IF EXISTS tasklog;
CREATE TABLE tasklog (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	taskid VARCHAR(36),
	runstatus VARCHAR(10),
	rundate DATETIME,
	result VARCHAR(1000),
	usetime BIGINT,
	memo VARCHAR(1000),
	creator VARCHAR(36),
	createdate DATETIME,
	FOREIGN KEY (taskid) REFERENCES task(taskid)
);

-- seed: an administrator with every function of the admin screens, and a plain user.
-- passwords: admin logs in with "admin" (stored in Crypto's DES form), duty with "duty" (plain).
INSERT INTO employee (userid, username, loginname, password, fieldname) VALUES
	('admin', '管理员', 'admin', '572160B90A1ACA59', 'admin'),
	('duty', '值班员', 'duty', 'duty', 'duty');
INSERT INTO module (moduleid, modulename) VALUES ('system', '系统管理');
INSERT INTO role (roleid, rolename) VALUES ('admin', '管理员');
INSERT INTO re_role_user (id, roleid, userid) VALUES ('admin-admin', 'admin', 'admin');
SET FOREIGN_KEY_CHECKS=1;
