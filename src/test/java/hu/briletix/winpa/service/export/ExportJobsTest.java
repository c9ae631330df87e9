/*
 * Posts export requests to exportDao as admin, each naming a model and a search request, and
 * decodes the returned bytes as CSV text. The first test inserts two franking rows under a new
 * division and department and exports only one of them, selected by ugyfelazonosito. The second
 * test names a model that does not exist and expects the failure to come out of the request.
 */
package hu.briletix.winpa.service.export;

import static hu.briletix.winpa.AdminUser.admin;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

/**
 * exportDao: the CSV of a DAO search.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class ExportJobsTest {

	@Autowired
	MockMvc mvc;
	@Autowired
	JdbcTemplate jdbc;

	private String export(String json) throws Exception {
		byte[] csv = mvc.perform(post("/api/private/export/exportDao").with(admin()).contentType(MediaType.APPLICATION_JSON).content(json))
			.andReturn().getResponse().getContentAsByteArray();
		// The bytes are read as ISO-8859-2 so that the accented headers compare as text.
		return new String(csv, Charset.forName("ISO-8859-2"));
	}

	@Test
	void frankingSearchIsExportedInTheStrategysColumns() throws Exception {
		// Nothing cleans up after the test, so rows left from an earlier run are removed first.
		jdbc.update("DELETE FROM franking WHERE ugyfelazonosito LIKE 'EXPORT-%'");
		Integer division = jdbc.queryForObject("INSERT INTO division (nev, dead) VALUES ('Export divízió', 'F') RETURNING id", Integer.class);
		Integer depart = jdbc.queryForObject("INSERT INTO depart (nev, division, dead) VALUES ('Export osztály', ?, 'F') RETURNING id", Integer.class, division);
		jdbc.update("INSERT INTO franking (ugyfelazonosito, department, darabszam, senttote, calcedtote, s_tipus, s_hely, s_szolg, frankingdate, dead)"
				+ " VALUES ('EXPORT-1', ?, 1, 100, 100, 'A_111_LEV', 'BELF', '', '2025-03-05', 'F'), ('EXPORT-2', ?, 2, 50, 100, 'A_111_LEV', 'BELF', '', '2025-03-06', 'F')",
				depart, depart);
		String csv = export("{\"model\":\"Franking\",\"searchRequest\":{\"ugyfelazonosito\":\"EXPORT-2\"}}");
		assertThat(csv.lines().findFirst()).hasValueSatisfying(header -> assertThat(header).startsWith("\"Dátum\";\"Db.\";\"Ft/db\";\"Díj\""));
		// The single data row is EXPORT-2's: the date as 2025.03.06., then darabszam 2, senttote
		// 50 and calcedtote 100. Division and department names follow, joined by a slash.
		assertThat(csv.lines().skip(1)).singleElement().asString().startsWith("\"2025.03.06.\";\"2\";\"50\";\"100\"").contains("Export divízió / Export osztály");
	}

	@Test
	void unknownModelAnswersTheCodesError() {
		// The error propagates out of perform with ClassNotFoundException at its root, so the
		// model name is looked up as a class.
		assertThatThrownBy(() -> export("{\"model\":\"Nincsilyen\",\"searchRequest\":{}}")).hasRootCauseInstanceOf(ClassNotFoundException.class);
	}
}
