/*
 * Checks the report endpoints under /api/public/reports, called as admin, against shipments seeded
 * on 2001-03-05. Before each test, seed inserts two divisions, two departments, a partner, a
 * feladojegyzek, outgoing, incoming and internal franking rows, and two return receipt rows. Every
 * insert is pushed onto a stack, and removeRows deletes those rows after each test. Answers are
 * checked as CSV decoded from windows-1250, as CSV carried Base64 in JSON and decoded from
 * ISO-8859-2, as HTML pages flattened to text by page, or as JSON. The expected figures are sums
 * of the seeded rows: K-01 has 3 ordinary letters for 600, 1 registered for 700 and 1 with return
 * receipt for 1000, which is 5 for 2300. K-02 has 2 for 1200 and 1 for 1500, which is 3 for 2700.
 */
package hu.briletix.winpa.report;

import static hu.briletix.winpa.AdminUser.admin;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Reports over shipments of two cost centres in two divisions on 2001-03-05 (a day no
 * other test writes): outgoing at 10:00, incoming and internal at 09:00.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class ReportsTest {

	/**
	 * The three period strings use the formats the different endpoint families are called with
	 * here: whole days, minutes, and seconds.
	 */
	static final String DAYS = "startDate=2001-03-04&endDate=2001-03-05";
	static final String MINUTES = "startDate=2001-03-05T00:00&endDate=2001-03-05T23:59";
	static final String PERIOD = "startDate=2001-03-01T00:00:00&endDate=2001-03-31T23:59:59";
	static final Charset CP1250 = Charset.forName("windows-1250");

	@Autowired
	MockMvc mvc;

	@Autowired
	ObjectMapper objectMapper;

	@Autowired
	JdbcTemplate jdbc;

	/**
	 * Each entry is {table, id}, pushed so that the newest insert is at the head.
	 */
	final Deque<Object[]> rows = new ArrayDeque<>();
	int v1, v2, d1, d2, partner, jegyzek;

	@BeforeEach
	void seed() {
		v1 = insert("division", Map.of("kod", "KO1", "nev", "Igazgatóság", "dead", "F"));
		v2 = insert("division", Map.of("kod", "KO2", "nev", "Gazdasági osztály", "dead", "F"));
		d1 = insert("depart", Map.of("kod", "K-01", "nev", "Pénzügy", "division", v1, "dead", "F"));
		d2 = insert("depart", Map.of("kod", "K-02", "nev", "Jogi iroda", "division", v2, "dead", "F"));
		partner = insert("partner", Map.of("nev", "Őrsi Ödön", "irsz", "1051", "telepules", "Budapest", "kozelebbi_cim", "Fő utca 1.", "dead", "F"));
		jegyzek = insert("feladojegyzekek", Map.of("jegyzek_nev", "Jegyzék 1", "id_portfolio", 6, "dead", "F"));
		// Outgoing rows of K-01 at 10:00: REP/1 with no service gives 3 pieces for 600. REP/2,
		// registered with a ragszám, gives 1 for 700. REP/3, registered with return receipt, gives
		// 1 for 1000.
		kimeno(d1, "REP/1", "A_111_LEV", "BELF", "", 3, 600);
		franking(d1, 2, 10, "iktato", "REP/2", "s_tipus", "A_111_LEV", "s_hely", "BELF", "s_szolg", "K_AJN", "darabszam", 1, "calcedtote", 700,
			"s_ragszam", "RL11120000010274", "partner", partner, "id_feladojegyzek", jegyzek);
		int tv1 = kimeno(d1, "REP/3", "A_111_LEV", "BELF", "K_AJN,K_TEV", 1, 1000);
		// Outgoing rows of K-02, both EU: REP/4 gives 2 for 1200, and REP/5, a parcel with return
		// receipt, gives 1 for 1500.
		kimeno(d2, "REP/4", "A_111_LEV", "EU", "", 2, 1200);
		int tv2 = kimeno(d2, "REP/5", "A_121_CSG", "EU", "K_AJN,K_TEV", 1, 1500);
		// The receipt of REP/3 has a handover date and an addressee, and came back on 03-08. The
		// receipt of REP/5 has a return reason and came back on 03-12.
		insert("tertik", Map.of("id_franking", tv1, "kezbesitve", 0, "atvevo_nev", "Őrsi Ödön", "dead", "F",
			"datum_vissza", Timestamp.valueOf("2001-03-08 00:00:00"), "datum_atvet", Timestamp.valueOf("2001-03-06 00:00:00")));
		insert("tertik", Map.of("id_franking", tv2, "visszakuldes_oka", 2, "datum_vissza", Timestamp.valueOf("2001-03-12 00:00:00"), "dead", "F"));
		// Incoming rows of K-01 at 09:00, expected to count as K-01 "1;0;1;0;0;2;1": one plain,
		// one registered, the ikt_darab 2 row as 2 without type, and the row with a return reason
		// as 1 returned.
		franking(d1, 1, 9, "s_tipus", "A_111_LEV", "s_szolg", "");
		franking(d1, 1, 9, "s_tipus", "A_111_LEV", "s_szolg", "K_AJN");
		franking(d1, 1, 9, "ikt_darab", 2);
		franking(d1, 1, 9, "s_tipus", "A_111_LEV", "ikt_visszakuldes_oka", 1);
		// One direction 0 row in K-02 gives the single internal letter of that department.
		franking(d2, 0, 9);
	}

	/**
	 * Outgoing helper that links the partner and the feladojegyzek. tv_hiv_irat_fajta is set only
	 * for A_111_LEV with a "_TEV" service, so REP/3 gets "Végzés" and REP/5, a parcel, gets null.
	 */
	int kimeno(int depart, String iktato, String tipus, String hely, String szolg, int darab, int dij) {
		return franking(depart, 2, 10, "iktato", iktato, "s_tipus", tipus, "s_hely", hely, "s_szolg", szolg, "darabszam", darab, "calcedtote", dij,
			"partner", partner, "id_feladojegyzek", jegyzek, "tv_hiv_irat_fajta", tipus.equals("A_111_LEV") && szolg.contains("_TEV") ? "Végzés" : null);
	}

	/**
	 * Extra values come as alternating column name and value, and an odd count runs past the
	 * array. They are put after the defaults, so they can override them.
	 */
	int franking(int depart, int direction, int hour, Object... values) {
		Map<String, Object> row = new HashMap<>();
		row.put("department", depart);
		row.put("ikt_direction", direction);
		row.put("frankingdate", Timestamp.valueOf(LocalDateTime.of(2001, 3, 5, hour, 0)));
		// Only the time of day of frankingtime carries meaning here; its date part is fixed at
		// 1899-12-30.
		row.put("frankingtime", Timestamp.valueOf(LocalDateTime.of(1899, 12, 30, hour, 0)));
		row.put("dead", "F");
		for (int i = 0; i < values.length; i += 2) {
			row.put((String) values[i], values[i + 1]);
		}
		return insert("franking", row);
	}

	int insert(String table, Map<String, Object> values) {
		// SimpleJdbcInsert writes the map's columns and returns the generated id column.
		int id = new SimpleJdbcInsert(jdbc).withTableName(table).usingGeneratedKeyColumns("id").executeAndReturnKey(values).intValue();
		rows.push(new Object[] { table, id });
		return id;
	}

	@AfterEach
	void removeRows() {
		// ArrayDeque.forEach walks from head to tail, so rows are deleted newest first. Tertik and
		// franking rows therefore go before the departments, divisions and partner they point to.
		rows.forEach(row -> jdbc.update("DELETE FROM " + row[0] + " WHERE id = ?", row[1]));
	}

	MockHttpServletResponse call(String url) throws Exception {
		// Any status other than 200 fails the test here, including for answers that carry errors.
		return mvc.perform(get("/api/public/reports/" + url).with(admin())).andExpect(status().isOk()).andReturn().getResponse();
	}

	/** The page's text: tags dropped, white space collapsed. */
	String page(String url) throws Exception {
		return call(url).getContentAsString(StandardCharsets.UTF_8).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
	}

	String csv(String url) throws Exception {
		// These report files are decoded as windows-1250, so accented characters only match when
		// decoded with that charset.
		return new String(call(url).getContentAsByteArray(), CP1250);
	}

	JsonNode postJson(String url, String body) throws Exception {
		return objectMapper.readTree(mvc.perform(post("/api/public/reports/" + url).with(admin()).contentType(MediaType.APPLICATION_JSON).content(body))
			.andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
	}

	/**
	 * The header row is followed by one row per department with sums by kind. For example, K-01
	 * reads 3;600 ordinary, 1;700 registered and 1;1000 with receipt. The second request names
	 * both department codes but division v2, so only the K-02 row remains after the header.
	 */
	@Test
	void kimenoCsv() throws Exception {
		MockHttpServletResponse response = call("csv/kimeno/osszesito?" + DAYS);
		assertThat(response.getContentType()).isEqualTo("text/plain;charset=windows-1250");
		assertThat(response.getHeader("Content-disposition")).isEqualTo("attachment; filename=kimenoOsszesito2001-03-04-2001-03-05.csv");
		assertThat(new String(response.getContentAsByteArray(), CP1250)).isEqualTo(
			"koltsegosztaly;koltseghely;koltseghelykod;kimenoSimaLevelekDb;kimenoSimaLevelekFt;kimenoAjanlottLevelekDb;kimenoAjanlottLevelekFt;kimenoTertisLevelekDb;kimenoTertisLevelekFt\n"
				+ "Gazdasági osztály;Jogi iroda;K-02;2;1200;0;0;1;1500\nIgazgatóság;Pénzügy;K-01;3;600;1;700;1;1000\n");
		assertThat(csv("csv/kimeno/koltseghely?" + DAYS + "&koltseghely=K-01,K-02&koltsegosztaly=" + v2).split("\n"))
			.containsExactly(csv("csv/kimeno/osszesito?" + DAYS).split("\n")[0], "Gazdasági osztály;Jogi iroda;K-02;2;1200;0;0;1;1500");
	}

	@Test
	void bejovoBelsoCsv() throws Exception {
		// The MINUTES window covers the whole day, so all incoming and internal rows are counted.
		// Division 0 together with K-01 does not narrow beyond that department, leaving the header
		// and one row.
		assertThat(csv("csv/bejovo/belso?" + MINUTES).split("\n")).containsExactly(
			"koltsegosztaly;koltseghely;koltseghelykod;beerkezoSimaLevelekDb;beerkezoTertivevenyesLevelekDb;beerkezoAjanlottLevelekDb;belsoLevelekDb;olkVisszaerkezoLevelekDb;beerkezoTipusNelkulLevelekDb;visszaerkezettLevelekDb",
			"Gazdasági osztály;Jogi iroda;K-02;0;0;0;1;0;0;0", "Igazgatóság;Pénzügy;K-01;1;0;1;0;0;2;1");
		assertThat(csv("csv/bejovo/belso/koltseghely?" + MINUTES + "&koltseghely=K-01&koltsegosztaly=0").split("\n"))
			.endsWith("Igazgatóság;Pénzügy;K-01;1;0;1;0;0;2;1").hasSize(2);
	}

	@Test
	void departs() throws Exception {
		// The body is the bare division id. v2 gives exactly its one department, while 0 lists
		// departments of both divisions.
		assertThat(postJson("departs", String.valueOf(v2)).toString()).isEqualTo("[{\"id\":" + d2 + ",\"kod\":\"K-02\",\"nev\":\"Jogi iroda\",\"division\":" + v2 + "}]");
		assertThat(postJson("departs", "0").findValuesAsText("nev")).contains("Pénzügy", "Jogi iroda");
	}

	@Test
	void kulfoldBelfold() throws Exception {
		String req = "{\"legacyMode\":false,\"startDate\":\"2001-03-05T00:00:00\",\"endDate\":\"2001-03-05T23:59:59\"}";
		// Item 1 is KO2: 2 foreign ordinary pieces for 1200 plus 1 foreign piece with receipt for
		// 1500, giving totItems 3 and totValue 2700.
		JsonNode items = postJson("kimeno/kulfold/belfold", req).get("items");
		assertThat(items).hasSize(2);
		assertThat(items.get(1).toString()).isEqualTo("{\"divCode\":\"KO2\",\"depCode\":\"K-02\",\"depName\":\"Jogi iroda\",\"totBelfNormalItems\":0,\"totKulfNormalItems\":2,"
			+ "\"totBelfNormalValue\":0,\"totKulfNormalValue\":1200,\"totBelfAjanlottItems\":0,\"totKulfAjanlottItems\":0,\"totBelfAjanlottValue\":0,\"totKulfAjanlottValue\":0,"
			+ "\"totBelfTertisItems\":0,\"totKulfTertisItems\":1,\"totBelfTertisValue\":0,\"totKulfTertisValue\":1500,\"totKazItems\":0,\"totKazValue\":0,"
			+ "\"totItems\":3,\"totValue\":2700,\"bookName\":\"Jegyzék 1\"}");
		// The CSV comes Base64-encoded inside JSON and is decoded as ISO-8859-2. Its three lines
		// are a header and the two departments.
		byte[] file = Base64.getDecoder().decode(postJson("csv/kimeno/kulfold/belfold", req).get("csvFileBase64Format").asText());
		assertThat(new String(file, "ISO-8859-2").split("\n")).hasSize(3)
			.contains("KO1;K-01;Pénzügy;3;0;600;0;1;0;700;0;1;0;1000;0;0;0;5;2300;Jegyzék 1");
	}

	@Test
	void kimenoOsszesitoPage() throws Exception {
		// The totals row adds both departments: ordinary 3+2 = 5 pieces for 600+1200 = 1800, and
		// with receipt 1+1 = 2 for 1000+1500 = 2500.
		assertThat(page("mvc/kimeno/osszesito?" + DAYS)).contains("Időszak: 2001.03.04. - 2001.03.05.",
			"Igazgatóság Pénzügy K-01 3 600 1 700 1 1000", "Gazdasági osztály Jogi iroda K-02 2 1200 0 0 1 1500", "Összesen 5 1800 1 700 2 2500");
	}

	@Test
	void kimenoKoltseghelyPage() throws Exception {
		// Department K-01 in division v1 alone: its row equals the totals row, and the other
		// department does not appear.
		assertThat(page("mvc/kimeno/koltseghely?" + DAYS + "&koltseghely=K-01&koltsegosztaly=" + v1))
			.contains(" Igazgatóság Költséghely", "Pénzügy K-01 3 600 1 700 1 1000 Összesen 3 600 1 700 1 1000").doesNotContain("Jogi iroda");
	}

	@Test
	void bejovoBelsoPage() throws Exception {
		assertThat(page("mvc/bejovo/belso?" + MINUTES)).contains("Igazgatóság Pénzügy K-01 1 0 1 0 0 2 1", "Gazdasági osztály Jogi iroda K-02 0 0 0 1 0 0 0",
			"Összesen 1 0 1 1 0 2 1");
	}

	@Test
	void bejovoBelsoKoltseghelyPage() throws Exception {
		assertThat(page("mvc/bejovo/belso/koltseghely?" + MINUTES + "&koltseghely=K-02&koltsegosztaly=" + v2))
			.contains(" Gazdasági osztály Költséghely", "Jogi iroda K-02 0 0 0 1 0 0 0").doesNotContain("Pénzügy K-01");
	}

	@Test
	void homeAndTestPages() throws Exception {
		// The test page with count=100000 is expected to list the seeded partner with its address.
		assertThat(page("mvc/home")).contains("Pénzügy K-01 " + d1 + " " + v1, "Gazdasági osztály KO2 " + v2, "K-02 Jogi iroda");
		assertThat(page("mvc/test?count=100000")).contains(partner + " Őrsi Ödön 1051 Budapest Fő utca 1.");
	}

	@Test
	void koltsegosztalyok() throws Exception {
		// Only outgoing rows are summed: KO1 has 5 pieces for 2300 and KO2 has 3 for 2700, for a
		// total of 8 for 5000. The CSV export quotes every field and ends lines with CRLF.
		assertThat(page("mvc/koltsegosztalyok?" + PERIOD)).contains("KO1 Igazgatóság 5 2300", "KO2 Gazdasági osztály 3 2700", "Összesen 8 5000");
		assertThat(csv("mvc/koltsegosztalyok?exportFormat=CSV&" + PERIOD)).isEqualTo("\"Kód\";\"Költségosztály név\";\"Darab\";\"Összes díj (Ft)\"\r\n"
			+ "\"KO1\";\"Igazgatóság\";\"5\";\"2300\"\r\n\"KO2\";\"Gazdasági osztály\";\"3\";\"2700\"\r\n");
	}

	@Test
	void egyKoltseghely() throws Exception {
		// The ragszám is shown in groups. Registered letters add up to 700+1000 = 1700, which is 2
		// pieces.
		assertThat(page("mvc/egyKoltseghely?idDepartment=" + d1 + "&" + PERIOD)).contains("Költségosztály: Igazgatóság, költséghely: Pénzügy",
			"REP/2 Őrsi Ödön RL1112 000 001 027 4 A_111_LEV Ajánlott 1 700", "Közönséges levelek 3 600 Nyilvántartott levelek 2 1700",
			"ebből tértivevényes 1 1000", "Összesen 5 2300");
		// Sorted by iktatoszam, the last of the three data lines is REP/3, beginning with its fee
		// and the 2001-03-05 10:00 stamp.
		assertThat(csv("mvc/egyKoltseghely?sortBy=iktatoszam&exportFormat=CSV&idDepartment=" + d1 + "&" + PERIOD).split("\r\n"))
			.hasSize(4).satisfies(lines -> assertThat(lines[3]).startsWith("\"1000\";\"20010305T100000\";\"Ajánlott, Tértivevény\";\"REP/3\";\"Őrsi Ödön\""));
	}

	@Test
	void osszesKoltseghely() throws Exception {
		// Across all departments: 5 ordinary for 1800, 3 registered for 700+1000+1500 = 3200, and
		// 8 for 5000 in all. Filtering by division v1 leaves the header and the K-01 line.
		assertThat(page("mvc/osszesKoltseghely?" + PERIOD)).contains("KO2 K-02 Jogi iroda 2 1200 1 1500 3 2700 Jegyzék 1", "Összesen 5 1800 3 3200 8 5000");
		assertThat(csv("mvc/osszesKoltseghely?exportFormat=CSV&idDivision=" + v1 + "&" + PERIOD).split("\r\n"))
			.hasSize(2).endsWith("\"KO1\";\"K-01\";\"Pénzügy\";\"3\";\"600\";\"2\";\"1700\";\"5\";\"2300\";\"Jegyzék 1\"");
	}

	@Test
	void tipusok() throws Exception {
		// Totals are grouped by destination, type and services; the domestic group sums to 5 for
		// 2300, and the grand total is 8 for 5000.
		assertThat(page("mvc/tipusok?" + PERIOD)).contains("Belföld Típus Szolgáltatások Darab Összes díj (Ft) Levél 3 600 Levél Ajánlott 1 700 "
			+ "Levél Ajánlott, Tértivevény 1 1000 Összesen 5 2300", "Mindösszesen Darab Összes díj (Ft) 8 5000");
		assertThat(csv("mvc/tipusok?exportFormat=CSV&" + PERIOD).split("\r\n"))
			.hasSize(6).contains("\"Európai országok\";\"Ajánlott, Tértivevény\";\"Nemzetközi csomag\";\"1\";\"1500\"");
	}

	@Test
	void tertivevenyek() throws Exception {
		// a receipt with a return reason that has not come back is not counted as not received
		insert("tertik", Map.of("id_franking", kimeno(d2, "REP/6", "A_111_LEV", "BELF", "K_AJN,K_TEV", 1, 1000), "visszakuldes_oka", 3, "dead", "F"));
		// The third receipt has a return reason but no return date. Totals are 3 shipments with
		// receipt, of which 2 came back, 1 handed over and 1 not.
		assertThat(page("mvc/tertivevenyek?" + PERIOD)).contains("Pénzügy Őrsi Ödön, 1051 Budapest, Fő utca 1. 2001.03.05. 2001.03.08. 2001.03.06. Címzett Őrsi Ödön Végzés",
			"Összes tértivevényes küldemény 3 Visszaérkezett tértivevény 2 Átvette 1 Nem vette át 1");
		// by the return date of the receipt: only the second one came back after the 10th
		assertThat(csv("mvc/tertivevenyek?searchByKikuldes=false&exportFormat=CSV&startDate=2001-03-10T00:00:00&endDate=2001-03-20T00:00:00").split("\r\n"))
			.hasSize(2).satisfies(lines -> assertThat(lines[1]).contains("\"Jogi iroda\"", "\"2001.03.12.\"", "\"Nem kereste\""));
	}

	/** Legacy mode compares the day of frankingdate and the time of day of frankingtime, on both paths that have it. */
	@Test
	void legacyPeriod() throws Exception {
		// Moves only the time of day of REP/1 to 20:00, while its frankingdate stays at 10:00.
		jdbc.update("UPDATE franking SET frankingtime = ? WHERE iktato = 'REP/1' AND department = ?", Timestamp.valueOf("1899-12-30 20:00:00"), d1);
		String window = "startDate=2001-03-05T09:30:00&endDate=2001-03-05T10:30:00&exportFormat=CSV";
		// Filtering on frankingdate keeps all of KO1 (5 for 2300). Legacy mode reads 20:00 for
		// REP/1 and drops its 3 pieces and 600, leaving 2 for 1700. The JSON report in legacy mode
		// likewise gives 2 items for its first department.
		assertThat(csv("mvc/koltsegosztalyok?" + window)).contains("\"KO1\";\"Igazgatóság\";\"5\";\"2300\"");
		assertThat(csv("mvc/koltsegosztalyok?legacy=true&" + window)).contains("\"KO1\";\"Igazgatóság\";\"2\";\"1700\"");
		assertThat(postJson("kimeno/kulfold/belfold", "{\"legacyMode\":true,\"startDate\":\"2001-03-05T09:30:00\",\"endDate\":\"2001-03-05T10:30:00\"}")
			.at("/items/0/totItems").asInt()).isEqualTo(2);
	}

	@Test
	void emptyPeriodAndWrongSort() throws Exception {
		// An April period has no rows: the CSV is empty with no header line, the page shows its
		// notice, and the division summary totals 0 0.
		assertThat(csv("csv/kimeno/osszesito?startDate=2001-04-01&endDate=2001-04-02")).isEmpty();
		assertThat(page("mvc/kimeno/osszesito?startDate=2001-04-01&endDate=2001-04-02")).contains("Nincs küldemény a megadott időszakban.");
		assertThat(page("mvc/koltsegosztalyok?startDate=2001-04-01T00:00:00&endDate=2001-04-02T00:00:00")).contains("Összesen 0 0");
		// An unknown sortBy value comes back as an errors field in a 200 response, naming the
		// rejected value.
		assertThat(objectMapper.readTree(call("mvc/egyKoltseghely?sortBy=NEV&idDepartment=" + d1 + "&" + PERIOD).getContentAsString()).get("errors").toString())
			.contains("Hibás rendezési sorrend: NEV");
	}
}
