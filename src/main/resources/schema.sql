-- Applied at each start (spring.sql.init.mode=always).

CREATE TABLE IF NOT EXISTS settings (
	id SERIAL PRIMARY KEY,
	key_name VARCHAR(255) NOT NULL UNIQUE,
	key_value TEXT,
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);

-- System area: start-up updates, file hashes, post offices, the legacy tables the updates read, BIIR export
CREATE TABLE IF NOT EXISTS updates (
	id INTEGER PRIMARY KEY,
	description TEXT,
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);

CREATE TABLE IF NOT EXISTS hashes (
	id SERIAL PRIMARY KEY,
	name VARCHAR(255),
	sha512_hash VARCHAR(128),
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);

CREATE TABLE IF NOT EXISTS postinfo (
	id SERIAL PRIMARY KEY,
	id_xml INTEGER,
	zip INTEGER,
	city VARCHAR(255),
	name VARCHAR(255),
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);

CREATE TABLE IF NOT EXISTS batch (
	id SERIAL PRIMARY KEY,
	frankingdate TIMESTAMP,
	frankingtime TIMESTAMP,
	userid INTEGER,
	department INTEGER,
	suly INTEGER,
	sulyhatar INTEGER,
	sulydij INTEGER,
	egyebdij INTEGER,
	items INTEGER,
	senttote INTEGER,
	calcedtote INTEGER,
	id_orszag INTEGER,
	tomeges_felad_hely INTEGER,
	tomeges_feldolg_szint INTEGER,
	tomeges_darab INTEGER,
	s_tipus VARCHAR(64),
	s_hely VARCHAR(64),
	s_szolg VARCHAR(254),
	id_feladojegyzek INTEGER,
	dead CHAR(1) DEFAULT 'F'
);

CREATE TABLE IF NOT EXISTS iktato (
	id SERIAL PRIMARY KEY,
	id_user INTEGER,
	dead CHAR(1) DEFAULT 'F',
	datum TIMESTAMP,
	direction CHAR(1),
	felado_id INTEGER,
	cimzett_id INTEGER,
	ikt_ev INTEGER,
	ikt_alszam INTEGER,
	ikt_sorszam INTEGER,
	type_id INTEGER,
	felado_iktszam VARCHAR(200),
	title VARCHAR(200),
	note VARCHAR(200),
	darab INTEGER,
	savedate TIMESTAMP,
	hatarido TIMESTAMP,
	iratdatum TIMESTAMP,
	udf_1 VARCHAR(255),
	udf_2 VARCHAR(255),
	udf_3 VARCHAR(255),
	udf_4 VARCHAR(255),
	udf_5 VARCHAR(1000),
	visszakuldes_oka INTEGER,
	id_franking INTEGER,
	migration_state INTEGER
);

CREATE TABLE IF NOT EXISTS biir_import (
	id SERIAL PRIMARY KEY,
	vonalkod VARCHAR(64),
	hatarozatszam VARCHAR(100),
	azonosito VARCHAR(100),
	exported_stamp TIMESTAMP
);

-- franking.s_ragszam kept aside during the migration run (app.migrate.winpa)
CREATE TABLE IF NOT EXISTS franking_ragszam_migracio (
	id_franking INTEGER PRIMARY KEY,
	s_ragszam VARCHAR(64)
);
