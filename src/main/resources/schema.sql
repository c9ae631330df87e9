-- Applied at each start (spring.sql.init.mode=always).

CREATE TABLE IF NOT EXISTS settings (
	id SERIAL PRIMARY KEY,
	key_name VARCHAR(255) NOT NULL UNIQUE,
	key_value TEXT,
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
);
