/*
 * Exercises the four form endpoints that answer a Base64 PDF, and the update and read endpoints
 * for vamaruNyilatkozat and nemzetkoziCsomag data, on shipments seeded before each test. seed()
 * writes rows straight into the tables through the inherited insert, which records each row for
 * deletion after the test. Two A_122_ECS items go to a partner in AT with fresh s10() numbers, and
 * two A_177_MPC items go to a partner in HU with fixed numbers. All four share one department,
 * list and portfolio. The tests update data, read it back, print PDFs and check page count and
 * text, and check the refusal messages.
 */
package hu.briletix.winpa.forms;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The four PDF forms and the CN23 / international parcel data screens, on two
 * international and two domestic parcels written into the test database.
 */
class FormsTest extends FormsTestSupport {

	/**
	 * This value is written as id_portfolio into the seeded list and into every item.
	 */
	static final int PORTFOLIO = 6;

	int depart;
	int intl1;
	int intl2;
	int belf1;
	int belf2;
	/**
	 * Field initialisers run once per test instance, and JUnit creates an instance for each test
	 * method by default, so every test gets new numbers.
	 */
	String cc1 = s10();
	String cc2 = s10();

	@BeforeEach
	void seed() {
		// Rows are written with table column names, not the JSON field names of the DAO endpoints.
		int division = insert("division", Map.of("kod", "D1", "nev", "Igazgatóság", "dead", "F"));
		int book = insert("book", Map.of("name1", "Főkönyv", "xml_megallapodasszam", "12345678", "dead", "F"));
		depart = insert("depart", Map.of("kod", "K01", "nev", "Pénzügyi osztály", "division", division, "book", book, "dead", "F"));
		int jegyzek = insert("feladojegyzekek", Map.of("jegyzek_nev", "J1", "felado_nev", "Minta Hivatal Zrt.", "felado_cim", "Fő utca 1.",
				"felado_irsz", "1011", "felado_telepules", "Budapest", "ugyfelazonosito", "87654321", "id_portfolio", PORTFOLIO, "dead", "F"));
		int wien = insert("partner", Map.of("nev", "Johann Strauß", "irsz", "1010", "telepules", "Wien",
				"kozelebbi_cim", "Graben 12", "orszag_iso_kod", "AT", "dead", "F"));
		int pest = insert("partner", Map.of("nev", "Őrsi Ödön", "irsz", "1051", "telepules", "Budapest",
				"kozelebbi_cim", "Nádor utca 5.", "orszag_iso_kod", "HU", "dead", "F"));
		intl1 = franking("A_122_ECS", cc1, wien, jegyzek);
		intl2 = franking("A_122_ECS", cc2, wien, jegyzek);
		belf1 = franking("A_177_MPC", "PC000000106780015400055000", pest, jegyzek);
		belf2 = franking("A_177_MPC", "PC000000106780015400055001", pest, jegyzek);
	}

	/**
	 * Writes one franking row with fixed weight, price and services. s_hely is BELF for A_177_MPC
	 * and K_CS_ZONE1 for any other type.
	 */
	int franking(String tipus, String ragszam, int partner, int jegyzek) {
		Map<String, Object> row = new HashMap<>();
		row.put("s_tipus", tipus);
		row.put("s_hely", tipus.equals("A_177_MPC") ? "BELF" : "K_CS_ZONE1");
		row.put("s_szolg", "K_AJN,K_TEV");
		row.put("s_ragszam", ragszam);
		row.put("suly", 1500);
		row.put("calcedtote", 8000);
		row.put("id_portfolio", PORTFOLIO);
		row.put("partner", partner);
		row.put("department", depart);
		row.put("id_feladojegyzek", jegyzek);
		row.put("ikt_direction", 2);
		row.put("frankingdate", new Timestamp(System.currentTimeMillis()));
		row.put("darabszam", 1);
		row.put("dead", "F");
		return insert("franking", row);
	}

	/**
	 * The update body has exactly one category flag set, kuldFEladottAru, plus one customs line
	 * and one document. The flags map stays a mutable HashMap inside the immutable outer map, so
	 * tests can cast it and change flags.
	 */
	Map<String, Object> cn23(String aru) {
		Map<String, Object> cn23 = new HashMap<>();
		for (String flag : List.of("kuldFAjandek", "kuldFDokumentum", "kuldFAruminta", "kuldFVisszakuldottAru", "kuldFEgyeb")) {
			cn23.put(flag, false);
		}
		cn23.put("kuldFEladottAru", true);
		cn23.put("teljesBruttoSuly", "1.5");
		cn23.put("osszertek", "120");
		cn23.put("megjegyzesek", "Törékeny");
		return Map.of("cn23Adatok", cn23,
				"vamAdatok", List.of(Map.of("aruDb", "2", "aruNev", aru, "aruErtek", "60", "valutanem", "EUR", "vamTarifakod", "820540", "aruOrszag", "HU", "aruSuly", "700")),
				"dokumentumok", List.of(Map.of("dokNev", "Számla", "engedelySzama", "SZ-1")));
	}

	@Test
	void cn23UpdateIsReadBackAndPrintedOnePagePerShipment() throws Exception {
		// One call writes the same data to both items. succeeded lists each item that took it.
		JsonNode updated = call("/api/private/vamaruNyilatkozat/update",
				Map.of("dto", cn23("Csavarhúzó"), "idFrankingList", List.of(intl1, intl2), "legacyRequest", false));
		assertThat(updated.get("succeeded")).hasSize(2);

		// Reading intl2 back returns the stored customs line together with the partner and the
		// list's sender filled in.
		JsonNode dto = call("/api/private/vamaruNyilatkozat/get", Map.of("idFranking", intl2, "legacyRequest", false)).get("object");
		assertThat(dto.at("/vamAdatok/0/aruNev").asText()).isEqualTo("Csavarhúzó");
		assertThat(dto.at("/cn23Adatok/aruTartalom").asText()).isEqualTo("11");
		assertThat(dto.at("/cn23Adatok/cimzettNev").asText()).isEqualTo("Johann Strauß");
		assertThat(dto.at("/cn23Adatok/feladoNev").asText()).isEqualTo("Minta Hivatal Zrt.");

		// The PDF has one page per shipment and carries cc1 and cc2 unspaced, with the country
		// written as Austria.
		PdfText pdf = pdf(call("/api/private/forms/vamaruNyilatkozat", Map.of("idList", List.of(intl1, intl2), "legacyRequest", false)));
		assertThat(pdf.pages()).isEqualTo(2);
		assertThat(pdf.text()).contains(cc1, cc2, "Csavarhúzó", "Johann Strauß", "Wien", "Austria", "Minta Hivatal Zrt.", "Törékeny");

		// the row id read back above does not send both shipments' data to that one row
		Map<String, Object> again = cn23("Csavarhúzó");
		@SuppressWarnings("unchecked")
		Map<String, Object> cn23Adatok = (Map<String, Object>) again.get("cn23Adatok");
		// The id read back for intl2 is sent in an update that covers both items.
		cn23Adatok.put("id", dto.at("/cn23Adatok/id").asInt());
		cn23Adatok.put("megjegyzesek", "Álló");
		call("/api/private/vamaruNyilatkozat/update", Map.of("dto", again, "idFrankingList", List.of(intl1, intl2), "legacyRequest", false));
		for (int idFranking : List.of(intl1, intl2)) {
			assertThat(call("/api/private/vamaruNyilatkozat/get", Map.of("idFranking", idFranking, "legacyRequest", false))
					.at("/object/cn23Adatok/megjegyzesek").asText()).isEqualTo("Álló");
		}
	}

	@Test
	void internationalParcelDataIsUpdatedThroughAStoredListAndLabelled() throws Exception {
		// The id list is first stored as strings, and the update then refers to it by its uuid
		// instead of by idFrankingList.
		String uuid = call("/api/private/list/addList", Map.of("list", List.of(String.valueOf(intl1), String.valueOf(intl2)))).get("uuid").asText();
		// The body is copied into a HashMap so phone and e-mail fields can sit next to the three
		// nested parts.
		Map<String, Object> dto = new HashMap<>(cn23("Fűrész"));
		dto.put("cimzettTelefon", "+43 1 234 56");
		dto.put("feladoEmail", "posta@minta.hu");
		JsonNode updated = call("/api/private/nemzetkoziCsomag/update", Map.of("dto", dto, "uuidList", uuid, "legacyRequest", false));
		assertThat(updated.get("succeeded")).hasSize(2);

		JsonNode read = call("/api/private/nemzetkoziCsomag/get", Map.of("idFranking", intl1, "legacyRequest", false)).get("object");
		assertThat(read.get("cimzettTelefon").asText()).isEqualTo("+43 1 234 56");
		assertThat(read.at("/vamAdatok/0/aruNev").asText()).isEqualTo("Fűrész");
		// elsobbsegi is not sent in the update, but it reads back as true.
		assertThat(read.get("elsobbsegi").asBoolean()).isTrue();

		PdfText pdf = pdf(call("/api/private/forms/nemzetkoziCsomag", Map.of("idList", List.of(intl1, intl2), "legacyRequest", false)));
		assertThat(pdf.pages()).isEqualTo(2);
		// This label prints the numbers in spaced groups, so the text is matched against
		// formatted(...) rather than the raw numbers.
		assertThat(pdf.text()).contains(formatted(cc1), formatted(cc2), "Johann Strauß", "+43 1 234 56", "posta@minta.hu", "Fűrész");
	}

	@Test
	void returnReceiptAndDomesticLabelPrintOnePagePerShipment() throws Exception {
		PdfText terti = pdf(call("/api/private/forms/nemzetkoziTertiveveny", Map.of("idList", List.of(intl1, intl2))));
		assertThat(terti.pages()).isEqualTo(2);
		assertThat(terti.text()).contains(formatted(cc1), formatted(cc2), "Johann Strauß", "Minta Hivatal Zrt.");
		// Clearing the list reference must not stop the return receipt: the same two pages still
		// print.
		jdbc.update("UPDATE franking SET id_feladojegyzek = NULL WHERE id IN (?, ?)", intl1, intl2);
		assertThat(pdf(call("/api/private/forms/nemzetkoziTertiveveny", Map.of("idList", List.of(intl1, intl2)))).pages()).isEqualTo(2);

		PdfText belf = pdf(call("/api/private/forms/belfoldiCsomagCimirat", Map.of("idList", List.of(belf1, belf2))));
		assertThat(belf.pages()).isEqualTo(2);
		assertThat(belf.text()).contains("PC000000106780015400055000", "PC000000106780015400055001", "Őrsi Ödön", "Nádor utca 5.", "Minta Hivatal Zrt.");
	}

	@Test
	void formsRefuseAnEmptyListAndMixedOrWrongShipments() throws Exception {
		// Each of the four forms refuses an empty idList with ERROR and the same message.
		for (String form : List.of("vamaruNyilatkozat", "nemzetkoziCsomag", "nemzetkoziTertiveveny", "belfoldiCsomagCimirat")) {
			JsonNode answer = call("/api/private/forms/" + form, Map.of("idList", List.of(), "legacyRequest", false));
			assertThat(answer.get("status").asText()).isEqualTo("ERROR");
			assertThat(answer.get("errors").toString()).contains("A küldemény lista üres");
		}
		// Changing intl2's type makes the pair mixed, and the nemzetkoziCsomag form refuses mixed
		// types.
		jdbc.update("UPDATE franking SET s_tipus = 'A_123_EUP' WHERE id = ?", intl2);
		JsonNode mixed = call("/api/private/forms/nemzetkoziCsomag", Map.of("idList", List.of(intl1, intl2), "legacyRequest", false));
		assertThat(mixed.get("errors").toString()).contains("A küldemények típusa nem azonos!");

		// A domestic item cannot print as CN23, and it cannot receive nemzetkoziCsomag data.
		JsonNode noCn23 = call("/api/private/forms/vamaruNyilatkozat", Map.of("idList", List.of(belf1), "legacyRequest", false));
		assertThat(noCn23.get("errors").toString()).contains("nem nyomtatható CN23");

		JsonNode domestic = call("/api/private/nemzetkoziCsomag/update", Map.of("dto", cn23("X"), "idFrankingList", List.of(belf1), "legacyRequest", false));
		assertThat(domestic.get("errors").toString()).contains("csak nemzetközi csomagok");
	}

	@Test
	void cn23RulesRefuseTwoCategoriesAndOtherWithoutExplanation() throws Exception {
		Map<String, Object> dto = cn23("Csavar");
		@SuppressWarnings("unchecked")
		Map<String, Object> flags = (Map<String, Object>) dto.get("cn23Adatok");
		flags.put("kuldFAjandek", true);
		// With two category flags set, the single item fails with the message that only one kind
		// is allowed.
		JsonNode two = call("/api/private/vamaruNyilatkozat/update", Map.of("dto", dto, "idFrankingList", List.of(intl1), "legacyRequest", false));
		assertThat(two.get("failed")).hasSize(1);
		assertThat(two.get("errors").toString()).contains("csak 1 féle lehet");

		flags.put("kuldFAjandek", false);
		flags.put("kuldFEladottAru", false);
		// kuldFEgyeb alone requires an explanation field, which cn23(...) leaves empty.
		flags.put("kuldFEgyeb", true);
		JsonNode other = call("/api/private/vamaruNyilatkozat/update", Map.of("dto", dto, "idFrankingList", List.of(intl1), "legacyRequest", false));
		assertThat(other.get("errors").toString()).contains("magyarázat mezőt is ki kell tölteni");
		// A refused update leaves no vam_adat row for the item.
		assertThat(jdbc.queryForObject("SELECT count(*) FROM vam_adat WHERE id_franking = ?", Integer.class, intl1)).isZero();
	}
}
