/*
 * Tests the portfolio and shipment editor endpoints under /api/public/ptm/ against portfolio 6.
 * The editor works on a shipment carried in each request: create() gets a new one, and step(...)
 * sends it with one changed field and returns the answered shipment. Tests chain steps this way
 * and check the fee dij after each one. A refused step answers with a message in hiba, which is
 * checked through jsonPath on the raw answer. The last test writes a list and its items with SQL
 * and checks their bulk repricing.
 */
package hu.briletix.winpa.ptm;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.authentication;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import hu.briletix.winpa.AdminUser;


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
import org.springframework.transaction.annotation.Transactional;

/**
 * The portfolio and shipment-editor endpoints, against the shipped portfolio (ptm/2025-01-01).
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class PtmControllerTest {

	@Autowired
	MockMvc mvc;

	@Autowired
	ObjectMapper objectMapper;

	@Autowired
	JdbcTemplate jdbc;

	static UsernamePasswordAuthenticationToken user() {
		return AdminUser.user(1, "teszt");
	}

	ResultActions call(String path, Object body) throws Exception {
		// The HTTP status is not checked; the assertions read the JSON body.
		return mvc.perform(post("/api/public/ptm/" + path).with(authentication(user()))
				.contentType(MediaType.APPLICATION_JSON).content(objectMapper.writeValueAsString(body)));
	}

	/** Runs an editor step on the shipment and returns the answered shipment. */
	JsonNode step(String path, JsonNode kuldemeny, String field, Object value) throws Exception {
		ObjectNode req = objectMapper.createObjectNode();
		// The request holds the current shipment under kuldemeny with the single changed field
		// next to it. A null value becomes a JSON null.
		req.set("kuldemeny", kuldemeny);
		req.set(field, objectMapper.valueToTree(value));
		return body(call("kuldemeny/" + path, req)).get("kuldemeny");
	}

	JsonNode body(ResultActions result) throws Exception {
		return objectMapper.readTree(result.andReturn().getResponse().getContentAsByteArray());
	}

	JsonNode create() throws Exception {
		return body(call("kuldemeny/create", objectMapper.createObjectNode())).get("kuldemeny");
	}

	@Test
	void portfolioListAndGet() throws Exception {
		// The list answer omits helyek, while get returns a portfolio's types and countries. An
		// unknown id gives ERROR.
		call("portfolio/list", objectMapper.createObjectNode())
				.andExpect(jsonPath("$.object[0].id").value(6))
				.andExpect(jsonPath("$.object[0].dueDate").value("2025-01-01"))
				.andExpect(jsonPath("$.object[0].helyek").doesNotExist());
		call("portfolio/get", objectMapper.createObjectNode().put("idPortfolio", 6))
				.andExpect(jsonPath("$.object.tipusokList[*].id", hasItem("A_121_CSG")))
				.andExpect(jsonPath("$.object.orszagokList[*].isoKod", hasItem("AT")));
		call("portfolio/get", objectMapper.createObjectNode().put("idPortfolio", 99))
				.andExpect(jsonPath("$.status").value("ERROR"));
	}

	@Test
	void portfolioGetOrszag() throws Exception {
		// tipusHelyek is ordered, and index 1 for AT is K_CS_ZONE1. An unknown country code gives
		// ERROR.
		call("portfolio/getOrszag", objectMapper.createObjectNode().put("idPortfolio", 6).put("isoKod", "AT"))
				.andExpect(jsonPath("$.orszag.nevHu").value("Ausztria"))
				.andExpect(jsonPath("$.orszag.tipusHelyek[1].hely").value("K_CS_ZONE1"));
		call("portfolio/getOrszag", objectMapper.createObjectNode().put("idPortfolio", 6).put("isoKod", "XX"))
				.andExpect(jsonPath("$.status").value("ERROR"));
	}

	@Test
	void createAnswersTheDefaultLetterWithItsFee() throws Exception {
		// An empty request gives a valid A_111_LEV in portfolio 6 with fee 200 and four selectable
		// services in this order.
		call("kuldemeny/create", objectMapper.createObjectNode())
				.andExpect(jsonPath("$.kuldemeny.tipus").value("A_111_LEV"))
				.andExpect(jsonPath("$.kuldemeny.idPortfolio").value(6))
				.andExpect(jsonPath("$.kuldemeny.dij").value(200))
				.andExpect(jsonPath("$.kuldemeny.kuldemenyInfo").value("Levél - Belföld - közönséges"))
				.andExpect(jsonPath("$.kuldemeny.valaszthatoSzolgaltatasok", contains("K_AJN", "K_TEV", "K_ENY", "K_PRI")))
				.andExpect(jsonPath("$.kuldemenyStatus.valid").value(true));
		// With jegyzekTipus NEMZ_CSOMAG, only A_121_CSG is offered, placed in K_CS_ZONE1 with fee
		// 6000.
		call("kuldemeny/create", objectMapper.createObjectNode().put("jegyzekTipus", "NEMZ_CSOMAG"))
				.andExpect(jsonPath("$.kuldemeny.hely").value("K_CS_ZONE1"))
				.andExpect(jsonPath("$.kuldemeny.dij").value(6000))
				.andExpect(jsonPath("$.kuldemeny.valaszthatoTipusok", contains("A_121_CSG")));
	}

	@Test
	void createFromFrankingTakesTheRowsFields() throws Exception {
		// szolg is a comma list with a space after the comma, and the answer gives the two ids
		// without the space.
		ObjectNode franking = objectMapper.createObjectNode().put("tipus", "A_111_LEV").put("hely", "BELF")
				.put("szolg", "K_AJN, K_TEV").put("suly", 120);
		call("kuldemeny/createFromFranking", objectMapper.createObjectNode().put("idPortfolio", 6).set("frankingModel", franking))
				.andExpect(jsonPath("$.kuldemeny.szolgaltatasok", contains("K_AJN", "K_TEV")))
				.andExpect(jsonPath("$.kuldemeny.dij").value(400 + 500 + 300));
	}

	@Test
	void sulyRecomputesAndRejectsAWeightPastTheLastBand() throws Exception {
		// 300 grams falls in the band up to 500, with fee 400.
		JsonNode k = step("suly", create(), "suly", 300);
		assertThat(k.get("dij").asInt()).isEqualTo(400);
		assertThat(k.get("sulyHatar").asInt()).isEqualTo(500);
		// 2500 is past the last band, so the answer keeps the earlier weight and fee and only sets
		// hiba.
		call("kuldemeny/suly", objectMapper.createObjectNode().put("suly", 2500).set("kuldemeny", k))
				.andExpect(jsonPath("$.kuldemeny.hiba", containsString("maximum: 2")))
				.andExpect(jsonPath("$.kuldemeny.suly").value(300))
				.andExpect(jsonPath("$.kuldemeny.dij").value(400));
	}

	@Test
	void szolgaltatasAddDeleteAndClearall() throws Exception {
		// Trace: 400 at 300 grams, plus 500 for K_AJN and 200 for K_PRI, gives 1100. Removing
		// K_AJN leaves 600, and clearall returns to 400.
		JsonNode k = step("szolgaltatas/add", step("suly", create(), "suly", 300), "szolgId", "K_AJN");
		k = step("szolgaltatas/add", k, "szolgId", "K_PRI");
		assertThat(k.get("dij").asInt()).isEqualTo(400 + 500 + 200);
		k = step("szolgaltatas/delete", k, "szolgId", "K_AJN");
		assertThat(k.get("dij").asInt()).isEqualTo(400 + 200);
		k = step("szolgaltatas/clearall", k, "szolgId", null);
		assertThat(k.get("dij").asInt()).isEqualTo(400);
		assertThat(k.get("szolgaltatasok")).isEmpty();
		// K_UVT is not selectable for the default letter type.
		call("kuldemeny/szolgaltatas/add", objectMapper.createObjectNode().put("szolgId", "K_UVT").set("kuldemeny", k))
				.andExpect(jsonPath("$.kuldemeny.hiba", containsString("nem választható")));
	}

	@Test
	void erteknyilvanitasUtanvetAndTvMod() throws Exception {
		// The type is switched to A_177_MPC first, and that type accepts K_ENY and K_UVT.
		JsonNode k = step("szolgaltatas/add", step("tipus", create(), "tipusId", "A_177_MPC"), "szolgId", "K_ENY");
		k = step("szolgaltatas/add", k, "szolgId", "K_UVT");
		k = step("erteknyilvanitas", k, "ertek", 60000);
		k = step("utanvet", k, "utanvet", 30000);
		// After the declared value 60000 and utanvet 30000 are set, the fee is 1500 + 1500 + 600 =
		// 3600.
		assertThat(k.get("dij").asInt()).isEqualTo(1500 + 1500 + 600);
		k = step("tvMod", k, "tvMod", 3);
		assertThat(k.get("tvMod").asInt()).isEqualTo(3);
		call("kuldemeny/tvMod", objectMapper.createObjectNode().put("tvMod", 9).set("kuldemeny", k))
				.andExpect(jsonPath("$.kuldemeny.hiba", containsString("1-6")));
	}

	@Test
	void tipusHelyAndOrszag() throws Exception {
		// hely EU gives fee 1200. Choosing US then moves the place to E_KULF with fee 1500, and
		// switching to A_121_CSG moves it to K_CS_ZONE1.
		JsonNode k = step("hely", create(), "helyId", "EU");
		assertThat(k.get("dij").asInt()).isEqualTo(1200);
		k = step("orszag", k, "orszagIsoKod", "US");
		assertThat(k.get("hely").asText()).isEqualTo("E_KULF");
		assertThat(k.get("dij").asInt()).isEqualTo(1500);
		k = step("tipus", k, "tipusId", "A_121_CSG");
		assertThat(k.get("hely").asText()).isEqualTo("K_CS_ZONE1");
		// BELF is not selectable for the parcel type, and an unknown type id is reported as not
		// found.
		call("kuldemeny/hely", objectMapper.createObjectNode().put("helyId", "BELF").set("kuldemeny", k))
				.andExpect(jsonPath("$.kuldemeny.hiba", containsString("nem választható")));
		call("kuldemeny/tipus", objectMapper.createObjectNode().put("tipusId", "A_999").set("kuldemeny", k))
				.andExpect(jsonPath("$.kuldemeny.hiba", containsString("A típus nem található")));
	}

	@Test
	@Transactional
	void tomegesDijazasRepricesTheListsLettersByTheirSummedCount() throws Exception {
		// The list is in portfolio 6 and holds two letters of 20 and 40 grams, each with darabszam
		// 60 and the same starting prices.
		Integer lista = jdbc.queryForObject("INSERT INTO feladojegyzekek (jegyzek_nev, posta_nev, id_portfolio, dead)"
				+ " VALUES ('Tömeges', 'Budapest 62', 6, 'F') RETURNING id", Integer.class);
		for (int suly : new int[] { 20, 40 }) {
			jdbc.update("INSERT INTO franking (id_feladojegyzek, id_portfolio, s_tipus, s_hely, s_szolg, suly, sulyhatar, sulydij,"
					+ " senttote, calcedtote, darabszam, frankingdate, dead) VALUES (?, 6, 'A_111_LEV', 'BELF', '', ?, 50, 200, 200, 12000, 60, now(), 'F')",
					lista, suly);
		}
		// The summed count, 60 + 60 = 120, drives the repricing: changedCount is 120 and the
		// message names 120 pieces.
		call("tomegesDijazas", objectMapper.createObjectNode().put("idFeladojegyzek", lista))
				.andExpect(jsonPath("$.changedCount").value(120))
				.andExpect(jsonPath("$.resultMessages", containsString("POSTA, 120 db")));
		// Each row gets 170 for both senttote and sulydij, calcedtote 170 × 60 = 10200 for its own
		// 60 pieces, and tomeges_darab 120.
		assertThat(jdbc.queryForList("SELECT senttote, sulydij, calcedtote, tomeges_darab FROM franking WHERE id_feladojegyzek = ?", lista))
				.allSatisfy(row -> assertThat(row).containsEntry("senttote", 170).containsEntry("sulydij", 170)
						.containsEntry("calcedtote", 170 * 60).containsEntry("tomeges_darab", 120));
		// A list id that does not exist gives ERROR.
		call("tomegesDijazas", objectMapper.createObjectNode().put("idFeladojegyzek", -1))
				.andExpect(jsonPath("$.status").value("ERROR"));
		// The legacy mode reads the book's agreement from the licence, which does not ship.
		Integer konyv = jdbc.queryForObject("INSERT INTO book (name1, xml_megallapodasszam, id_megallapodas) VALUES ('K', '1', '1') RETURNING id", Integer.class);
		ObjectNode legacy = objectMapper.createObjectNode().put("idPortfolio", 6)
				.put("periodStart", "2025-01-01T00:00:00").put("periodEnd", "2025-12-31T23:59:59");
		legacy.putArray("bookIdList").add(konyv);
		call("tomegesDijazas", objectMapper.createObjectNode().set("legacy", legacy))
				.andExpect(jsonPath("$.status").value("ERROR"));
	}
}
