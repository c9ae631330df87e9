-- The ACL resolves object groups to departs: the DAO area's depart and division tables (schema.sql).
-- Minimal copies only where they do not exist yet; a no-op once schema.sql creates them.
CREATE TABLE IF NOT EXISTS division (id SERIAL PRIMARY KEY, kod VARCHAR(20), nev VARCHAR(100), stamp TIMESTAMP, dead CHAR(1) DEFAULT 'F', id_user INTEGER);
CREATE TABLE IF NOT EXISTS depart (id SERIAL PRIMARY KEY, kod VARCHAR(20), nev VARCHAR(100), division INTEGER NOT NULL, stamp TIMESTAMP, dead CHAR(1) DEFAULT 'F', id_user INTEGER);
