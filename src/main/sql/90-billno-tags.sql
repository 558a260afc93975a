-- Bill numbers (BillNoGenerator) and the dictionary/config rows the JSP tags read.
USE basic;
SET FOREIGN_KEY_CHECKS=0;

-- running serials of getBillNo/getFlowNo/getOrderNo/getTuikuBatch, one row per bill type and day (or batch)
DROP TABLE IF EXISTS billno;
CREATE TABLE billno (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	billtype VARCHAR(20),
	datestring VARCHAR(10),
	batchno VARCHAR(50),
	serialno VARCHAR(20)
);

-- a bill table numbered from its own rows (the numbering in InitialConn.main)
DROP TABLE IF EXISTS inbill;
CREATE TABLE inbill (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	billno VARCHAR(50),
	creator VARCHAR(36),
	createdate DATETIME
);

-- getBomNo: material coding + "_" + 3-digit BOM serial
DROP TABLE IF EXISTS material;
CREATE TABLE material (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	coding VARCHAR(50),
	name VARCHAR(100)
);
CREATE DATABASE IF NOT EXISTS depot DEFAULT CHARACTER SET utf8mb4;
DROP TABLE IF EXISTS depot.bom;
CREATE TABLE depot.bom (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	materialid VARCHAR(36),
	bomno VARCHAR(60),
	enabled CHAR(1),
	FOREIGN KEY (materialid) REFERENCES basic.material(id)
);

-- config items read by Utility.config (GlobalTag, LocationTag)
INSERT IGNORE INTO dictionary (id, name) VALUES ('config', '系统配置');
INSERT IGNORE INTO item (id, dicid, ikey, name, odb) VALUES
	('config-homepage', 'config', 'homepage_url', '/depot/index.jsp', 1),
	('config-sysname', 'config', 'sysname', 'depot 仓库管理', 2);
SET FOREIGN_KEY_CHECKS=1;
