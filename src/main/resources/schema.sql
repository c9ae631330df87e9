-- Applied at each start (spring.sql.init.mode=always).

CREATE TABLE IF NOT EXISTS settings (
	id SERIAL PRIMARY KEY,
	key_name VARCHAR(255) NOT NULL UNIQUE,
	key_value TEXT,
	stamp TIMESTAMP,
	dead CHAR(1) DEFAULT 'F',
	id_user INTEGER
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
