/*
 * Seeds two partners and three shipments, each with a tertik and an eki row, plus a customs row
 * and a transfer-book item for oldA. It then drives the GDPR archiving and anonymization
 * endpoints. The public endpoints answer a task id, which run() polls through the task endpoint
 * until the task leaves RUNNING. The older private flows take a caller-made task id. insert()
 * records every generated row in rows so that removeRows can delete what a test left. One test
 * holds the GDPR lock itself to show that every flow is refused while it is taken.
 */
package hu.briletix.winpa.service.businesslogic.gdpr;

import static hu.briletix.winpa.AdminUser.admin;
import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import hu.briletix.winpa.model.SettingsModel;
import hu.briletix.winpa.service.lock.LockKey;
import hu.briletix.winpa.service.lock.LockService;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

/**
 * GDPR archiving and anonymization: shipments of 1991 (the period) and of 1992; the
 * partner "shared" has one of each, "old" only one in the period.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class GdprTest {

	/**
	 * A JSON fragment without braces spanning all of 1991: oldA and oldB fall inside it and recent
	 * (1992) falls outside.
	 */
	static final String PERIOD = "\"startDate\":\"1991-01-01T00:00:00\",\"endDate\":\"1991-12-31T23:59:59\"";

	@Autowired
	MockMvc mvc;
	@Autowired
	ObjectMapper objectMapper;
	@Autowired
	JdbcTemplate jdbc;
	@Autowired
	LockService lockService;

	/**
	 * Each entry is a table name and a generated id, kept in insertion order.
	 */
	final List<Object[]> rows = new ArrayList<>();
	int oldPartner;
	int sharedPartner;
	int oldA;
	int oldB;
	int recent;

	int insert(String table, Map<String, Object> values) {
		// SimpleJdbcInsert fills the given columns and returns the generated id column.
		int id = new SimpleJdbcInsert(jdbc).withTableName(table).usingGeneratedKeyColumns("id").executeAndReturnKey(values).intValue();
		rows.add(new Object[] { table, id });
		return id;
	}

	int shipment(int partner, String date) {
		Timestamp at = Timestamp.valueOf(date);
		// The tracking number is RL plus the year, for example RL1991 for the 1991 shipments.
		int id = insert("franking", Map.of("partner", partner, "ikt_direction", 2, "frankingdate", at, "frankingtime", at, "s_ragszam", "RL" + date.substring(0, 4), "dead", "F"));
		insert("tertik", Map.of("id_franking", id, "atvevo_nev", "Átvevő " + id));
		insert("eki", Map.of("id_franking", id, "kuldemeny_cimzett_nev", "Címzett " + id));
		return id;
	}

	@BeforeEach
	void seed() {
		// The old partner gets only oldA; the shared partner gets oldB in 1991 and recent in 1992.
		oldPartner = insert("partner", Map.of("nev", "Régi Ödön", "dead", "F"));
		sharedPartner = insert("partner", Map.of("nev", "Közös Kata", "dead", "F"));
		oldA = shipment(oldPartner, "1991-03-01 10:15:00");
		oldB = shipment(sharedPartner, "1991-05-01 11:00:00");
		recent = shipment(sharedPartner, "1992-06-01 09:00:00");
		insert("vam_cn23", Map.of("id_franking", oldA, "aru_tartalom", "könyv"));
		// The transfer-book item ties the book to oldA, and archiving must remove it with the
		// shipment.
		int book = insert("transfer_book", Map.of("count_of_items", 1, "dead", "F"));
		jdbc.update("INSERT INTO transfer_book_item (id_transfer_book, id_item) VALUES (?, ?)", book, oldA);
	}

	@AfterEach
	void removeRows() {
		// transfer_book_item rows are inserted by a plain update, not through insert(), so they
		// are not in rows and are deleted here by item id.
		jdbc.update("DELETE FROM transfer_book_item WHERE id_item IN (?, ?, ?)", oldA, oldB, recent);
		// Rows that archiving already deleted match nothing here.
		rows.forEach(row -> jdbc.update("DELETE FROM " + row[0] + " WHERE id = ?", row[1]));
	}

	JsonNode call(String url, String body) throws Exception {
		// Posts as admin and parses the response body as JSON.
		return objectMapper.readTree(mvc.perform(post(url).with(admin()).contentType(MediaType.APPLICATION_JSON).content(body))
			.andReturn().getResponse().getContentAsString());
	}

	/** Starts a public job and answers its task once it has ended. */
	JsonNode run(String url, String body) throws Exception {
		// The public job endpoints answer a taskId field, which is polled until the job ends.
		return task(call(url, body).get("taskId").asText());
	}

	JsonNode task(String taskId) {
		// Returns the task's object node once its state is anything but RUNNING, for example
		// FINISHED or CANCELLED, and fails after 20 seconds.
		return await().atMost(Duration.ofSeconds(20)).until(
			() -> call("/api/private/tasks/get", "{\"taskId\":\"" + taskId + "\"}").get("object"),
			t -> !t.get("state").asText().equals("RUNNING"));
	}

	int count(String sql, Object... args) {
		return jdbc.queryForObject(sql, Integer.class, args);
	}

	String name(String table, String column, int id) {
		// Partner rows are looked up by id; tertik and eki rows by id_franking, since they carry
		// the shipment id.
		return jdbc.queryForObject("SELECT " + column + " FROM " + table + " WHERE " + (table.equals("partner") ? "id" : "id_franking") + " = ?", String.class, id);
	}

	/** The lines of the one CSV in the task's zip. */
	static List<String> csvLines(JsonNode task) throws Exception {
		// The zip arrives base64-encoded in the task data. Only its first entry is read, and its
		// name encodes the period and the iktato data set.
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(task.at("/data/zippedDataFile").asText())))) {
			assertThat(zip.getNextEntry().getName()).isEqualTo("winpa-archivalt-adatok-1991-01-01-1991-12-31-iktato.csv");
			// The CSV is decoded as ISO-8859-2, so names such as Régi Ödön compare correctly.
			return new String(zip.readAllBytes(), Charset.forName("ISO-8859-2")).lines().toList();
		}
	}

	@Test
	void archivingZipsThePeriodsRowsAndDeletesThemWithTheirDependants() throws Exception {
		JsonNode task = run("/api/public/gdpr/archiving", "{" + PERIOD + "}");
		assertThat(task.get("state").asText()).isEqualTo("FINISHED");
		assertThat(task.get("errors")).isEmpty();

		List<String> csv = csvLines(task);
		assertThat(csv.get(0)).startsWith("iktatoAzonosito;iktatoMentesDatum;").endsWith(";felhasznaloNev");
		// Two data lines follow the header, one per 1991 shipment. The frankingdate is split into
		// separate date and time fields, as in ;1991-03-01;10:15:00;.
		assertThat(csv.subList(1, csv.size())).hasSize(2)
			.anySatisfy(line -> assertThat(line).startsWith(oldA + ";").contains(";1991-03-01;10:15:00;", ";Régi Ödön;", ";Átvevő " + oldA + ";"))
			.anySatisfy(line -> assertThat(line).startsWith(oldB + ";").contains(";Közös Kata;"));
		assertThat(task.at("/data/gdprStat/countFranking").asInt()).isEqualTo(2);

		// Of the three shipments only recent remains.
		assertThat(count("SELECT count(*) FROM franking WHERE id IN (?, ?, ?)", oldA, oldB, recent)).isEqualTo(1);
		assertThat(count("SELECT count(*) FROM franking WHERE id = ?", recent)).isEqualTo(1);
		assertThat(count("SELECT count(*) FROM tertik WHERE id_franking IN (?, ?)", oldA, oldB)
			+ count("SELECT count(*) FROM eki WHERE id_franking IN (?, ?)", oldA, oldB)
			+ count("SELECT count(*) FROM vam_cn23 WHERE id_franking = ?", oldA)
			+ count("SELECT count(*) FROM transfer_book_item WHERE id_item = ?", oldA)).isZero();
		// The old partner had shipments only in the period, so it is deleted; the shared partner
		// stays live because of its 1992 shipment.
		assertThat(count("SELECT count(*) FROM partner WHERE id = ?", oldPartner)).isZero();
		assertThat(name("partner", "dead", sharedPartner)).isEqualTo("F");
		assertThat(name("tertik", "atvevo_nev", recent)).isEqualTo("Átvevő " + recent);
	}

	@Test
	void anonymizationReplacesTheNamesOfThePeriodOnly() throws Exception {
		JsonNode task = run("/api/public/gdpr/anonymization", "{" + PERIOD + "}");
		assertThat(task.get("state").asText()).isEqualTo("FINISHED");

		// The replaced name must differ from the original and be 36 characters long.
		assertThat(name("partner", "nev", oldPartner)).isNotEqualTo("Régi Ödön").hasSize(36);
		assertThat(name("tertik", "atvevo_nev", oldB)).isNotEqualTo("Átvevő " + oldB);
		assertThat(name("eki", "kuldemeny_cimzett_nev", oldA)).isNotEqualTo("Címzett " + oldA);
		// the shared partner keeps the name its 1992 shipment shows; 1992 names stay
		assertThat(name("partner", "nev", sharedPartner)).isEqualTo("Közös Kata");
		assertThat(name("tertik", "atvevo_nev", recent)).isEqualTo("Átvevő " + recent);
		assertThat(name("eki", "kuldemeny_cimzett_nev", recent)).isEqualTo("Címzett " + recent);
		// Anonymization keeps all three shipments; only names change.
		assertThat(count("SELECT count(*) FROM franking WHERE id IN (?, ?, ?)", oldA, oldB, recent)).isEqualTo(3);
	}

	@Test
	void olderArchiveFlowDeletesThePeriodsRows() throws Exception {
		// The older flow's answer is not used; the test waits until the period's rows are gone.
		call("/api/private/gdpr/archive", "{" + PERIOD + ",\"taskId\":\"" + UUID.randomUUID() + "\"}");
		await().atMost(Duration.ofSeconds(20)).until(() -> count("SELECT count(*) FROM franking WHERE id IN (?, ?)", oldA, oldB) == 0);
		assertThat(count("SELECT count(*) FROM franking WHERE id = ?", recent)).isEqualTo(1);
		assertThat(count("SELECT count(*) FROM partner WHERE id = ?", oldPartner)).isZero();
	}

	@Test
	void olderAnonymizingFlowReplacesThePeriodsNames() throws Exception {
		String taskId = UUID.randomUUID().toString();
		call("/api/private/gdpr/anonymizing", "{" + PERIOD + ",\"taskId\":\"" + taskId + "\"}");
		JsonNode task = task(taskId);
		assertThat(task.get("state").asText()).isEqualTo("FINISHED");
		// Only the old partner is counted, since the shared partner keeps its name.
		assertThat(task.at("/data/countPartner").asInt()).isEqualTo(1);
		assertThat(name("partner", "nev", oldPartner)).isNotEqualTo("Régi Ödön");
		assertThat(name("eki", "kuldemeny_cimzett_nev", oldB)).isNotEqualTo("Címzett " + oldB);
		assertThat(name("partner", "nev", sharedPartner)).isEqualTo("Közös Kata");
		assertThat(name("tertik", "atvevo_nev", recent)).isEqualTo("Átvevő " + recent);
	}

	@Test
	@ExtendWith(OutputCaptureExtension.class)
	void runsAreRefusedWhileAnotherHoldsTheLock(CapturedOutput output) throws Exception {
		// The test takes the GDPR lock itself; the held key value is kept to show later that no
		// run replaced it.
		SettingsModel held = lockService.lock(LockKey.GDPR_PROCESSING_LOCK_KEY);
		String heldValue = held.getKeyValue();
		try {
			for (String url : List.of("/api/public/gdpr/archiving", "/api/public/gdpr/anonymization")) {
				JsonNode task = run(url, "{" + PERIOD + "}");
				assertThat(task.get("state").asText()).isEqualTo("CANCELLED");
				assertThat(task.get("errors").toString()).contains("A művelet már folyamatban van (GDPR folyamat)");
			}
			String taskId = UUID.randomUUID().toString();
			call("/api/private/gdpr/anonymizing", "{" + PERIOD + ",\"taskId\":\"" + taskId + "\"}");
			assertThat(task(taskId).get("state").asText()).isEqualTo("CANCELLED");
			// the refused older flow has no lock of its own to release
			await().during(Duration.ofMillis(500)).atMost(Duration.ofSeconds(2)).until(() -> !output.getAll().contains("LockService.unlock"));

			// nothing touched, and the holder still holds the lock
			assertThat(count("SELECT count(*) FROM franking WHERE id IN (?, ?)", oldA, oldB)).isEqualTo(2);
			assertThat(name("partner", "nev", oldPartner)).isEqualTo("Régi Ödön");
			// The lock lives in settings under key name LOCK.GDPR folyamat.
			assertThat(jdbc.queryForObject("SELECT key_value FROM settings WHERE key_name = 'LOCK.GDPR folyamat'", String.class)).isEqualTo(heldValue);
		} finally {
			// Released in finally so later tests can take the lock.
			lockService.unlock(held);
		}
	}

	@Test
	void emptyPeriodAndFailedRunEndFinishedAndFreeTheLock() throws Exception {
		// No shipment falls in 1970, so the run ends FINISHED with a message and a zero count.
		JsonNode empty = run("/api/public/gdpr/archiving", "{\"startDate\":\"1970-01-01T00:00:00\",\"endDate\":\"1970-12-31T23:59:59\"}");
		assertThat(empty.get("state").asText()).isEqualTo("FINISHED");
		assertThat(empty.get("messages").toString()).contains("A megadott időszakban nem található tétel.");
		assertThat(empty.at("/data/gdprStat/countFranking").asInt()).isZero();

		// no end date: the run stops with its error and rolls back
		JsonNode failed = run("/api/public/gdpr/archiving", "{\"startDate\":\"1991-01-01T00:00:00\"}");
		assertThat(failed.get("state").asText()).isEqualTo("FINISHED");
		assertThat(failed.at("/data/status").asText()).isEqualTo("ERROR");
		assertThat(failed.get("errors").toString()).contains("Az archiválás hiba miatt megszakítva (visszavonva).");

		// All three shipments are still present with dead = 'F', so neither run removed anything.
		assertThat(count("SELECT count(*) FROM franking WHERE id IN (?, ?, ?) AND dead = 'F'", oldA, oldB, recent)).isEqualTo(3);
		// FREE after both runs shows that the empty run and the failed run each released the lock.
		assertThat(jdbc.queryForObject("SELECT key_value FROM settings WHERE key_name = 'LOCK.GDPR folyamat'", String.class)).isEqualTo("FREE");
	}
}
