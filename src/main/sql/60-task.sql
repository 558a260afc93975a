-- scheduled tasks (QuartzManager, QuartzService, BaseJob): the columns they read on the base tables of 10-basic.sql.
USE basic;
ALTER TABLE task
	ADD COLUMN IF NOT EXISTS tasktime VARCHAR(20),
	ADD COLUMN IF NOT EXISTS taskhour VARCHAR(10),
	ADD COLUMN IF NOT EXISTS taskminute VARCHAR(10),
	ADD COLUMN IF NOT EXISTS tasksecond VARCHAR(10),
	ADD COLUMN IF NOT EXISTS taskdate VARCHAR(10),
	ADD COLUMN IF NOT EXISTS taskweek VARCHAR(10),
	ADD COLUMN IF NOT EXISTS param VARCHAR(2000),
	ADD CONSTRAINT fk_task_modifier FOREIGN KEY IF NOT EXISTS (modifier) REFERENCES employee(userid);
ALTER TABLE tasklog ADD COLUMN IF NOT EXISTS remark TEXT;
