-- The ACL resolves object groups to departs: the DAO area's depart and division tables (schema.sql).
-- Where they do not exist yet, minimal copies are made for the test class and dropped after it.
DO $$
BEGIN
	IF to_regclass('division') IS NULL THEN
		CREATE TABLE division (id SERIAL PRIMARY KEY, kod VARCHAR(20), nev VARCHAR(100), stamp TIMESTAMP, dead CHAR(1) DEFAULT 'F', id_user INTEGER);
		COMMENT ON TABLE division IS 'security test copy';
	END IF;
	IF to_regclass('depart') IS NULL THEN
		CREATE TABLE depart (id SERIAL PRIMARY KEY, kod VARCHAR(20), nev VARCHAR(100), division INTEGER NOT NULL, stamp TIMESTAMP, dead CHAR(1) DEFAULT 'F', id_user INTEGER);
		COMMENT ON TABLE depart IS 'security test copy';
	END IF;
END $$
