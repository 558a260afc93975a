-- the yes/no choices of the front relay's start form (radio tag)
USE basic;
INSERT IGNORE INTO dictionary (id, name) VALUES ('yesno', '是否');
INSERT IGNORE INTO item (id, dicid, ikey, name, odb) VALUES ('1', 'yesno', 'yes', '是', 1), ('0', 'yesno', 'no', '否', 2);
