-- teams (basic.TeamAH): teams, members, concerns, annexes (uploaded files), what-you-do notes,
-- and the task-class tree of v_dictionary (dictionary parenttclass, each parent is itself a dictionary).
USE basic;
SET FOREIGN_KEY_CHECKS=0;

DROP TABLE IF EXISTS annex;
CREATE TABLE annex (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	bizid VARCHAR(36),
	type VARCHAR(20),
	annexname VARCHAR(200),
	annexurl VARCHAR(500),
	url VARCHAR(500),
	suffix VARCHAR(20),
	filesize BIGINT,
	history VARCHAR(2),
	remarks VARCHAR(500),
	property VARCHAR(50),
	isvip VARCHAR(2),
	deleted VARCHAR(2),
	creator VARCHAR(36),
	createdate DATETIME,
	modifier VARCHAR(36),
	modifydate DATETIME
);

DROP TABLE IF EXISTS team;
CREATE TABLE team (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	teamname VARCHAR(100),
	leader VARCHAR(36),
	photoid VARCHAR(36),
	purpose VARCHAR(500),
	signature VARCHAR(500),
	teamscore INT,
	totaltask INT,
	successtask INT,
	totalsum INT,
	teamusersum INT,
	creator VARCHAR(36),
	createdate DATETIME,
	modifier VARCHAR(36),
	modifydate DATETIME,
	FOREIGN KEY (leader) REFERENCES employee(userid),
	FOREIGN KEY (photoid) REFERENCES annex(id)
);

-- state: 0 applied, 1 member, 2 invited, -1 refused
DROP TABLE IF EXISTS re_team_user;
CREATE TABLE re_team_user (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	teamid VARCHAR(36),
	userid VARCHAR(36),
	state INT,
	creator VARCHAR(36),
	createdate DATETIME,
	FOREIGN KEY (teamid) REFERENCES team(id),
	FOREIGN KEY (userid) REFERENCES employee(userid)
);

DROP TABLE IF EXISTS concern;
CREATE TABLE concern (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	teamid VARCHAR(36),
	taskclassid VARCHAR(36),
	FOREIGN KEY (teamid) REFERENCES team(id)
);

DROP TABLE IF EXISTS whatyoudo;
CREATE TABLE whatyoudo (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	userid VARCHAR(36),
	teamid VARCHAR(36),
	content VARCHAR(1000),
	type VARCHAR(20),
	creator VARCHAR(36),
	createdate DATETIME
);

-- the default team picture (TeamAH's ANNE14514412), a file of the web root
INSERT IGNORE INTO annex (id, type, annexname, url, suffix, history) VALUES
	('ANNE14514412', 'teampic', 'team.png', 'images/orange/team.png', '.png', '1');

INSERT IGNORE INTO dictionary (id, name) VALUES ('parenttclass', '任务大类'),
	('tc_dev', '开发'), ('tc_design', '设计');
INSERT IGNORE INTO item (id, dicid, ikey, name, odb) VALUES
	('tc_dev', 'parenttclass', 'dev', '开发', 1),
	('tc_design', 'parenttclass', 'design', '设计', 2),
	('tc_java', 'tc_dev', 'java', 'Java', 1),
	('tc_web', 'tc_dev', 'web', '网页', 2),
	('tc_logo', 'tc_design', 'logo', '标志', 1);
SET FOREIGN_KEY_CHECKS=1;
