-- Drops the copies made by depart.sql (never the DAO area's own tables).
DO $$
BEGIN
	IF obj_description(to_regclass('depart'), 'pg_class') = 'security test copy' THEN
		DROP TABLE depart;
	END IF;
	IF obj_description(to_regclass('division'), 'pg_class') = 'security test copy' THEN
		DROP TABLE division;
	END IF;
END $$
