/*
 * Drives the EFJ endpoints end to end. Helpers insert a sender list, partners and franking lines
 * through JDBC. create() posts to the create endpoint with the temp directory as the XML target.
 * Tests then read the written XML (windows-1250) and its HTML preview back from the path stored on
 * the list row. LicenceService is a Mockito bean that returns a mocked licence, so the licence
 * counts as unexpired unless a test stubs hasExpired. Every seeded list and partner carries the
 * 'EFJ teszt' name or partner code, which is what the after-each cleanup deletes by.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.authentication;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import hu.briletix.winpa.AdminUser;
import hu.briletix.winpa.model.LicenceModel;
import hu.briletix.winpa.security.auth.Role;
import hu.briletix.winpa.service.businesslogic.licence.LicenceService;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.bean.override.mockito.MockitoBean;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * The electronic sender list (EFJ): create for each type, get, preview. The licence check stays:
 * this context replaces LicenceService with a mock whose licence has not expired.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class EfjControllerTest {

	/**
	 * The XML declares windows-1250, so it is read back in that charset; the HTML preview is read
	 * as UTF-8.
	 */
	static final Charset WINDOWS_1250 = Charset.forName("windows-1250");

	@TempDir
	Path dir;

	@Autowired
	MockMvc mvc;

	@Autowired
	JdbcTemplate jdbc;

	@MockitoBean
	LicenceService licenceService;

	/**
	 * A plain mock answers false from hasExpired until a test stubs it, as
	 * expiredLicenceRefusesCreate does.
	 */
	LicenceModel licence = mock(LicenceModel.class);

	@BeforeEach
	void licence() throws Exception {
		// Stubbed before each test because Mockito beans are reset after every test, which drops
		// earlier stubbing.
		when(licenceService.getLicence()).thenReturn(licence);
	}

	@AfterEach
	void clean() {
		// Franking lines refer to their list through id_feladojegyzek, so they are deleted before
		// the lists; partners go last by the shared partner code.
		jdbc.update("DELETE FROM franking WHERE id_feladojegyzek IN (SELECT id FROM feladojegyzekek WHERE jegyzek_nev = 'EFJ teszt')");
		jdbc.update("DELETE FROM feladojegyzekek WHERE jegyzek_nev = 'EFJ teszt'");
		jdbc.update("DELETE FROM partner WHERE partnerkod = 'EFJ teszt'");
	}

	static UsernamePasswordAuthenticationToken user() {
		// The admin authentication that every request carries through the authentication
		// post-processor.
		return AdminUser.user(1, "tester", Role.ROLE_ADMIN);
	}

	/**
	 * Inserts an open list (megnyitas set, no lezaras) of the given type with fixed sender data
	 * and returns its generated id. The ugyfelazonosito 12345678 reappears in the parcel file name
	 * mpefj_12345678_.
	 */
	int jegyzek(String tipus) {
		return jdbc.queryForObject("""
			INSERT INTO feladojegyzekek (jegyzek_nev, felado_nev, felado_telepules, felado_cim, felado_irsz, ugyfelazonosito,
				megallapodasszam, posta_nev, posta_irsz, tipus, id_portfolio, megnyitas, dead)
			VALUES ('EFJ teszt', 'Feladó Kft.', 'Budapest', 'Fő utca 1.', '1011', '12345678', '87654321', 'Budapest 1', '1011', ?, 6, now(), 'F')
			RETURNING id""", Integer.class, tipus);
	}

	int partner(String nev, String irsz, String telepules, String cim) {
		return jdbc.queryForObject("INSERT INTO partner (nev, irsz, telepules, kozelebbi_cim, partnerkod, dead) VALUES (?, ?, ?, ?, 'EFJ teszt', 'F') RETURNING id",
				Integer.class, nev, irsz, telepules, cim);
	}

	/**
	 * Each line is dated one day back. Plain lines pass a null ragszam and partner, and registered
	 * items pass a tracking number and an addressee.
	 */
	void franking(int jegyzek, String tipus, String hely, String szolg, String ragszam, int suly, int darab, int dij,
			Integer partner, String orszagKod) {
		jdbc.update("""
			INSERT INTO franking (id_feladojegyzek, s_tipus, s_hely, s_szolg, s_ragszam, suly, darabszam, calcedtote, partner, orszag_kod,
				id_portfolio, frankingdate, dead)
			VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 6, now() - interval '1 day', 'F')""", jegyzek, tipus, hely, szolg, ragszam, suly, darab, dij, partner, orszagKod);
	}

	/**
	 * kezdoAllas 100, zaroAllas 200 and krid KR-7 are echoed in the XML. efjXmlPath is the temp
	 * directory, so every file the endpoint writes lands there.
	 */
	ResultActions create(int jegyzek, String type) throws Exception {
		return mvc.perform(post("/api/public/efj/create").with(authentication(user())).contentType(MediaType.APPLICATION_JSON)
			.content("""
				{"efjType":"%s","idFeladojegyzek":%d,"efjXmlPath":"%s","kezdoAllas":"100","zaroAllas":"200","krid":"KR-7"}"""
				.formatted(type, jegyzek, dir)));
	}

	/**
	 * The stored directory and file name are joined with '/', giving the full path of the created
	 * XML.
	 */
	Path createdXml(int jegyzek) {
		return Path.of(jdbc.queryForObject("SELECT xml_file_path || '/' || xml_file_name FROM feladojegyzekek WHERE id = ?",
				String.class, jegyzek));
	}

	/** A letter list with one plain line of 5 pieces and two registered letters. */
	int letterList() {
		// The list totals 5 + 1 + 1 = 7 pieces and 1500 + 700 + 1000 = 3200 in fees, which are the
		// darabszam and dij the first test expects on the list row.
		int jegyzek = jegyzek("LEVEL");
		franking(jegyzek, "A_111_LEV", "BELF", "K_PRI", null, 20, 5, 1500, null, "HU");
		franking(jegyzek, "A_111_LEV", "BELF", "K_AJN", "RL11120000020015", 30, 1, 700, partner("Kiss Béla", "6720", "Szeged", "Kárász utca 5."), "HU");
		franking(jegyzek, "A_111_LEV", "BELF", "K_AJN,K_TEV", "RL11120000020028", 40, 1, 1000, partner("Nagy Éva", "7621", "Pécs", "Király utca 2."), "HU");
		return jegyzek;
	}

	@Test
	void createLetterEfjWritesTheValidatedXmlAndItsPreview() throws Exception {
		int jegyzek = letterList();

		create(jegyzek, "LEVEL").andExpect(jsonPath("$.status").value("OK"))
			.andExpect(jsonPath("$.efjXmlFileName").value(org.hamcrest.Matchers.matchesPattern("efj-\\d{8}_\\d{6}\\.xml")));

		Path xml = createdXml(jegyzek);
		String text = Files.readString(xml, WINDOWS_1250);
		assertThat(text).startsWith("<?xml version=\"1.0\" encoding=\"windows-1250\"?>")
			.contains("<xsd_verzio>8.13</xsd_verzio>", "<felado_nev>Feladó Kft.</felado_nev>", "<kezdoallas>100</kezdoallas>",
				"<darab>5</darab>", "<dij>1500</dij>", "<azonosito>RL11120000020015</azonosito>", "<dij>700</dij>",
				"<cimzett_nev>Nagy Éva</cimzett_nev>", "<kulonszolgok>K_AJN,K_TEV</kulonszolgok>", "<dij>1000</dij>",
				"<krid>KR-7</krid>");
		// Splitting gives one more part than there are tags, so size 3 means exactly two
		// registered items. The plain 5-piece line is listed with darab and dij instead.
		assertThat(text.split("<nyilvantartott_tetel>")).hasSize(3);
		Map<String, Object> row = jdbc.queryForMap("SELECT darabszam, dij, mentes FROM feladojegyzekek WHERE id = ?", jegyzek);
		// The sums come from the three lines: 7 pieces, and 3200 read back as a float.
		assertThat(row.get("darabszam")).isEqualTo(7);
		assertThat(row.get("dij")).isEqualTo(3200f);
		assertThat(row.get("mentes")).isNotNull();

		// The preview sits beside the XML with an .html extension and shows the tracking number
		// grouped as RL1112 000 002 001 5.
		String html = Files.readString(Path.of(xml.toString().replace(".xml", ".html")), StandardCharsets.UTF_8);
		assertThat(html).contains("POSTAKÜLDEMÉNYEK FELADÓJEGYZÉKE", "Kiss Béla", "RL1112 000 002 001 5", "Nagy Éva", ">1500<", ">700<",
			">1000<", ">3200<");
	}

	@Test
	void plainLineWithoutServicesIsListed() throws Exception {
		int jegyzek = jegyzek("LEVEL");
		// A null service list must not drop the line from the XML.
		franking(jegyzek, "A_111_LEV", "BELF", null, null, 20, 3, 900, null, "HU");

		create(jegyzek, "LEVEL").andExpect(jsonPath("$.status").value("OK"));

		assertThat(Files.readString(createdXml(jegyzek), WINDOWS_1250)).contains("<darab>3</darab>", "<dij>900</dij>");
	}

	@Test
	void createDomesticParcelEfj() throws Exception {
		int jegyzek = jegyzek("BELF_CSOMAG");
		// The first parcel has an empty service string, the second K_TEV; both must appear as
		// mpl_csomag entries.
		franking(jegyzek, "A_177_MPC", "BELF", "", "PC000000106780015400055000", 3000, 1, 1900, partner("Kiss Béla", "6720", "Szeged", "Kárász utca 5."), "HU");
		franking(jegyzek, "A_177_MPC", "BELF", "K_TEV", "PC000000106810015400055000", 1500, 1, 1800, partner("Nagy Éva", "7621", "Pécs", "Király utca 2."), "HU");

		create(jegyzek, "BELF_CSOMAG").andExpect(jsonPath("$.status").value("OK"));

		String text = Files.readString(createdXml(jegyzek), WINDOWS_1250);
		assertThat(text.split("<mpl_csomag>")).hasSize(3);
		assertThat(text).contains("<kezbesites_modja>HA</kezbesites_modja>", "<feladasi_dij>1900</feladasi_dij>", "<feladasi_dij>1800</feladasi_dij>");
		// Parcel files are named with the mpefj_ prefix and the list's customer id rather than the
		// efj- pattern used for letters.
		assertThat(createdXml(jegyzek).getFileName().toString()).startsWith("mpefj_12345678_");
	}

	@Test
	void createInternationalParcelEfj() throws Exception {
		int jegyzek = jegyzek("NEMZ_CSOMAG");
		// An international parcel with a zone destination and AT as the country, which is written
		// as cimzett_orszagkod.
		franking(jegyzek, "A_121_CSG", "K_CS_ZONE1", "", "CA123456785HU", 1200, 1, 7500, partner("Hans Huber", "1010", "Wien", "Ring 1"), "AT");

		create(jegyzek, "NEMZ_CSOMAG").andExpect(jsonPath("$.status").value("OK"));

		assertThat(Files.readString(createdXml(jegyzek), WINDOWS_1250))
			.contains("<nemz_csomag>", "<cimzett_orszagkod>AT</cimzett_orszagkod>", "<feladasi_dij>7500</feladasi_dij>");
	}

	@Test
	void getAndPreviewOfAClosedList() throws Exception {
		int jegyzek = letterList();
		create(jegyzek, "LEVEL").andExpect(jsonPath("$.status").value("OK"));
		// Setting lezaras closes the list; get and getPreview then serve the files written by
		// create.
		jdbc.update("UPDATE feladojegyzekek SET lezaras = now() WHERE id = ?", jegyzek);
		Path xml = createdXml(jegyzek);

		// get must return the XML bytes unchanged as an attachment named like the stored file, and
		// getPreview must return the stored HTML.
		mvc.perform(get("/api/public/efj/get").param("idFeladojegyzek", "" + jegyzek).with(authentication(user())))
			.andExpect(header().string("Content-Disposition", "attachment; filename=\"" + xml.getFileName() + "\""))
			.andExpect(content().bytes(Files.readAllBytes(xml)));
		mvc.perform(get("/api/public/efj/getPreview").param("idFeladojegyzek", "" + jegyzek).param("kezdoAllas", "100")
				.param("zaroAllas", "200").with(authentication(user())))
			.andExpect(content().string(Files.readString(Path.of(xml.toString().replace(".xml", ".html")))));
	}

	@Test
	void getAndPreviewOfAListNeverClosedAnswerTheError() throws Exception {
		int jegyzek = letterList();
		create(jegyzek, "LEVEL").andExpect(jsonPath("$.status").value("OK"));

		// The list has files but no lezaras, so get answers a JSON error instead of the file.
		mvc.perform(get("/api/public/efj/get").param("idFeladojegyzek", "" + jegyzek).with(authentication(user())))
			.andExpect(jsonPath("$.status").value("ERROR"))
			.andExpect(jsonPath("$.errors").value(hasItem("A jegyzék nincs lezárva, nem készült el az elekrtonikus jegyzék.")));
		// The preview answers with its error text in the body, not as JSON; empty kezdoAllas and
		// zaroAllas are accepted as parameters.
		mvc.perform(get("/api/public/efj/getPreview").param("idFeladojegyzek", "" + jegyzek).param("kezdoAllas", "")
				.param("zaroAllas", "").with(authentication(user())))
			.andExpect(content().string(containsString("A feladójegyzék nem jeleníthető meg")))
			.andExpect(content().string(containsString("Feladójegyzék megtekintés sikertelen.")));
	}

	@Test
	void registeredLetterWithoutTrackingNumberFailsTheSchema() throws Exception {
		int jegyzek = jegyzek("LEVEL");
		// A K_AJN letter with a null tracking number must fail schema validation.
		franking(jegyzek, "A_111_LEV", "BELF", "K_AJN", null, 30, 1, 700, partner("Kiss Béla", "6720", "Szeged", "Kárász utca 5."), "HU");

		create(jegyzek, "LEVEL").andExpect(jsonPath("$.status").value("ERROR"))
			.andExpect(jsonPath("$.errors").value(hasItem("EFJ séma (level_ver8_13.xsd) validálás sikertelen. (részletek a log-ban)")));
		// A failed validation must leave the list without a stored file name.
		assertThat(jdbc.queryForObject("SELECT xml_file_name FROM feladojegyzekek WHERE id = ?", String.class, jegyzek)).isNull();
	}

	@Test
	void missingOrEmptySenderListAnswersTheError() throws Exception {
		// Id 999999 is expected to be absent; the second call uses a fresh list with no lines.
		create(999999, "LEVEL").andExpect(jsonPath("$.errors").value(hasItem("Nem létező idFeladojegyzek: 999999")));
		create(jegyzek("LEVEL"), "LEVEL").andExpect(jsonPath("$.errors").value(hasItem("A jegyzék nem tartalmaz tételeket.")));
	}

	@Test
	void expiredLicenceRefusesCreate() throws Exception {
		// Stubbed before create, so the licence check refuses the call.
		when(licence.hasExpired()).thenReturn(true);
		int jegyzek = letterList();

		create(jegyzek, "LEVEL").andExpect(jsonPath("$.status").value("ERROR"))
			.andExpect(jsonPath("$.errors").value(hasItem("Művelet nem engedélyezett: A licenc lejárt!")));
		// An empty temp directory shows that no XML or HTML was written.
		assertThat(Files.list(dir)).isEmpty();
	}
}
