-- Tables of the tool.basic services (bill-level roles, master data, work calendar) in `basic`
-- and of the tool.workflow services (flow design, cases, jobs, delegation) in `workflow`.
SET FOREIGN_KEY_CHECKS=0;
USE basic;

ALTER TABLE employee ADD COLUMN IF NOT EXISTS scrap VARCHAR(2);
ALTER TABLE employee ADD COLUMN IF NOT EXISTS grade_rate_id VARCHAR(36);

DROP TABLE IF EXISTS department;
CREATE TABLE department (
	deptid VARCHAR(36) NOT NULL PRIMARY KEY,
	deptname VARCHAR(100),
	createdate DATETIME
);

DROP TABLE IF EXISTS b_role;
CREATE TABLE b_role (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	name VARCHAR(100),
	type VARCHAR(20),
	isvalid VARCHAR(2),
	creator VARCHAR(36),
	createdate DATETIME,
	modifier VARCHAR(36),
	modifydate DATETIME
);

DROP TABLE IF EXISTS re_b_role_user;
CREATE TABLE re_b_role_user (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	b_role_id VARCHAR(36),
	user_id VARCHAR(36),
	FOREIGN KEY (b_role_id) REFERENCES b_role(id),
	FOREIGN KEY (user_id) REFERENCES employee(userid)
);

DROP TABLE IF EXISTS re_b_role_function;
CREATE TABLE re_b_role_function (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	b_role_id VARCHAR(36),
	function_id VARCHAR(36),
	creator VARCHAR(36),
	createdate DATETIME,
	modifier VARCHAR(36),
	modifydate DATETIME,
	FOREIGN KEY (b_role_id) REFERENCES b_role(id),
	FOREIGN KEY (function_id) REFERENCES `function`(functionid)
);

-- bill_id null: a general role of the bill type
DROP TABLE IF EXISTS re_bill_role;
CREATE TABLE re_bill_role (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	bill_id VARCHAR(36),
	bill_type VARCHAR(50),
	b_role_id VARCHAR(36),
	duty VARCHAR(200),
	FOREIGN KEY (b_role_id) REFERENCES b_role(id)
);

DROP TABLE IF EXISTS re_bill_function;
CREATE TABLE re_bill_function (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	bill_id VARCHAR(36),
	bill_type VARCHAR(50),
	function_id VARCHAR(36),
	FOREIGN KEY (function_id) REFERENCES `function`(functionid)
);

DROP TABLE IF EXISTS acct_subject;
CREATE TABLE acct_subject (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	code VARCHAR(50),
	name VARCHAR(100),
	type VARCHAR(10),
	isvalid VARCHAR(2),
	creator VARCHAR(36),
	createdate DATETIME,
	modifier VARCHAR(36),
	modifydate DATETIME
);

DROP TABLE IF EXISTS re_grade_rate;
CREATE TABLE re_grade_rate (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	grade VARCHAR(50),
	rate DECIMAL(10,4),
	status VARCHAR(2),
	createdate DATETIME
);

-- type 1: the query template of a table; moban_detail: its fields
DROP TABLE IF EXISTS moban;
CREATE TABLE moban (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	name VARCHAR(100),
	type VARCHAR(2),
	tablename VARCHAR(100),
	createdate DATETIME
);

DROP TABLE IF EXISTS moban_detail;
CREATE TABLE moban_detail (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	mobanid VARCHAR(36),
	field VARCHAR(100),
	name VARCHAR(100),
	optiontype VARCHAR(20),
	fktable VARCHAR(100),
	FOREIGN KEY (mobanid) REFERENCES moban(id)
);

-- one row per calendar day: is_holiday 0 work day, 1 holiday
DROP TABLE IF EXISTS holiday;
CREATE TABLE holiday (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	dates DATE,
	is_holiday VARCHAR(2),
	remark VARCHAR(100)
);

USE workflow;

-- enable: blank while first drawn, 1 once published
DROP TABLE IF EXISTS flow_fl;
CREATE TABLE flow_fl (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	name VARCHAR(100),
	bill_type VARCHAR(100),
	enable VARCHAR(2),
	creator VARCHAR(36),
	createdate DATETIME,
	modifier VARCHAR(36),
	modifydate DATETIME
);

-- symbol 0 start, 1 end, 2 start and end, 3 middle; prepare 1 added / 2 deleted after publishing
-- (a point deleted before publishing takes its links and user/role rows with it)
DROP TABLE IF EXISTS point_fl;
CREATE TABLE point_fl (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	flow_id VARCHAR(36),
	name VARCHAR(100),
	symbol VARCHAR(2),
	manger_status VARCHAR(2),
	signal_rule VARCHAR(2),
	enable VARCHAR(2),
	prepare VARCHAR(2),
	creator VARCHAR(36),
	createdate DATETIME,
	modifier VARCHAR(36),
	modifydate DATETIME,
	FOREIGN KEY (flow_id) REFERENCES flow_fl(id)
);

DROP TABLE IF EXISTS flow_link_fl;
CREATE TABLE flow_link_fl (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	flow_id VARCHAR(36),
	name VARCHAR(100),
	pre_point_id VARCHAR(36),
	next_point_id VARCHAR(36),
	enable VARCHAR(2),
	prepare VARCHAR(2),
	creator VARCHAR(36),
	createdate DATETIME,
	modifier VARCHAR(36),
	modifydate DATETIME,
	FOREIGN KEY (flow_id) REFERENCES flow_fl(id),
	FOREIGN KEY (pre_point_id) REFERENCES point_fl(id) ON DELETE CASCADE,
	FOREIGN KEY (next_point_id) REFERENCES point_fl(id) ON DELETE CASCADE
);

-- a link is taken when every condition holds on the bill (row of the flow's bill_type table)
DROP TABLE IF EXISTS link_condition_fl;
CREATE TABLE link_condition_fl (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	flow_link_id VARCHAR(36),
	field VARCHAR(100),
	operator VARCHAR(10),
	value VARCHAR(200),
	enable VARCHAR(2),
	prepare VARCHAR(2),
	createdate DATETIME,
	FOREIGN KEY (flow_link_id) REFERENCES flow_link_fl(id) ON DELETE CASCADE
);

DROP TABLE IF EXISTS re_point_user_fl;
CREATE TABLE re_point_user_fl (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	point_id VARCHAR(36),
	user_id VARCHAR(36),
	enable VARCHAR(2),
	FOREIGN KEY (point_id) REFERENCES point_fl(id) ON DELETE CASCADE,
	FOREIGN KEY (user_id) REFERENCES basic.employee(userid)
);

DROP TABLE IF EXISTS re_point_role_fl;
CREATE TABLE re_point_role_fl (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	point_id VARCHAR(36),
	role_id VARCHAR(36),
	enable VARCHAR(2),
	FOREIGN KEY (point_id) REFERENCES point_fl(id) ON DELETE CASCADE,
	FOREIGN KEY (role_id) REFERENCES basic.b_role(id)
);

DROP TABLE IF EXISTS flow_notify_fl;
CREATE TABLE flow_notify_fl (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	flow_id VARCHAR(36),
	notify_user_id VARCHAR(36),
	notify_type VARCHAR(2),
	FOREIGN KEY (flow_id) REFERENCES flow_fl(id),
	FOREIGN KEY (notify_user_id) REFERENCES basic.employee(userid)
);

-- parent_id null: a main (bill) table; else a sub-table of it
DROP TABLE IF EXISTS re_ptable_stable_fl;
CREATE TABLE re_ptable_stable_fl (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	tname VARCHAR(100),
	name VARCHAR(100),
	parent_id VARCHAR(36),
	FOREIGN KEY (parent_id) REFERENCES re_ptable_stable_fl(id)
);

-- status: the current point id while running, 1 agreed, 0 refused once ended
DROP TABLE IF EXISTS flow_case_fl;
CREATE TABLE flow_case_fl (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	name VARCHAR(200),
	flow_id VARCHAR(36),
	bill_id VARCHAR(36),
	bill_type VARCHAR(100),
	start_user_id VARCHAR(36),
	start_dept_id VARCHAR(36),
	start_date DATETIME,
	end_date DATETIME,
	important VARCHAR(2),
	status VARCHAR(36),
	FOREIGN KEY (flow_id) REFERENCES flow_fl(id),
	FOREIGN KEY (start_user_id) REFERENCES basic.employee(userid)
);

-- status 1 open, 0 closed
DROP TABLE IF EXISTS point_case_fl;
CREATE TABLE point_case_fl (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	flow_case_id VARCHAR(36),
	point_id VARCHAR(36),
	start_date DATETIME,
	end_date DATETIME,
	status VARCHAR(2),
	agree_status VARCHAR(2),
	importance VARCHAR(2),
	FOREIGN KEY (flow_case_id) REFERENCES flow_case_fl(id),
	FOREIGN KEY (point_id) REFERENCES point_fl(id)
);

-- job_status 0 to do, 1 done; job_type 3/4 notices; is_valid 0 voided
DROP TABLE IF EXISTS job_fl;
CREATE TABLE job_fl (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	job_name VARCHAR(200),
	point_case_id VARCHAR(36),
	role_id VARCHAR(36),
	user_id VARCHAR(36),
	authorized_user_id VARCHAR(36),
	dept_id VARCHAR(36),
	bill_id VARCHAR(36),
	bill_type VARCHAR(100),
	start_date DATETIME,
	end_date DATETIME,
	job_status VARCHAR(2),
	job_type VARCHAR(2),
	jointly VARCHAR(2),
	importance VARCHAR(2),
	agree_status VARCHAR(2),
	idea VARCHAR(1000),
	is_valid VARCHAR(2),
	FOREIGN KEY (point_case_id) REFERENCES point_case_fl(id),
	FOREIGN KEY (user_id) REFERENCES basic.employee(userid),
	FOREIGN KEY (authorized_user_id) REFERENCES basic.employee(userid)
);

-- user_id hands his jobs (of bill_type, or all when null) to authorized_user_id; status 0 revoked
DROP TABLE IF EXISTS impower_fl;
CREATE TABLE impower_fl (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	user_id VARCHAR(36),
	authorized_user_id VARCHAR(36),
	bill_type VARCHAR(100),
	status VARCHAR(2),
	creator VARCHAR(36),
	createdate DATETIME,
	FOREIGN KEY (user_id) REFERENCES basic.employee(userid),
	FOREIGN KEY (authorized_user_id) REFERENCES basic.employee(userid)
);
SET FOREIGN_KEY_CHECKS=1;
