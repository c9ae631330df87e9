/*
 * Drives the franking and eki DAO endpoints end to end through MockMvc as different users,
 * building the division, department, partner and list rows each test needs through the same
 * endpoints. The first two tests draw an eight-character tag from a random UUID and put it into
 * names and filter fields, so a search matches only the rows of that run even when earlier runs
 * left rows behind. Administrator calls use the inherited call(path, body), and limited-user calls
 * pass a token from user(...) with per-department privileges. The errors field of the JSON answer
 * holds the refusal messages the tests check.
 */
package hu.briletix.winpa.dao;

import static org.assertj.core.api.Assertions.assertThat;

import hu.briletix.winpa.security.acl.privilege.Privilege;
import hu.briletix.winpa.service.businesslogic.ragszam.GetRagszamReq;
import hu.briletix.winpa.service.businesslogic.ragszam.RagszamService;
import hu.briletix.winpa.security.auth.Role;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class DaoFrankingTest extends DaoTestSupport {

	@Autowired
	RagszamService ragszamService;

	@Autowired
	JdbcTemplate jdbc;

	/**
	 * Posts the wrapped model to the insert path as administrator and fails the test, printing the
	 * whole answer, unless status is OK. The returned id is what later rows refer to; for example,
	 * the division id goes into the department's division field.
	 */
	int insert(String path, Map<String, Object> model) throws Exception {
		JsonNode response = call(path + "/insert", model(model));
		assertThat(response.get("status").asText()).as(response.toString()).isEqualTo("OK");
		return response.get("id").asInt();
	}

	@Test
	void frankingInsertSearchUpdateDeleteDeleteAllAndBulkUpdate() throws Exception {
		String tag = UUID.randomUUID().toString().substring(0, 8);
		int division = insert("division", Map.of("nev", "Osztály " + tag));
		int depart = insert("depart", Map.of("nev", "KH " + tag, "division", division));
		int partner = insert("partner", Map.of("nev", "Címzett " + tag, "telepules", "Eger"));
		int list = insert("feladojegyzekek", Map.ofEntries(Map.entry("jegyzekNev", "J " + tag), Map.entry("feladoNev", "F"),
			Map.entry("feladoTelepules", "T"), Map.entry("feladoCim", "C"), Map.entry("feladoIrsz", "1111"), Map.entry("ugyfelazonosito", "U"),
			Map.entry("megallapodasszam", "M"), Map.entry("postaNev", "P"), Map.entry("postaIrsz", "1000"), Map.entry("idPortfolio", 1)));

		// A real users row is written here because the search below expects its username in
		// userName$ for the item this user inserts.
		int idUser = jdbc.queryForObject("INSERT INTO users (username) VALUES (?) RETURNING id", Integer.class, "u-" + tag);
		// The insert runs as that stored user with ROLE_USER and an empty privilege map, and it
		// must still succeed.
		JsonNode inserted = call(user(idUser, Role.ROLE_USER, Map.of()), "franking/insert", model(Map.of("department", depart, "partner", partner, "idFeladojegyzek", list,
			"darabszam", 1, "tipus", "A_112_LEV", "hely", "BELF", "szolg", "", "suly", 20, "idegenAzonosito", tag)));
		assertThat(inserted.get("status").asText()).as(inserted.toString()).isEqualTo("OK");
		int id = inserted.get("id").asInt();

		// A search by the tag must find exactly this item, with the partner, department, division,
		// list and user names joined in. orszagKod comes back as HU although no country was sent.
		JsonNode found = call("franking/search", page(0, 10, Map.of("idegenAzonosito", tag)));
		assertThat(found.get("count").asInt()).isEqualTo(1);
		JsonNode item = found.at("/objectList/0");
		assertThat(item.at("/partnerModel/nev").asText()).isEqualTo("Címzett " + tag);
		assertThat(item.at("/departModel/nev").asText()).isEqualTo("KH " + tag);
		assertThat(item.get("divisionName$").asText()).isEqualTo("Osztály " + tag);
		assertThat(item.get("feladojegyzekNev$").asText()).isEqualTo("J " + tag);
		assertThat(item.get("userName$").asText()).isEqualTo("u-" + tag);
		assertThat(item.get("orszagKod").asText()).isEqualTo("HU");

		// Reading darabszam back through search shows that the value 3 was stored, not only echoed
		// in the update answer.
		JsonNode updated = call("franking/update", model(Map.of("id", id, "department", depart, "partner", partner,
			"darabszam", 3, "tipus", "A_112_LEV", "hely", "BELF", "szolg", "", "suly", 20, "idegenAzonosito", tag)));
		assertThat(updated.get("status").asText()).as(updated.toString()).isEqualTo("OK");
		assertThat(call("franking/search", page(0, 10, Map.of("idegenAzonosito", tag))).at("/objectList/0/darabszam").asInt()).isEqualTo(3);

		// a user without the DELETE privilege on the department is refused
		JsonNode refused = call(user(Role.ROLE_LIMITED_USER, Map.of(depart, new HashSet<>(Set.of(Privilege.READ)))), "franking/delete", Map.of("id", id));
		assertThat(refused.get("errors").toString()).contains("Nincs törlési jogosultság a költséghelyhez.");
		// As administrator the same delete succeeds, and a later search by the tag finds nothing.
		assertThat(call("franking/delete", Map.of("id", id)).get("status").asText()).isEqualTo("OK");
		assertThat(call("franking/search", page(0, 10, Map.of("idegenAzonosito", tag))).get("count").asInt()).isEqualTo(0);

		// A second item without partner or list is used for deleteAll. A READ-only user gets a
		// different refusal message here than for the single delete.
		int other = call("franking/insert", model(Map.of("department", depart, "darabszam", 1, "tipus", "A_112_LEV", "hely", "BELF",
			"szolg", "", "suly", 20, "idegenAzonosito", tag))).get("id").asInt();
		assertThat(call(user(Role.ROLE_LIMITED_USER, Map.of(depart, new HashSet<>(Set.of(Privilege.READ)))), "franking/deleteAll",
			Map.of("idList", List.of(other))).get("errors").toString()).contains("Nincs írási jogosultság egy vagy több költséghelyhez.");
		// The object of a deleteAll answer is the number of items removed: 1 for the one id sent.
		assertThat(call("franking/deleteAll", Map.of("idList", List.of(other))).get("object").asInt()).isEqualTo(1);
		assertThat(call("franking/search", page(0, 10, Map.of("idegenAzonosito", tag))).get("count").asInt()).isEqualTo(0);

		assertThat(call("franking/bulkUpdate", Map.of("ids", List.of(id))).get("errors").toString()).contains("Use kuldemeny.bulkUpdate.");
	}

	@Test
	void ekiSearchShowsOnlyTheItemsOfReadableDepartments() throws Exception {
		String tag = UUID.randomUUID().toString().substring(0, 8);
		int division = insert("division", Map.of("nev", "Osztály " + tag));
		int readable = insert("depart", Map.of("nev", "A " + tag, "division", division));
		int other = insert("depart", Map.of("nev", "B " + tag, "division", division));
		// Each department gets one franking item and one eki row, and both eki rows have the tag
		// as feladoNev, so a search by feladoNev can see exactly these two rows.
		for (int depart : new int[] { readable, other }) {
			int franking = call("franking/insert", model(Map.of("department", depart, "darabszam", 1, "tipus", "A_112_LEV",
				"hely", "BELF", "szolg", "", "suly", 20))).get("id").asInt();
			insert("eki", Map.of("idFranking", franking, "feladoNev", tag));
		}

		// READ on only the first department narrows the result to its row, with the department and
		// division names filled in.
		JsonNode limited = call(user(Role.ROLE_LIMITED_USER, Map.of(readable, new HashSet<>(Set.of(Privilege.READ)))),
			"eki/search", page(0, 10, Map.of("feladoNev", tag)));
		assertThat(limited.get("count").asInt()).isEqualTo(1);
		assertThat(limited.at("/objectList/0/departmentName$").asText()).isEqualTo("A " + tag);
		assertThat(limited.at("/objectList/0/divisionName$").asText()).isEqualTo("Osztály " + tag);

		// without any READ privilege nothing is shown; an administrator sees both
		JsonNode none = call(user(Role.ROLE_LIMITED_USER, Map.of()), "eki/search", page(0, 10, Map.of("feladoNev", tag)));
		assertThat(none.get("count").asInt()).isEqualTo(0);
		assertThat(call("eki/search", page(0, 10, Map.of("feladoNev", tag))).get("count").asInt()).isEqualTo(2);
	}

	@Test
	void aTrackingNumberUsedTodayIsRefusedButTheItemItselfMayKeepIt() throws Exception {
		// ragszamService is called directly, outside MockMvc, so the administrator token goes into
		// this thread's security context for the call. It is cleared right after so it does not
		// carry into later requests or tests.
		SecurityContextHolder.getContext().setAuthentication(admin());
		// A random sorszam from 1 to 999999998 makes it unlikely that an earlier run today already
		// used the same ragszam, which would make the first insert fail.
		String ragszam = ragszamService.getRagszamFromSorszam(GetRagszamReq.builder().typeCode("RL")
			.sorszam(ThreadLocalRandom.current().nextInt(1, 999999999)).postaIrsz("1112").build()).getAsString();
		SecurityContextHolder.clearContext();
		// The item is kept in a HashMap so the id can be added before the update. Department 1 has
		// to exist in the test database.
		Map<String, Object> item = new HashMap<>(Map.of("department", 1, "darabszam", 1, "tipus", "A_112_LEV", "hely", "BELF",
			"szolg", "K_AJN", "suly", 20, "ragszam", ragszam, "frankingdate", new Date()));
		int id = insert("franking", item);

		assertThat(call("franking/insert", model(item)).get("errors").toString())
			.contains("A(z) " + ragszam + " ragszám a mai napon már felhasználásra került.");
		// With its own id, the item can be saved again with the ragszam it already holds.
		item.put("id", id);
		assertThat(call("franking/update", model(item)).get("status").asText()).isEqualTo("OK");
	}
}
