/*
 * Drives the shipment endpoints through MockMvc as user 7 with ROLE_USER and checks both the JSON
 * answers and the rows left behind, read with JdbcTemplate. Before each test import_level is
 * emptied and a fresh division and cost center are inserted; the cost center's generated id flows
 * into every shipment JSON and every directly inserted franking row. After each test the rows tied
 * to that cost center are removed, customs rows before franking rows and the cost center before
 * its division. call posts raw JSON, ok also demands status OK and parses the answer, and create
 * returns the unchecked body so that refusals can be read.
 */
package hu.briletix.winpa.service.businesslogic.kuldemeny;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.authentication;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import hu.briletix.winpa.AdminUser;
import hu.briletix.winpa.security.auth.Role;


import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class KuldemenyControllerTest {

	@Autowired
	MockMvc mvc;

	@Autowired
	ObjectMapper objectMapper;

	@Autowired
	JdbcTemplate jdbc;

	Integer idDepart;

	@BeforeEach
	void depart() {
		// Deletes every import_level row, not only test ones, so the search test's total of 2
		// counts just the two shipments it creates.
		jdbc.update("DELETE FROM import_level");
		// RETURNING id hands back the generated key, which the next insert uses as the
		// department's division.
		Integer idDivision = jdbc.queryForObject("INSERT INTO division (kod, nev, dead) VALUES ('KT', 'Teszt divízió', 'F') RETURNING id", Integer.class);
		idDepart = jdbc.queryForObject("INSERT INTO depart (kod, nev, division, dead) VALUES ('KT-1', 'Teszt költséghely', ?, 'F') RETURNING id", Integer.class, idDivision);
	}

	@AfterEach
	void cleanUp() {
		// Only the test's own kt- prefixed items are removed here.
		jdbc.update("DELETE FROM import_level WHERE idegen_azonosito LIKE 'kt-%'");
		// Customs rows refer to franking through id_franking, so they go before the franking rows
		// of this cost center.
		jdbc.update("DELETE FROM vam_cn23 WHERE id_franking IN (SELECT id FROM franking WHERE department = ?)", idDepart);
		jdbc.update("DELETE FROM vam_adat WHERE id_franking IN (SELECT id FROM franking WHERE department = ?)", idDepart);
		jdbc.update("DELETE FROM franking WHERE department = ?", idDepart);
		// The cost center goes before the division it points at.
		jdbc.update("DELETE FROM depart WHERE kod = 'KT-1'");
		jdbc.update("DELETE FROM division WHERE kod = 'KT'");
	}

	static UsernamePasswordAuthenticationToken user() {
		// Id 7 is the value the create test expects to find in import_level.id_user.
		return AdminUser.user(7, "tester", Role.ROLE_USER);
	}

	ResultActions call(String path, String body) throws Exception {
		return mvc.perform(post("/api/" + path).with(authentication(user()))
			.contentType(MediaType.APPLICATION_JSON).content(body));
	}

	JsonNode ok(String path, String body) throws Exception {
		String json = call(path, body).andExpect(jsonPath("$.status").value("OK")).andReturn().getResponse().getContentAsString();
		return objectMapper.readTree(json);
	}

	/**
	 * The placeholders fill, in order, the foreign id, the weight, the cost center id and the
	 * recipient's name. Everything else is one fixed domestic registered letter.
	 */
	String shipment(String idegenAzonosito, int suly, String nev) {
		return """
			{"idegenAzonosito":"%s","tipus":"A_111_LEV","hely":"BELF","szolg":"K_AJN","suly":%d,"idKoltseghely":%d,
			 "cimzett":{"nev":"%s","irsz":"1111","telepules":"Budapest","kozelebbiCim":"Fő utca 1."},
			 "tv":{"mod":"2"},"ikt":{"targy":"Teszt"}}""".formatted(idegenAzonosito, suly, idDepart, nev);
	}

	/**
	 * Returns the body without asserting status, so tests can look for refusal messages in it.
	 */
	String create(String kuldemeny) throws Exception {
		return call("public/kuldemeny/create", "{\"mod\":\"IMPORT\",\"kuldemeny\":" + kuldemeny + "}").andReturn().getResponse().getContentAsString();
	}

	Integer franking(String tipus, String szolg, int suly) throws Exception {
		// Inserts one live domestic row with a fixed ragszam and zero sent and calculated totals,
		// and returns its id.
		return jdbc.queryForObject("""
			INSERT INTO franking (department, s_tipus, s_hely, s_szolg, suly, darabszam, senttote, calcedtote, ikt_direction, s_ragszam, frankingdate, frankingtime, dead)
			VALUES (?, ?, 'BELF', ?, ?, 1, 0, 0, 2, 'RL11120000010274', now(), now(), 'F') RETURNING id""", Integer.class, idDepart, tipus, szolg, suly);
	}

	@Test
	void createStoresTheShipmentInImportLevel() throws Exception {
		JsonNode created = objectMapper.readTree(create(shipment("kt-1", 100, "Kovács Anna")));
		assertThat(created.get("status").asText()).isEqualTo("OK");
		assertThat(created.at("/kuldemeny/idegenAzonosito").asText()).isEqualTo("kt-1");
		var row = jdbc.queryForMap("SELECT * FROM import_level WHERE idegen_azonosito = 'kt-1' AND dead = 'F'");
		// A new item is stored in state 1, with the cost center id as text and the token's user
		// id.
		assertThat(row).containsEntry("nev", "Kovács Anna").containsEntry("suly", 100).containsEntry("allapot", "1")
			.containsEntry("koltseghely_kod", idDepart.toString()).containsEntry("id_user", 7);
		// kuldemeny_dto keeps the whole submitted shipment as JSON, so nested fields such as the
		// recipient's postcode survive.
		assertThat(objectMapper.readTree((String) row.get("kuldemeny_dto")).at("/cimzett/irsz").asText()).isEqualTo("1111");
	}

	@Test
	void searchImportGivesTheTotalWithTheFirstPage() throws Exception {
		create(shipment("kt-1", 100, "Kovács Anna"));
		create(shipment("kt-2", 300, "Nagy Béla"));
		// Page 0 with one row per page: count is the total of 2, while objectList holds only the
		// first row by id.
		JsonNode found = ok("public/kuldemeny/search", "{\"mod\":\"IMPORT\",\"params\":{\"page\":0,\"maxPerPage\":1,\"orderBy\":\"id\"}}");
		assertThat(found.get("count").asInt()).isEqualTo(2);
		assertThat(found.get("objectList")).hasSize(1);
		assertThat(found.at("/objectList/0/idegenAzonosito").asText()).isEqualTo("kt-1");
		// The answer shows the cost center's code KT-1, whereas the stored column holds its id.
		assertThat(found.at("/objectList/0/koltseghelyKod").asText()).isEqualTo("KT-1");
		assertThat(found.at("/objectList/0/cimzett/nev").asText()).isEqualTo("Kovács Anna");
	}

	@Test
	void updateImportReplacesTheStoredShipment() throws Exception {
		create(shipment("kt-1", 100, "Kovács Anna"));
		ok("public/kuldemeny/update", "{\"mod\":\"IMPORT\",\"kuldemeny\":" + shipment("kt-1", 500, "Kovács Anna") + "}");
		// Exactly one live row remains, with the new weight of 500, so the update replaced the
		// item rather than adding one.
		assertThat(jdbc.queryForList("SELECT suly FROM import_level WHERE idegen_azonosito = 'kt-1' AND dead = 'F'", Integer.class)).containsExactly(500);
		// only an item not yet processed may change
		jdbc.update("UPDATE import_level SET allapot = '2' WHERE idegen_azonosito = 'kt-1'");
		// After allapot is set to 2, the same update is refused with the not-modifiable message.
		call("public/kuldemeny/update", "{\"mod\":\"IMPORT\",\"kuldemeny\":" + shipment("kt-1", 700, "Kovács Anna") + "}")
			.andExpect(jsonPath("$.errors", hasItem("A tétel már feldolgozásra került, nem módosítható!")));
	}

	@Test
	void deleteByIdegenAzonosito() throws Exception {
		create(shipment("kt-1", 100, "Kovács Anna"));
		ok("public/kuldemeny/delete", "{\"idegenAzonosito\":\"kt-1\"}");
		// Deletion keeps the row and marks it dead = 'T'.
		assertThat(jdbc.queryForObject("SELECT dead FROM import_level WHERE idegen_azonosito = 'kt-1'", String.class)).isEqualTo("T");
		// A body with no identifier at all is refused.
		call("public/kuldemeny/delete", "{}").andExpect(jsonPath("$.errors", hasItem("Legalább egy azonosító megadása kötelező!")));
	}

	@Test
	void createRefusesWhatTheRulesRefuse() throws Exception {
		create(shipment("kt-1", 100, "Kovács Anna"));
		// Because create returns raw JSON, the quotes around kt-1 in the message appear escaped as
		// backslash-quote.
		assertThat(create(shipment("kt-1", 100, "Kovács Anna"))).contains("Már létezik tétel a megadott idegen azonosítóval: \\\"kt-1\\\"");
		// 30000 exceeds the 20000 maximum. 3000 in the next call is under that maximum but outside
		// a weight band, so it gets the band message instead.
		assertThat(create(shipment("kt-2", 30000, "Nagy Béla"))).contains("A súly maximum 20000g lehet.");
		assertThat(create(shipment("kt-3", 3000, "Nagy Béla"))).contains("Sáv kívül eső érték: suly");
		// None of the three refused attempts wrote a row, leaving only the first kt-1.
		assertThat(jdbc.queryForObject("SELECT count(*) FROM import_level WHERE idegen_azonosito LIKE 'kt-%'", Integer.class)).isEqualTo(1);
		// Create in FRANKING mode is answered with ERROR.
		call("public/kuldemeny/create", "{\"mod\":\"FRANKING\",\"kuldemeny\":" + shipment("kt-4", 100, "Nagy Béla") + "}")
			.andExpect(jsonPath("$.status").value("ERROR"));
	}

	@Test
	void searchFrankingDescribesEachRow() throws Exception {
		franking("A_111_LEV", "K_AJN", 100);
		// The search filters franking rows by the cost center id.
		JsonNode found = ok("public/kuldemeny/search", "{\"mod\":\"FRANKING\",\"idDepartment\":" + idDepart + "}");
		assertThat(found.get("count").asInt()).isEqualTo(1);
		JsonNode row = found.at("/objectList/0");
		assertThat(row.get("idPortfolio").asInt()).isEqualTo(6);
		// The type, place and service codes come back as their display names.
		assertThat(row.get("tipusNev").asText() + "/" + row.get("helyNev").asText() + "/" + row.get("szolgNevek").asText()).isEqualTo("Levél/Belföld/Ajánlott");
		// The 16-character number is shown in groups of 6, 3, 3, 3 and 1.
		assertThat(row.get("ragszamFormatted").asText()).isEqualTo("RL1112 000 001 027 4");
		assertThat(row.at("/ragszamType/code").asText()).isEqualTo("RL");
		assertThat(row.at("/kuldemenyStatus/ajanlott").asBoolean()).isTrue();
	}

	@Test
	void bulkUpdateSetsTheTypeAndRepricesTheRows() throws Exception {
		// Three rows of the same type: a at 100 with no service, b at 1500 registered, and c at
		// 3000.
		Integer a = franking("A_111_LEV", "", 100), b = franking("A_111_LEV", "K_AJN", 1500), c = franking("A_111_LEV", "", 3000);
		// Only tipus is given a value; the other fields are sent as null and the service list as
		// empty.
		JsonNode resp = ok("public/kuldemeny/bulkUpdate", """
			{"idFrankingList":[%d,%d,%d],"ptmKuldemeny":{"tipus":"A_177_MPC","hely":null,"suly":null,"szolgaltatasok":[],
			 "osszevontDarab":null,"tvMod":null,"erteknyilvanitas":null,"utanvet":null,"orszagIsoKod":null}}""".formatted(a, b, c));
		assertThat(resp.get("succeeded")).hasSize(2);
		// The two spaces in each expected string show that s_szolg became empty for both rows,
		// even b, which had K_AJN. Both rows now carry a sent total of 1500.
		assertThat(jdbc.queryForList("SELECT s_tipus || ' ' || s_szolg || ' ' || senttote FROM franking WHERE id IN (?, ?) ORDER BY id", String.class, a, b))
			.containsExactly("A_177_MPC  1500", "A_177_MPC  1500");
		// a row that cannot be priced keeps its data and gets the reason
		assertThat(resp.get("failed").get(0).asInt()).isEqualTo(c);
		// Row c keeps its old type A_111_LEV, and its error_message begins with the weight band
		// message.
		assertThat(jdbc.queryForObject("SELECT s_tipus || ' ' || error_message FROM franking WHERE id = ?", String.class, c)).startsWith("A_111_LEV Sáv kívül eső érték");
	}

	@Test
	void statusOfAShipment() throws Exception {
		// The private status call needs no stored data: a registered domestic letter is valid and
		// ajanlott but not csomag.
		call("private/kuldemeny/status", "{\"kuldemeny\":{\"tipus\":\"A_111_LEV\",\"hely\":\"BELF\",\"suly\":100,\"szolgaltatasok\":[\"K_AJN\"]}}")
			.andExpect(jsonPath("$.kuldemenyStatus.valid").value(true))
			.andExpect(jsonPath("$.kuldemenyStatus.ajanlott").value(true))
			.andExpect(jsonPath("$.kuldemenyStatus.csomag").value(false));
	}

	@Test
	void decorateFrankingWithTheImportedShipment() throws Exception {
		// The first replace inserts a two-service szolg and a customs block before tv. The second
		// then drops the original one-service szolg; the new value escapes it because a comma, not
		// a quote, follows K_AJN there.
		create(shipment("kt-1", 100, "Kovács Anna").replace("\"tv\":", """
			"szolg":"K_AJN,K_TEV","vamaru":{"cn23Adatok":{"cimzettNev":"Kovács Anna","kuldFAjandek":true},
			 "vamAdatok":[{"aruNev":"Könyv","aruDb":"1"}],"dokumentumok":[]},"tv":""").replace("\"szolg\":\"K_AJN\",", ""));
		// The import item and the franking row are linked only by this hand-set uuid.
		jdbc.update("UPDATE import_level SET uuid = 'kt-uuid-1' WHERE idegen_azonosito = 'kt-1'");
		Integer id = franking("A_111_LEV", "K_AJN", 100);
		jdbc.update("UPDATE franking SET uuid_import_level = 'kt-uuid-1' WHERE id = ?", id);
		// The franking id is sent as object.
		ok("private/kuldemeny/decorateFrankingWithImportLevelKuldemenyDto", "{\"object\":" + id + "}");
		// Again, now over the customs rows the first call stored: they are replaced, not duplicated.
		ok("private/kuldemeny/decorateFrankingWithImportLevelKuldemenyDto", "{\"object\":" + id + "}");
		// After both calls only one live CN23 row exists.
		assertThat(jdbc.queryForObject("SELECT count(*) FROM vam_cn23 WHERE id_franking = ? AND dead = 'F'", Integer.class, id)).isEqualTo(1);
		// The services of the imported shipment overwrite the franking row's K_AJN.
		assertThat(jdbc.queryForObject("SELECT s_szolg FROM franking WHERE id = ?", String.class, id)).isEqualTo("K_AJN,K_TEV");
		assertThat(jdbc.queryForObject("SELECT cimzett_nev FROM vam_cn23 WHERE id_franking = ? AND dead = 'F'", String.class, id)).isEqualTo("Kovács Anna");
		assertThat(jdbc.queryForObject("SELECT aru_nev FROM vam_adat WHERE id_franking = ? AND dead = 'F'", String.class, id)).isEqualTo("Könyv");
	}
}
