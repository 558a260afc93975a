-- Domain logins and single sign-on (issue 4): no tables of their own.
-- seed: the employee bound to the Samba domain user depotdom (.ci/samba); depotfree stays unbound.
USE basic;
INSERT IGNORE INTO employee (userid, username, loginname, fieldname) VALUES
	('depotdom', '域用户', 'depotdom', 'depotdom');
