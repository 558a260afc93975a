-- Business (bill-chain) flows, projects, tasks and test executants (jobs J23-J25).
SET FOREIGN_KEY_CHECKS=0;
USE business;
DROP TABLE IF EXISTS flow_bu;
CREATE TABLE flow_bu (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	name VARCHAR(100),
	enable VARCHAR(2),
	creator VARCHAR(36),
	createdate DATETIME,
	modifier VARCHAR(36),
	modifydate DATETIME
);
DROP TABLE IF EXISTS attribute_bu;
CREATE TABLE attribute_bu (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	name VARCHAR(100),
	type VARCHAR(20)
);
DROP TABLE IF EXISTS attribute_join;
CREATE TABLE attribute_join (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	parent_id VARCHAR(36),
	attr_id VARCHAR(36),
	FOREIGN KEY (parent_id) REFERENCES attribute_bu(id),
	FOREIGN KEY (attr_id) REFERENCES attribute_bu(id)
);
DROP TABLE IF EXISTS point_bu;
CREATE TABLE point_bu (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	flow_bu_id VARCHAR(36),
	name VARCHAR(100),
	billtype VARCHAR(50),
	symbol VARCHAR(2),
	attributeid VARCHAR(36),
	planflag VARCHAR(2),
	autoflag VARCHAR(2),
	innerpoint VARCHAR(2),
	ingpoint VARCHAR(36),
	completepoint VARCHAR(36),
	creator VARCHAR(36),
	createdate DATETIME,
	modifier VARCHAR(36),
	modifydate DATETIME,
	FOREIGN KEY (flow_bu_id) REFERENCES flow_bu(id),
	FOREIGN KEY (attributeid) REFERENCES attribute_bu(id)
);
DROP TABLE IF EXISTS link_bu;
CREATE TABLE link_bu (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	flow_bu_id VARCHAR(36),
	pre_point_id VARCHAR(36),
	next_point_id VARCHAR(36),
	linetype VARCHAR(2),
	creator VARCHAR(36),
	createdate DATETIME,
	FOREIGN KEY (flow_bu_id) REFERENCES flow_bu(id),
	FOREIGN KEY (pre_point_id) REFERENCES point_bu(id) ON DELETE CASCADE,
	FOREIGN KEY (next_point_id) REFERENCES point_bu(id) ON DELETE CASCADE
);
DROP TABLE IF EXISTS point_case_bu;
CREATE TABLE point_case_bu (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	flow_case_bu_id VARCHAR(36),
	point_bu_id VARCHAR(36),
	billid VARCHAR(36),
	billtype VARCHAR(50),
	status VARCHAR(2),
	start_date DATETIME,
	end_date DATETIME,
	creator VARCHAR(36),
	createdate DATETIME,
	FOREIGN KEY (point_bu_id) REFERENCES point_bu(id)
);

USE project;
DROP TABLE IF EXISTS project_pj;
CREATE TABLE project_pj (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	name VARCHAR(100),
	manager VARCHAR(36),
	project_dept_id VARCHAR(36),
	membership VARCHAR(2),
	point_bu_id VARCHAR(36),
	plan_start_date DATE,
	plan_end_date DATE,
	creator VARCHAR(36),
	createdate DATETIME,
	FOREIGN KEY (manager) REFERENCES basic.employee(userid),
	FOREIGN KEY (point_bu_id) REFERENCES business.point_bu(id)
);
DROP TABLE IF EXISTS phase_pj;
CREATE TABLE phase_pj (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	project_id VARCHAR(36),
	parent_id VARCHAR(36),
	name VARCHAR(100),
	description VARCHAR(500),
	is_default VARCHAR(2),
	principal VARCHAR(36),
	plan_start_date DATE,
	plan_end_date DATE,
	plan_hour DECIMAL(12,2),
	creator VARCHAR(36),
	createdate DATETIME(3),
	FOREIGN KEY (project_id) REFERENCES project_pj(id) ON DELETE CASCADE,
	FOREIGN KEY (parent_id) REFERENCES phase_pj(id) ON DELETE CASCADE,
	FOREIGN KEY (principal) REFERENCES basic.employee(userid)
);
DROP TABLE IF EXISTS re_project_user_pj;
CREATE TABLE re_project_user_pj (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	project_id VARCHAR(36),
	user_id VARCHAR(36),
	dept_id VARCHAR(36),
	status VARCHAR(2),
	creator VARCHAR(36),
	createdate DATETIME,
	FOREIGN KEY (project_id) REFERENCES project_pj(id) ON DELETE CASCADE,
	FOREIGN KEY (user_id) REFERENCES basic.employee(userid)
);
DROP TABLE IF EXISTS project_burndown_pj;
CREATE TABLE project_burndown_pj (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	project_id VARCHAR(36),
	task_id VARCHAR(36),
	executant_id VARCHAR(36),
	bill_id VARCHAR(36),
	bill_type VARCHAR(50),
	type VARCHAR(2),
	hours DECIMAL(12,2),
	remain_hours DECIMAL(12,2),
	backup_hours DECIMAL(12,2),
	operator_year INT,
	operator_month INT,
	operator_week INT,
	operator_day INT,
	creator VARCHAR(36),
	createdate DATETIME(3),
	FOREIGN KEY (project_id) REFERENCES project_pj(id) ON DELETE CASCADE
);

USE task;
DROP TABLE IF EXISTS task_ta;
CREATE TABLE task_ta (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	name VARCHAR(100),
	project_id VARCHAR(36),
	phase_id VARCHAR(36),
	point_bu_id VARCHAR(36),
	plan_start_date DATE,
	plan_end_date DATE,
	plan_hour DECIMAL(12,2),
	creator VARCHAR(36),
	createdate DATETIME,
	FOREIGN KEY (project_id) REFERENCES project.project_pj(id) ON DELETE CASCADE,
	FOREIGN KEY (phase_id) REFERENCES project.phase_pj(id) ON DELETE CASCADE,
	FOREIGN KEY (point_bu_id) REFERENCES business.point_bu(id)
);
-- task_id names a task_ta or a test.testtask_qa row
DROP TABLE IF EXISTS re_task_executant_ta;
CREATE TABLE re_task_executant_ta (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	task_id VARCHAR(36),
	user_id VARCHAR(36),
	dept_id VARCHAR(36),
	plan_start_date DATE,
	plan_end_date DATE,
	plan_hour DECIMAL(12,2),
	assignflag VARCHAR(2),
	creator VARCHAR(36),
	createdate DATETIME,
	FOREIGN KEY (user_id) REFERENCES basic.employee(userid)
);

USE test;
DROP TABLE IF EXISTS testtask_qa;
CREATE TABLE testtask_qa (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	name VARCHAR(100),
	project_id VARCHAR(36),
	task_type VARCHAR(2),
	creator VARCHAR(36),
	createdate DATETIME
);

-- ExecutantRelateImpl reads this table without a database name: it lives in the main schema
USE basic;
DROP TABLE IF EXISTS executant_relate_test;
CREATE TABLE executant_relate_test (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	executant_id VARCHAR(36),
	billid VARCHAR(36),
	creator VARCHAR(36),
	createdate DATETIME,
	FOREIGN KEY (executant_id) REFERENCES task.re_task_executant_ta(id) ON DELETE CASCADE
);
-- work calendar and departments of the master-data part, made here only when that part's file has not
CREATE TABLE IF NOT EXISTS holiday (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	dates DATE,
	is_holiday VARCHAR(2)
);
CREATE TABLE IF NOT EXISTS department (
	deptid VARCHAR(36) NOT NULL PRIMARY KEY,
	deptname VARCHAR(100)
);
ALTER TABLE employee ADD COLUMN IF NOT EXISTS scrap VARCHAR(2);
-- hours of a working day (SLServiceImpl.getdayHours)
INSERT IGNORE INTO dictionary (id, name) VALUES ('workhour', '工时');
INSERT IGNORE INTO item (id, dicid, ikey, name, odb) VALUES ('dayhour', 'workhour', 'dayhour', '8', 1);
SET FOREIGN_KEY_CHECKS=1;
