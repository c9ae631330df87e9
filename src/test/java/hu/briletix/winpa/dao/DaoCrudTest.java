/*
 * Exercises the generic DAO endpoints (insert, search, update, delete, deleteAll, check, incInt
 * and deleteByKey) through the call, model, page and user helpers inherited from DaoTestSupport.
 * jdbc sets up rows directly and checks columns the endpoints do not return. Names and keys carry
 * a random suffix from unique(), so runs on the same database do not see each other's rows.
 * Assertions cover paging order, soft deletion, the versioned partner update, the settings counter
 * and ACL filtering for a limited user.
 */
package hu.briletix.winpa.dao;

import static org.assertj.core.api.Assertions.assertThat;

import hu.briletix.winpa.security.auth.Role;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class DaoCrudTest extends DaoTestSupport {

	@Autowired
	JdbcTemplate jdbc;

	/**
	 * Takes the first eight characters of a random UUID string, which are hexadecimal digits, for
	 * example "3f2a9c1e".
	 */
	static String unique() {
		return UUID.randomUUID().toString().substring(0, 8);
	}

	@Test
	void departInsertSearchPagesUpdateDeleteAndDeleteAll() throws Exception {
		String nev = "KH-" + unique();
		// Both names start with the same prefix, so a search on that prefix is expected to match
		// both rows.
		JsonNode first = call("depart/insert", model(Map.of("nev", nev + "-a", "kod", unique(), "division", 1)));
		JsonNode second = call("depart/insert", model(Map.of("nev", nev + "-b", "kod", unique(), "division", 1)));
		assertThat(first.get("status").asText()).isEqualTo("OK");
		int id1 = first.get("id").asInt();
		int id2 = second.get("id").asInt();

		// With one row per page, page 0 holds the first insert and page 1 the second, so results
		// come back in insert order.
		JsonNode page0 = call("depart/search", page(0, 1, Map.of("nev", nev)));
		assertThat(page0.get("count").asInt()).isEqualTo(2);
		assertThat(page0.at("/objectList/0/id").asInt()).isEqualTo(id1);
		JsonNode page1 = call("depart/search", page(1, 1, Map.of("nev", nev)));
		assertThat(page1.at("/objectList/0/id").asInt()).isEqualTo(id2);

		// Update returns the stored object with the new division, and the renamed row is then
		// found on its own under the new name.
		JsonNode updated = call("depart/update", model(Map.of("id", id1, "nev", nev + "-c", "division", 2)));
		assertThat(updated.at("/object/division").asInt()).isEqualTo(2);
		assertThat(call("depart/search", page(0, 10, Map.of("nev", nev + "-c"))).get("count").asInt()).isEqualTo(1);

		// After id1 is deleted, only the second row is left under the prefix.
		assertThat(call("depart/delete", Map.of("id", id1)).get("status").asText()).isEqualTo("OK");
		assertThat(call("depart/search", page(0, 10, Map.of("nev", nev))).get("count").asInt()).isEqualTo(1);
		// a second delete finds no live row
		assertThat(call("depart/delete", Map.of("id", id1)).get("status").asText()).isEqualTo("ERROR");

		// deleteAll answers the number of rows it removed in object, here 1 for the single id.
		assertThat(call("depart/deleteAll", Map.of("idList", List.of(id2))).get("object").asInt()).isEqualTo(1);
		assertThat(call("depart/search", page(0, 10, Map.of("nev", nev))).get("count").asInt()).isEqualTo(0);
	}

	@Test
	void insertWithIdAndUpdateOfMissingRowAnswerTheErrors() throws Exception {
		// Insert refuses a preset primary key, and updating id -1 reports that no OrszagokModel
		// record has that id.
		JsonNode withId = call("types/insert", model(Map.of("id", 5, "name", "x")));
		assertThat(withId.get("status").asText()).isEqualTo("ERROR");
		assertThat(withId.get("errors").toString()).contains("Primary key (id) must be null.");

		JsonNode missing = call("orszagok/update", model(Map.of("id", -1, "code", "HUN")));
		assertThat(missing.get("errors").toString()).contains("No record (OrszagokModel) with id: -1");
	}

	@Test
	void partnerUpdateKeepsTheOldRowAsModifiedAndCheckFindsTheStoredOne() throws Exception {
		String nev = "Partner " + unique();
		int id = call("partner/insert", model(Map.of("nev", nev, "telepules", "Pécs", "irsz", "7621"))).get("id").asInt();

		// check finds the stored partner by name, settlement and postcode, and returns country
		// code HU even though none was given at insert.
		JsonNode found = call("partner/check", Map.of("nev", nev, "telepules", "Pécs", "irsz", "7621"));
		assertThat(found.at("/objectList/0/id").asInt()).isEqualTo(id);
		assertThat(found.at("/objectList/0/orszagIsoKod").asText()).isEqualTo("HU");
		// The same name with another settlement gives an empty list.
		assertThat(call("partner/check", Map.of("nev", nev, "telepules", "Győr")).get("objectList")).isEmpty();

		// The update stores a new row under a new id and marks the old row's dead column "M". A
		// search on the name still finds a single row, the one with the new settlement.
		JsonNode updated = call("partner/update", model(Map.of("id", id, "nev", nev, "telepules", "Szeged", "irsz", "6720")));
		int newId = updated.at("/object/id").asInt();
		assertThat(newId).isNotEqualTo(id);
		assertThat(jdbc.queryForObject("SELECT dead FROM partner WHERE id = ?", String.class, id)).isEqualTo("M");
		JsonNode live = call("partner/search", page(0, 10, Map.of("nev", nev)));
		assertThat(live.get("count").asInt()).isEqualTo(1);
		assertThat(live.at("/objectList/0/telepules").asText()).isEqualTo("Szeged");

		// the old version can no longer be updated
		JsonNode again = call("partner/update", model(Map.of("id", id, "nev", nev)));
		// The error for the replaced version is expected to mention the dead = 'M' condition.
		assertThat(again.get("errors").toString()).contains("dead = 'M'");
	}

	@Test
	void settingsIncIntCountsUpAndDeleteOrDeleteByKeyRemovesTheKey() throws Exception {
		String key = "test.counter." + unique();
		// incInt creates a missing key with value 1 and adds 1 on each later call, answering the
		// stored value as text: "1", then "2".
		assertThat(call("settings/incInt", Map.of("text", key)).at("/object/keyValue").asText()).isEqualTo("1");
		assertThat(call("settings/incInt", Map.of("text", key)).at("/object/keyValue").asText()).isEqualTo("2");
		// The row id is needed for the id-based delete below.
		int id = call("settings/search", page(0, 10, Map.of("keyName", key))).at("/objectList/0/id").asInt();

		// a deleted setting is gone: the key counts from 1 again
		assertThat(call("settings/delete", Map.of("id", id)).get("status").asText()).isEqualTo("OK");
		// Because the delete removed the row, the next incInt starts the key over at 1.
		assertThat(call("settings/incInt", Map.of("text", key)).at("/object/keyValue").asText()).isEqualTo("1");

		// deleteByKey removes the setting by its key name; the count of 0 below confirms no row is
		// left.
		call("settings/deleteByKey", Map.of("key", key));
		assertThat(call("settings/search", page(0, 10, Map.of("keyName", key))).get("count").asInt()).isEqualTo(0);
	}

	@Test
	void departAndDivisionSearchesAskingForAPrivilegeKeepToTheAclOfTheUser() throws Exception {
		String tag = unique();
		int divisionA = call("division/insert", model(Map.of("nev", "A" + tag))).get("id").asInt();
		int divisionB = call("division/insert", model(Map.of("nev", "B" + tag))).get("id").asInt();
		int departA = call("depart/insert", model(Map.of("nev", tag + "-a", "division", divisionA))).get("id").asInt();
		call("depart/insert", model(Map.of("nev", tag + "-b1", "division", divisionB)));
		call("depart/insert", model(Map.of("nev", tag + "-b2", "division", divisionB)));
		// The user is inserted directly, and RETURNING gives back its new id.
		int idUser = jdbc.queryForObject("INSERT INTO users (username) VALUES (?) RETURNING id", Integer.class, "acl-" + tag);
		// group a holds one depart, group b a whole division
		jdbc.update("INSERT INTO object_group (name, table_name, id_record) VALUES (?, 'depart', ?), (?, 'division', ?)",
			"a" + tag, departA, "b" + tag, divisionB);
		jdbc.update("INSERT INTO acl (id_user, group_name, privilege) VALUES (?, ?, 'READ'), (?, ?, 'WRITE')",
			idUser, "a" + tag, idUser, "b" + tag);
		// The limited user is built with an empty map, so the acl rows set up above are what the
		// searches are expected to follow.
		var limited = user(idUser, Role.ROLE_LIMITED_USER, Map.of());

		// WRITE comes through group b, which holds all of division B. Both departs of division B
		// are therefore returned, and the depart in division A is not.
		assertThat(call(limited, "depart/search", page(0, 10, Map.of("nev", tag, "aclFilter", Map.of("forPrivilege", "WRITE"))))
			.get("objectList").findValuesAsText("nev")).containsExactly(tag + "-b1", tag + "-b2");
		// READ comes only through group a, which names the single depart A. The WRITE grant on
		// division B does not make its departs show here.
		assertThat(call(limited, "depart/search", page(0, 10, Map.of("nev", tag, "aclFilter", Map.of("forPrivilege", "READ"))))
			.get("objectList").findValuesAsText("nev")).containsExactly(tag + "-a");
		// A division search for WRITE returns only division B.
		assertThat(call(limited, "division/search", page(0, 1000, Map.of("aclFilter", Map.of("forPrivilege", "WRITE"))))
			.get("objectList").findValuesAsText("nev")).containsExactly("B" + tag);
		// an administrator is not filtered
		assertThat(call("depart/search", page(0, 10, Map.of("nev", tag, "aclFilter", Map.of("forPrivilege", "READ")))).get("count").asInt())
			.isEqualTo(3);
	}
}
