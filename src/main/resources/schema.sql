-- Applied at each start (spring.sql.init.mode=always).

CREATE TABLE IF NOT EXISTS settings (
	id SERIAL PRIMARY KEY,
	key_name VARCHAR(255) NOT NULL UNIQUE,
	key_value TEXT,
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);

-- Security (issue 3): users and their roles, ACL privileges of users on object groups, object groups.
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
