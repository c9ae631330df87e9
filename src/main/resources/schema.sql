-- Applied at each start (spring.sql.init.mode=always).

CREATE TABLE IF NOT EXISTS settings (
	id SERIAL PRIMARY KEY,
	key_name VARCHAR(255) NOT NULL UNIQUE,
	key_value TEXT,
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);

-- Data maintenance (DAO area): one table per entity of the DAO controllers, and the row locks of the filing numbers.
CREATE TABLE IF NOT EXISTS book (
	id SERIAL PRIMARY KEY,
	name1 VARCHAR(200),
	xml_megallapodasszam VARCHAR(16),
	id_megallapodas VARCHAR(10),
	felado_email VARCHAR(200),
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);

CREATE TABLE IF NOT EXISTS division (
	id SERIAL PRIMARY KEY,
	createdon TIMESTAMP,
	kod VARCHAR(20),
	nev VARCHAR(100),
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);

CREATE TABLE IF NOT EXISTS depart (
	id SERIAL PRIMARY KEY,
	createon TIMESTAMP,
	kod VARCHAR(20),
	division INTEGER NOT NULL,
	book INTEGER,
	lastragszam INTEGER,
	lastiktatoszam INTEGER,
	lastrlragszam INTEGER,
	lastkrragszam INTEGER,
	lastrbragszam INTEGER,
	lastelragszam INTEGER,
	lastrrragszam INTEGER,
	lettercount_prefix VARCHAR(20),
	nev VARCHAR(100),
	megallapodasszam VARCHAR(16),
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);

CREATE TABLE IF NOT EXISTS employee (
	id SERIAL PRIMARY KEY,
	name VARCHAR(200),
	department INTEGER,
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);

CREATE TABLE IF NOT EXISTS orszagok (
	id SERIAL PRIMARY KEY,
	code VARCHAR(3),
	viszonylatkod VARCHAR(2),
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);

CREATE TABLE IF NOT EXISTS partner (
	id SERIAL PRIMARY KEY,
	nev VARCHAR(200),
	telepules VARCHAR(40),
	kozelebbi_cim VARCHAR(200),
	irsz VARCHAR(10),
	felvetel TIMESTAMP,
	depid INTEGER,
	orszagkod INTEGER,
	orszag_iso_kod VARCHAR(3),
	partnerkod VARCHAR(20),
	epost_email VARCHAR(60),
	epost_tel VARCHAR(20),
	id_parent INTEGER,
	adoazonosito VARCHAR(20),
	kozterulet_jelleg VARCHAR(200),
	hazszam VARCHAR(200),
	epulet VARCHAR(200),
	lepcsohaz VARCHAR(200),
	emelet VARCHAR(200),
	ajto VARCHAR(200),
	postafiok VARCHAR(200),
	cim_id VARCHAR(200),
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);

CREATE TABLE IF NOT EXISTS types (
	id SERIAL PRIMARY KEY,
	name VARCHAR(254),
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);

CREATE TABLE IF NOT EXISTS code_cat (
	id SERIAL PRIMARY KEY,
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);

CREATE TABLE IF NOT EXISTS feladojegyzekek (
	id SERIAL PRIMARY KEY,
	jegyzek_nev VARCHAR(255),
	felado_nev VARCHAR(255),
	felado_telepules VARCHAR(255),
	felado_cim VARCHAR(255),
	felado_irsz VARCHAR(10),
	ugyfelazonosito VARCHAR(16),
	megallapodasszam VARCHAR(16),
	megnyitas TIMESTAMP,
	lezaras TIMESTAMP,
	feladas TIMESTAMP,
	nyomtatas TIMESTAMP,
	mentes TIMESTAMP,
	tomegesites TIMESTAMP,
	posta_nev VARCHAR(255),
	posta_irsz VARCHAR(16),
	darabszam INTEGER,
	dij REAL,
	engedelyek VARCHAR(254),
	tipus VARCHAR(20),
	xml_file_name VARCHAR(100),
	xml_file_path VARCHAR(100),
	id_portfolio INTEGER NOT NULL,
	id_megallapodas VARCHAR(10),
	felado_email VARCHAR(200),
	konszolidator BOOLEAN,
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);

CREATE TABLE IF NOT EXISTS franking (
	id SERIAL PRIMARY KEY,
	source INTEGER,
	import_allapot VARCHAR(254),
	idegen_azonosito VARCHAR(36),
	id_portfolio INTEGER,
	darabszam INTEGER,
	frankingdate TIMESTAMP,
	frankingtime TIMESTAMP,
	partner INTEGER,
	department INTEGER,
	suly INTEGER,
	sulyhatar INTEGER,
	sulydij INTEGER,
	egyebdij INTEGER,
	utanvetdij INTEGER,
	erteknyilvanitas INTEGER,
	utanvetertek INTEGER,
	senttote INTEGER,
	calcedtote INTEGER,
	iktato VARCHAR(254),
	felvetel TIMESTAMP,
	ragszamozva INTEGER,
	tckod INTEGER,
	csekkazonosito INTEGER,
	doctype INTEGER,
	id_orszag INTEGER,
	orszag_kod VARCHAR(254),
	tomeges_felad_hely INTEGER,
	tomeges_feldolg_szint INTEGER,
	tomeges_darab INTEGER,
	s_tipus VARCHAR(64),
	s_hely VARCHAR(64),
	s_szolg VARCHAR(254),
	s_ragszam VARCHAR(64),
	csomag_ugyfel_kod VARCHAR(3),
	id_feladojegyzek INTEGER,
	ugyfelazonosito VARCHAR(254),
	uuid_import_level VARCHAR(36),
	id_postinfo INTEGER,
	kezb_nap TIMESTAMP,
	tv_mod VARCHAR(10),
	tv_sajat_jelzes VARCHAR(254),
	tv_vonalkod VARCHAR(20),
	tv_vonalkod_tipus VARCHAR(1),
	tv_hiv_iratszam VARCHAR(254),
	tv_hiv_irat_fajta VARCHAR(254),
	tv_hiv_irat_ertesito VARCHAR(10),
	felado_telefon VARCHAR(50),
	felado_email VARCHAR(50),
	cimzett_telefon VARCHAR(50),
	cimzett_email VARCHAR(50),
	giro_szamlaszam VARCHAR(50),
	ikt_id_felado_department INTEGER,
	ikt_id_felado_employee INTEGER,
	ikt_id_cimzett_employee INTEGER,
	ikt_datum TIMESTAMP,
	ikt_felado_iktszam VARCHAR(200),
	ikt_title VARCHAR(200),
	ikt_note VARCHAR(200),
	ikt_darab INTEGER,
	ikt_id_type INTEGER,
	ikt_direction INTEGER,
	ikt_savedate TIMESTAMP,
	ikt_hatarido TIMESTAMP,
	ikt_iratdatum TIMESTAMP,
	ikt_udf_1 VARCHAR(255),
	ikt_udf_2 VARCHAR(255),
	ikt_udf_3 VARCHAR(255),
	ikt_udf_4 VARCHAR(1000),
	ikt_udf_5 VARCHAR(1000),
	ikt_ev INTEGER,
	ikt_alszam INTEGER,
	ikt_sorszam INTEGER,
	ikt_visszakuldes_oka INTEGER,
	mak_id_file INTEGER,
	error_message VARCHAR(255),
	userid INTEGER,
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);
CREATE INDEX IF NOT EXISTS franking_id_feladojegyzek_idx ON franking (id_feladojegyzek);
CREATE INDEX IF NOT EXISTS franking_department_idx ON franking (department);
CREATE INDEX IF NOT EXISTS franking_s_ragszam_idx ON franking (s_ragszam);
CREATE INDEX IF NOT EXISTS franking_frankingdate_idx ON franking (frankingdate);
CREATE INDEX IF NOT EXISTS franking_uuid_import_level_idx ON franking (uuid_import_level);
CREATE INDEX IF NOT EXISTS franking_idegen_azonosito_idx ON franking (idegen_azonosito);

CREATE TABLE IF NOT EXISTS tertik (
	id SERIAL PRIMARY KEY,
	datum_vissza TIMESTAMP,
	datum_atvet TIMESTAMP,
	id_franking INTEGER,
	megjegyzes VARCHAR(250),
	kezbesitve INTEGER,
	visszakuldes_oka INTEGER,
	atvevo_nev VARCHAR(254),
	ertesites_idopontok VARCHAR(254),
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);
CREATE INDEX IF NOT EXISTS tertik_id_franking_idx ON tertik (id_franking);

CREATE TABLE IF NOT EXISTS eki (
	id SERIAL PRIMARY KEY,
	file_name VARCHAR(254),
	id_franking INTEGER,
	efj_zaras VARCHAR(254),
	efj_szoftver VARCHAR(254),
	xsd_verzio VARCHAR(254),
	felado_megallapodas VARCHAR(254),
	felado_nev VARCHAR(254),
	felado_irsz VARCHAR(254),
	felado_hely VARCHAR(254),
	felado_kozelebbi_cim VARCHAR(254),
	felado_kozterulet_nev VARCHAR(254),
	felado_kozterulet_jelleg VARCHAR(254),
	felado_hazszam VARCHAR(254),
	felado_epulet VARCHAR(254),
	felado_lepcsohaz VARCHAR(254),
	felado_emelet VARCHAR(254),
	felado_ajto VARCHAR(254),
	felado_postafiok VARCHAR(254),
	kuldemeny_azonosito VARCHAR(254),
	kuldemeny_cimzett_nev VARCHAR(254),
	kuldemeny_cimzett_irsz VARCHAR(254),
	kuldemeny_cimzett_hely VARCHAR(254),
	kuldemeny_cimzett_kozelebbi_cim VARCHAR(254),
	kuldemeny_cimzett_kozterulet_nev VARCHAR(254),
	kuldemeny_cimzett_kozterulet_jelleg VARCHAR(254),
	kuldemeny_cimzett_hazszam VARCHAR(254),
	kuldemeny_cimzett_epulet VARCHAR(254),
	kuldemeny_cimzett_lepcsohaz VARCHAR(254),
	kuldemeny_cimzett_emelet VARCHAR(254),
	kuldemeny_cimzett_ajto VARCHAR(254),
	kuldemeny_cimzett_postafiok VARCHAR(254),
	kuldemeny_sajat_azonosito VARCHAR(254),
	kuldemeny_tv_sajat_jelzes VARCHAR(254),
	kuldemeny_tv_vonalkod VARCHAR(254),
	kuldemeny_tv_vonalkod_tipus VARCHAR(254),
	kuldemeny_hiv_iratszam VARCHAR(254),
	kuldemeny_hiv_irat_fajta VARCHAR(254),
	kuldemeny_hiv_ertesito VARCHAR(254),
	kuldemeny_felvetel_datum VARCHAR(254),
	atvetel_idopont VARCHAR(254),
	atvetel_atvevo_nev VARCHAR(254),
	atvetel_atvetel_jogcim VARCHAR(254),
	atvetel_visszakuldes_oka VARCHAR(254),
	processed_stamp TIMESTAMP,
	processed_ok VARCHAR(1),
	processed_message VARCHAR(254),
	ertesites_idopontok VARCHAR(254),
	exported_stamp TIMESTAMP,
	unique_file_name VARCHAR(100),
	remote_file_name VARCHAR(254),
	hash VARCHAR(64),
	file_base_name VARCHAR(256),
	file_path VARCHAR(256),
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);
CREATE INDEX IF NOT EXISTS eki_id_franking_idx ON eki (id_franking);
CREATE INDEX IF NOT EXISTS eki_hash_idx ON eki (hash);

CREATE TABLE IF NOT EXISTS import_level_file (
	id SERIAL PRIMARY KEY,
	uploaded_stamp TIMESTAMP,
	status VARCHAR(20),
	file_name VARCHAR(254),
	total_record_count INTEGER,
	unread_ragszamok TEXT,
	deleted_ragszamok TEXT,
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);

CREATE TABLE IF NOT EXISTS import_level (
	id SERIAL PRIMARY KEY,
	error VARCHAR(254),
	obj_id REAL,
	koltseg REAL,
	nev VARCHAR(200),
	telepules VARCHAR(40),
	orszag_kod VARCHAR(3),
	cim VARCHAR(200),
	irsz VARCHAR(10),
	iktatoszam VARCHAR(254),
	ragszam VARCHAR(255),
	szolgaltatasok VARCHAR(254),
	koltseghely_kod VARCHAR(255),
	rendeltetesi_hely VARCHAR(254),
	kuldemeny_tipus VARCHAR(254),
	meret VARCHAR(254),
	suly INTEGER,
	ugyfelazonosito VARCHAR(254),
	kozterulet_neve VARCHAR(254),
	kozterulet_jelleg VARCHAR(200),
	hazszam VARCHAR(200),
	epulet VARCHAR(200),
	lepcsohaz VARCHAR(200),
	emelet VARCHAR(200),
	ajto VARCHAR(200),
	postafiok VARCHAR(200),
	cim_id VARCHAR(200),
	tv_osszevont VARCHAR(254),
	tv_mod INTEGER,
	tv_sajat_jelzes VARCHAR(254),
	tv_vonalkod VARCHAR(254),
	tv_vonalkod_tipusa INTEGER,
	tv_hiv_irat_szama VARCHAR(254),
	tv_hiv_irat_fajta VARCHAR(254),
	tv_hiv_ertesito VARCHAR(10),
	ertekny REAL,
	uv_ertek REAL,
	uv_lap_id VARCHAR(254),
	epost_ejel_csat VARCHAR(254),
	epost_ert_csat VARCHAR(254),
	epost_ertcim VARCHAR(254),
	feladojegyzek VARCHAR(254),
	targy VARCHAR(254),
	megjegyzes VARCHAR(254),
	adoazon VARCHAR(254),
	p_kod_1 VARCHAR(254),
	p_kod_2 VARCHAR(254),
	sender_dep_code VARCHAR(50),
	receiver_dep_code VARCHAR(50),
	receiver_dep_name VARCHAR(254),
	receiver_dep_id INTEGER,
	sender_dep_name VARCHAR(254),
	sender_dep_id INTEGER,
	felado_iktszam VARCHAR(254),
	doc_type VARCHAR(254),
	id_portfolio INTEGER,
	processed TIMESTAMP,
	allapot VARCHAR(1),
	uuid VARCHAR(36),
	mak_status VARCHAR(10),
	mak_check_date TIMESTAMP,
	mak_id_file INTEGER,
	idegen_azonosito VARCHAR(36),
	kuldemeny_dto TEXT,
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);
CREATE INDEX IF NOT EXISTS import_level_uuid_idx ON import_level (uuid);
CREATE INDEX IF NOT EXISTS import_level_idegen_azonosito_idx ON import_level (idegen_azonosito);

CREATE TABLE IF NOT EXISTS irszam (
	id SERIAL PRIMARY KEY,
	irszam VARCHAR(10),
	telepules VARCHAR(255),
	id_parent INTEGER,
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);
CREATE INDEX IF NOT EXISTS irszam_irszam_idx ON irszam (irszam);

CREATE TABLE IF NOT EXISTS ragszam_interval (
	id SERIAL PRIMARY KEY,
	id_tenant INTEGER,
	vevokod VARCHAR(254),
	megallapodas VARCHAR(254),
	type VARCHAR(254),
	discriminator VARCHAR(254),
	first_number INTEGER,
	quantity INTEGER,
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);

CREATE TABLE IF NOT EXISTS ragszamok (
	id SERIAL PRIMARY KEY,
	tipus VARCHAR(254),
	aktiv VARCHAR(254),
	generator_name VARCHAR(254),
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);

CREATE TABLE IF NOT EXISTS vam_cn23 (
	id SERIAL PRIMARY KEY,
	id_franking INTEGER,
	aru_tartalom VARCHAR(254),
	export_eng VARCHAR(254),
	felado_vamhivatkozasi_szama VARCHAR(254),
	felado_ceg VARCHAR(254),
	felado_nev VARCHAR(254),
	felado_utca VARCHAR(254),
	felado_iranyitoszam VARCHAR(254),
	felado_varos VARCHAR(254),
	felado_orszag VARCHAR(254),
	cimzett_nev VARCHAR(254),
	cimzett_ceg VARCHAR(254),
	cimzett_utca VARCHAR(254),
	cimzett_iranyitoszam VARCHAR(254),
	cimzett_varos VARCHAR(254),
	cimzett_orszag VARCHAR(254),
	importor_hivszam VARCHAR(254),
	importor_tel_email VARCHAR(254),
	teljes_brutto_suly VARCHAR(254),
	osszertek VARCHAR(254),
	kuld_f_ajandek BOOLEAN,
	kuld_f_dokumentum BOOLEAN,
	kuld_f_aruminta BOOLEAN,
	kuld_f_visszakuldott_aru BOOLEAN,
	kuld_f_egyeb BOOLEAN,
	kuld_f_eladott_aru BOOLEAN,
	magyarazat VARCHAR(254),
	megjegyzesek VARCHAR(254),
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);
CREATE INDEX IF NOT EXISTS vam_cn23_id_franking_idx ON vam_cn23 (id_franking);

CREATE TABLE IF NOT EXISTS vam_adat (
	id SERIAL PRIMARY KEY,
	id_franking INTEGER,
	aru_db VARCHAR(254),
	aru_nev VARCHAR(100),
	aru_ertek VARCHAR(254),
	valutanem VARCHAR(3),
	vam_tarifakod VARCHAR(10),
	aru_orszag VARCHAR(254),
	aru_suly VARCHAR(254),
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);
CREATE INDEX IF NOT EXISTS vam_adat_id_franking_idx ON vam_adat (id_franking);

CREATE TABLE IF NOT EXISTS vam_dokumentum (
	id SERIAL PRIMARY KEY,
	id_franking INTEGER,
	engedely_szama VARCHAR(100),
	dok_nev VARCHAR(100),
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);
CREATE INDEX IF NOT EXISTS vam_dokumentum_id_franking_idx ON vam_dokumentum (id_franking);

CREATE TABLE IF NOT EXISTS row_lock (
	name VARCHAR(100) PRIMARY KEY,
	last_value INTEGER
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

-- The start-up update 22033101 moves partners to the live Hungary row of the country list (code HUN).
INSERT INTO orszagok (code, dead) SELECT 'HUN', 'F' WHERE NOT EXISTS (SELECT 1 FROM orszagok WHERE code = 'HUN' AND dead = 'F');

-- franking.s_ragszam kept aside during the migration run (app.migrate.winpa)
CREATE TABLE IF NOT EXISTS franking_ragszam_migracio (
	id_franking INTEGER PRIMARY KEY,
	s_ragszam VARCHAR(64)
);

-- Transfer books (átadójegyzék, forms area): the book and its shipments (franking ids).
CREATE TABLE IF NOT EXISTS transfer_book (
	id SERIAL PRIMARY KEY,
	period_start TIMESTAMP,
	period_end TIMESTAMP,
	signer_name VARCHAR(50),
	signing_time TIMESTAMP,
	count_of_items INTEGER,
	description VARCHAR(500),
	comment VARCHAR(100),
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);

CREATE TABLE IF NOT EXISTS transfer_book_item (
	id_transfer_book INTEGER NOT NULL REFERENCES transfer_book (id),
	id_item INTEGER NOT NULL,
	PRIMARY KEY (id_transfer_book, id_item)
);

-- Security: users and their roles, ACL privileges of users on object groups, object groups.
CREATE TABLE IF NOT EXISTS users (
	id SERIAL PRIMARY KEY,
	username VARCHAR(20) NOT NULL,
	password VARCHAR(50),
	name1 VARCHAR(50),
	lastdepart INTEGER,
	admin VARCHAR(1),
	modifydivisions VARCHAR(1),
	modifydeparts VARCHAR(1),
	modifybooks VARCHAR(1),
	modifypartners VARCHAR(1),
	compensation VARCHAR(1),
	ikt_modify VARCHAR(1),
	ikt_delete VARCHAR(1),
	logged_in VARCHAR(1),
	center VARCHAR(1),
	ikt_limited VARCHAR(1),
	email VARCHAR(128),
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);

CREATE TABLE IF NOT EXISTS roles (
	id SERIAL PRIMARY KEY,
	name VARCHAR(50) NOT NULL UNIQUE,
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);

-- The roles a user can hold (ROLE_API_* come from the licence and are not stored).
INSERT INTO roles (name) VALUES ('ROLE_ADMIN'), ('ROLE_USER'), ('ROLE_IKTATO'), ('ROLE_LIMITED_USER'),
	('ROLE_PRIVATE_USER'), ('ROLE_LIMITED_IKTATO'), ('ROLE_PRIVATE_IKTATO'), ('ROLE_IKT_DELETE'),
	('ROLE_IKT_MODIFY'), ('ROLE_CENTER'), ('ROLE_IKT_LIMITED')
	ON CONFLICT (name) DO NOTHING;

-- Roles of a user (UserModel.roles).
CREATE TABLE IF NOT EXISTS authorities (
	id_user INTEGER NOT NULL REFERENCES users (id) ON DELETE CASCADE,
	authority VARCHAR(50) NOT NULL REFERENCES roles (name),
	PRIMARY KEY (id_user, authority)
);

-- Members of the ACL object groups: records (depart, division) by table name and id.
CREATE TABLE IF NOT EXISTS object_group (
	id SERIAL PRIMARY KEY,
	name VARCHAR(100) NOT NULL,
	table_name VARCHAR(50) NOT NULL,
	id_record INTEGER NOT NULL
);

-- ACL: privilege (READ, WRITE, DELETE) of a user on an object group.
CREATE TABLE IF NOT EXISTS acl (
	id_user INTEGER NOT NULL REFERENCES users (id) ON DELETE CASCADE,
	group_name VARCHAR(100) NOT NULL,
	privilege VARCHAR(10) NOT NULL,
	PRIMARY KEY (id_user, group_name, privilege)
);
