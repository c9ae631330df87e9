/*
 * Covers the letter import in three ways. A CSV upload goes into import_level, validating every
 * row before storing any. A CSV goes straight into franking as a long-running task. The DAO insert
 * and search API is tested both in legacy mode (import_level) and with legacy switched off by
 * reflection (franking). Each test gets an admin from ImporterTestSupport before it runs and
 * deletes that user's import_level rows after. csv() builds the upload body with base64 content,
 * and call() posts any body as that admin and parses the UTF-8 answer.
 */
package hu.briletix.winpa.service.businesslogic.importer;

import static hu.briletix.winpa.service.businesslogic.importer.ImporterTestSupport.as;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import hu.briletix.winpa.controller.dao.DaoImportLevelController;
import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.SecurityService;
import hu.briletix.winpa.service.task.LongRunningTaskService;
import hu.briletix.winpa.service.task.Task;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Letters from CSV into import_level or franking, and the import_level HTTP API in both settings.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class ImportLevelTest {

	/**
	 * The tvOsszevont column holds a mode and an own mark joined by '|', for example 1|SJ-1.
	 */
	static final String HEADER = "nev;irsz;telepules;cim;kuldemenyTipus;rendeltetesiHely;szolgaltatasok;suly;iktatoszam;tvOsszevont\n";

	@Autowired
	MockMvc mvc;
	@Autowired
	ObjectMapper objectMapper;
	@Autowired
	JdbcTemplate jdbc;
	@Autowired
	LongRunningTaskService taskService;
	@Autowired
	ThreadPoolTaskExecutor longRunningTaskExecutor;
	@Autowired
	SecurityService securityService;
	@Autowired
	DaoImportLevelController daoImportLevelController;

	UserModel admin;

	@BeforeEach
	void login() {
		admin = ImporterTestSupport.admin(securityService);
	}

	/** Other tests count every import_level row (the shipment API's IMPORT search). */
	@AfterEach
	void cleanUp() {
		jdbc.update("DELETE FROM import_level WHERE id_user = ?", admin.getId());
	}

	@Test
	void csvOfThreeLettersIsStoredInImportLevel() throws Exception {
		// the name column comes under another header, named by the alias file
		Map<String, Object> request = new HashMap<>(csv("levelek.csv", HEADER.replace("nev;", "Címzett;")
				+ "Kiss Bela;6720;Szeged;Fo utca 1.;A_111_LEV;BELF;K_AJN,K_TEV;20;IKT-1;1|SJ-1\n"
				+ "Nagy Anna;1011;Budapest;Fo utca 2.;A_111_LEV;BELFOLD;UV=5000;40;IKT-2;\n"
				+ "Toth Ede;1010;Wien/x/AT;Ring 3.;A_111_LEV;EU;;20;IKT-3;\n"));
		// The alias file maps the Címzett header onto the nev column, so the first column is read
		// as the name.
		request.put("headerAliasBase64Content", Base64.getEncoder().encodeToString("Címzett=nev\n".getBytes(StandardCharsets.UTF_8)));
		JsonNode resp = call("/api/public/import/level/csv", request);

		assertThat(resp.get("status").asText()).isEqualTo("OK");
		// The id of the stored file record is what each import_level row carries in mak_id_file.
		int fileId = resp.get("object").get("id").asInt();
		assertThat(jdbc.queryForList("SELECT nev FROM import_level WHERE mak_id_file = ? AND id_user = ? ORDER BY id",
				String.class, fileId, admin.getId())).containsExactly("Kiss Bela", "Nagy Anna", "Toth Ede");
		// 1|SJ-1 is split into tv_mod 1 and tv_sajat_jelzes SJ-1.
		assertThat(jdbc.queryForMap("SELECT tv_mod, tv_sajat_jelzes FROM import_level WHERE mak_id_file = ? AND nev = 'Kiss Bela'", fileId))
				.containsEntry("tv_mod", 1).containsEntry("tv_sajat_jelzes", "SJ-1");
		// the cash-on-delivery amount becomes the service code and the amount
		assertThat(jdbc.queryForMap("SELECT rendeltetesi_hely, szolgaltatasok, uv_ertek FROM import_level WHERE mak_id_file = ? AND nev = 'Nagy Anna'", fileId))
				.containsEntry("rendeltetesi_hely", "BELF").containsEntry("szolgaltatasok", "K_UVT").containsEntry("uv_ertek", 5000f);
		// Wien/x/AT is split into the town Wien and the country code AT.
		assertThat(jdbc.queryForMap("SELECT telepules, orszag_kod FROM import_level WHERE mak_id_file = ? AND nev = 'Toth Ede'", fileId))
				.containsEntry("telepules", "Wien").containsEntry("orszag_kod", "AT");
	}

	@Test
	void aBadRowIsReportedAndNothingIsStored() throws Exception {
		// The total row count is taken first, since a failing file must store none of its rows,
		// including the valid first one.
		int before = jdbc.queryForObject("SELECT count(*) FROM import_level", Integer.class);

		JsonNode resp = call("/api/public/import/level/csv", csv("hibas.csv", HEADER
				+ "Kiss Bela;6720;Szeged;Fo utca 1.;A_111_LEV;BELF;;20;IKT-1;\n"
				+ "Nagy Anna;10110000000;Budapest;Fo utca 2.;A_111_LEV;BELF;;40;IKT-2;\n"
				+ "Toth Ede;1010;Budapest;Fo utca 3.;A_111_LEV;BELF;;20;IKT-3;x|SJ\n"));

		assertThat(resp.get("status").asText()).isEqualTo("ERROR");
		assertThat(resp.get("errors").toString()).contains("3. sor: Mező: 'irsz'").contains("4. sor: Hibás adat a kézbesítés mód");
		assertThat(jdbc.queryForObject("SELECT count(*) FROM import_level", Integer.class)).isEqualTo(before);
	}

	@Test
	void csvToFrankingRunsAsATask() throws Exception {
		// A random file name lets the query find this run's franking rows through
		// import_level_file.
		String fileName = "franking-" + UUID.randomUUID() + ".csv";
		JsonNode resp = call("/api/public/import/level/csv/franking", csv(fileName, HEADER
				+ "Kiss Bela;6720;Szeged;Fo utca 1.;A_111_LEV;BELF;;20;IKT-1;\n"
				+ "Nagy Anna;1011;Budapest;Fo utca 2.;A_111_LEV;BELF;;40;IKT-2;\n"));

		// The response object is the task id; the support method returns the task once it has
		// finished.
		Task task = ImporterTestSupport.finished(taskService, longRunningTaskExecutor, resp.get("object").asText());
		assertThat(task.getErrors()).isEmpty();
		assertThat(task.getCountData()).isEqualTo(2);
		assertThat(jdbc.queryForList("SELECT f.iktato FROM franking f JOIN import_level_file i ON i.id = f.mak_id_file"
				+ " WHERE i.file_name = ? ORDER BY f.id", String.class, fileName)).containsExactly("IKT-1", "IKT-2");
	}

	@Test
	void daoImportLevelInsertAndSearchLegacy() throws Exception {
		// The next sequence value is taken ahead of time, so the insert uses a known id and the
		// answer can be compared with it.
		int id = jdbc.queryForObject("SELECT nextval(pg_get_serial_sequence('import_level', 'id'))::integer", Integer.class);

		JsonNode inserted = call("/api/private/dao/importLevel/insert", Map.of("model", letter("id", id)));
		assertThat(inserted.get("id").asInt()).isEqualTo(id);

		JsonNode found = call("/api/private/dao/importLevel/search", Map.of("id", id));
		assertThat(found.get("count").asInt()).isEqualTo(1);
		// BELFOLD in the model is stored and found as BELF.
		assertThat(found.get("objectList").get(0).get("rendeltetesiHely").asText()).isEqualTo("BELF");
	}

	@Test
	void daoImportLevelInsertAndSearchInFranking() throws Exception {
		// With legacy off, the same endpoints write to and search franking; the flag is set back
		// in finally for the other tests.
		ReflectionTestUtils.setField(daoImportLevelController, "legacy", false);
		try {
			String idegen = UUID.randomUUID().toString();
			JsonNode inserted = call("/api/private/dao/importLevel/insert", Map.of("model", letter("idegenAzonosito", idegen)));
			assertThat(inserted.get("status").asText()).isEqualTo("OK");
			int frankingId = inserted.get("object").get("id").asInt();

			JsonNode found = call("/api/private/dao/importLevel/search", Map.of("idegenAzonosito", idegen));
			assertThat(found.get("count").asInt()).isEqualTo(1);
			// In this mode the search result's objId is the franking id that the insert answered.
			assertThat(found.get("objectList").get(0).get("objId").asInt()).isEqualTo(frankingId);

			// A second insert with the same idegenAzonosito is refused.
			JsonNode again = call("/api/private/dao/importLevel/insert", Map.of("model", letter("idegenAzonosito", idegen)));
			assertThat(again.get("errors").toString()).contains("Már létezik tétel");
		} finally {
			ReflectionTestUtils.setField(daoImportLevelController, "legacy", true);
		}
	}

	// ---------------------------------------------------------------------------------------------

	Map<String, Object> letter(String key, Object value) {
		// A domestic letter model; the caller's key is added or overwritten, so a test can set id
		// or idegenAzonosito.
		Map<String, Object> model = new HashMap<>(Map.of("nev", "Kiss Bela", "irsz", "6720", "telepules", "Szeged",
				"cim", "Fo utca 1.", "kuldemenyTipus", "A_111_LEV", "rendeltetesiHely", "BELFOLD", "szolgaltatasok", "",
				"koltseghelyKod", "1", "suly", 20));
		model.put(key, value);
		return model;
	}

	Map<String, Object> csv(String fileName, String content) {
		// The upload names the admin user and department 1; the CSV text is sent base64-encoded
		// from UTF-8 bytes.
		return Map.of("idUser", admin.getId(), "idDepart", 1, "uploadFileName", fileName,
				"uploadFileBase64Content", Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)));
	}

	JsonNode call(String url, Object body) throws Exception {
		// The body is serialized with the context's ObjectMapper, and the answer is read as UTF-8
		// so accented messages compare correctly.
		return objectMapper.readTree(mvc.perform(post(url).with(as(admin)).contentType(MediaType.APPLICATION_JSON)
				.content(objectMapper.writeValueAsString(body))).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
	}
}
