/*
 * Covers dao-mode login and what follows from it: JWT issue, renew, create and logout, and a token
 * read from a header or a parameter. It also covers verification of a mailed MFA code, user
 * administration, role checks, password encoding, ACL privileges and object groups. A GreenMail
 * SMTP server started before the context receives the MFA mail through app.mail.smtp.port, and
 * app.mfa.type=CODE selects mailed codes. Before each test t_admin and t_user are recreated with
 * passwords pw-<name>, and t_kiss and t_nagy are removed, so no test depends on another's
 * leftovers. Requests go through the login, token and call helpers of AuthTestSupport.
 */
package hu.briletix.winpa.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.jayway.jsonpath.JsonPath;

import hu.briletix.winpa.security.acl.privilege.Privilege;
import hu.briletix.winpa.security.acl.privilege.PrivilegesService;
import hu.briletix.winpa.security.auth.Role;
import hu.briletix.winpa.security.auth.multifactor.MFAManager;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Login with a user of the users table (app.auth.mode=dao), the JWT, users, roles, ACL and object
 * groups.
 */
@SpringBootTest(properties = "app.mfa.type=CODE")
@AutoConfigureMockMvc
@ActiveProfiles("test")
class AuthDaoTest extends AuthTestSupport {

	/**
	 * dynamicPort takes a free port, and the static field lets smtpPort start the server before
	 * the Spring context reads the port.
	 */
	static final GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());

	@DynamicPropertySource
	static void smtpPort(DynamicPropertyRegistry registry) {
		smtp.start();
		registry.add("app.mail.smtp.port", () -> smtp.getSmtp().getPort());
	}

	@AfterAll
	static void stopSmtp() {
		smtp.stop();
	}

	@Autowired
	JwtTokenService jwtTokenService;

	@Autowired
	MFAManager mfaManager;

	@Autowired
	PrivilegesService privilegesService;

	@Autowired
	JdbcTemplate jdbc;

	/**
	 * Id of t_user, which is new in each test, used in expected values and request bodies.
	 */
	Integer userId;

	@BeforeEach
	void users() throws Exception {
		removeUsers("t_kiss", "t_nagy");
		createUser("t_admin", Role.ROLE_ADMIN);
		userId = createUser("t_user", Role.ROLE_USER);
	}

	@Test
	void loginAnswersTheTokenAndTheUserAndRefusesAWrongPassword() throws Exception {
		// verificationRequired is false here because mfaRequired is true only inside the MFA test.
		// The answer holds the user without its password, and the token's authorities are exactly
		// ROLE_USER.
		String token = JsonPath.read(login("t_user", "pw-t_user")
				.andExpect(jsonPath("$.status").value("OK"))
				.andExpect(jsonPath("$.verificationRequired").value(false))
				.andExpect(jsonPath("$.object.id").value(userId))
				.andExpect(jsonPath("$.object.roles", contains("ROLE_USER")))
				.andExpect(jsonPath("$.object.password").doesNotExist())
				.andReturn().getResponse().getContentAsString(), "$.authToken");
		assertThat(jwtTokenService.getAuthorities(token)).containsExactly(Role.ROLE_USER);

		// A wrong password answers ERROR with an empty token and the login error message.
		login("t_user", "wrong").andExpect(jsonPath("$.status").value("ERROR"))
				.andExpect(jsonPath("$.authToken").isEmpty())
				.andExpect(jsonPath("$.errors").value(hasItem("Hibás felhasználónév vagy jelszó!")));
	}

	@Test
	void renewCreateAndLogoutKeepOnlyLiveTokens() throws Exception {
		String token = token("t_user", "pw-t_user");
		// JWT times are counted in whole seconds, so waiting over a second makes the renewed
		// token's issue time, and with it the token string, differ from the original.
		Thread.sleep(1100);
		String renewed = JsonPath.read(call("/api/public/auth/renewToken", token, null)
				.andExpect(jsonPath("$.object.username").value("t_user"))
				.andReturn().getResponse().getContentAsString(), "$.authToken");
		String created = JsonPath.read(call("/api/public/auth/createToken", renewed, null)
				.andExpect(jsonPath("$.status").value("OK"))
				.andReturn().getResponse().getContentAsString(), "$.authToken");

		// After the renew the original token is refused, while the renewed and the created tokens
		// both work. After logout the renewed token is refused too.
		call("/api/private/system/user", token, null).andExpect(jsonPath("$.status").value("ERROR"));
		call("/api/private/system/user", renewed, null).andExpect(jsonPath("$.username").value("t_user"));
		call("/api/private/system/user", created, null).andExpect(jsonPath("$.username").value("t_user"));

		call("/api/public/auth/logout", renewed, null).andExpect(jsonPath("$.status").value("OK"));
		call("/api/private/system/user", renewed, null)
				.andExpect(jsonPath("$.errors[0]").value(containsString("Belépés sikertelen")));
	}

	@Test
	void getRequestsTakeTheTokenFromTheHeaderOrTheParameter() throws Exception {
		String token = token("t_user", "pw-t_user");
		// A GET takes the token from the Authorization header or from the authToken parameter.
		// Without either, it answers a JSON error instead of the HTML page.
		mvc.perform(get("/api/public/reports/mvc/home").header("Authorization", "Bearer " + token))
				.andExpect(content().contentTypeCompatibleWith(MediaType.TEXT_HTML));
		mvc.perform(get("/api/public/reports/mvc/home").param("authToken", token))
				.andExpect(content().contentTypeCompatibleWith(MediaType.TEXT_HTML));
		mvc.perform(get("/api/public/reports/mvc/home")).andExpect(jsonPath("$.status").value("ERROR"));
	}

	@Test
	void jwtFilterRefusesExpiredAndUnregisteredTokens() throws Exception {
		// Per the test name, tokens made straight by JwtTokenService are unregistered and refused.
		// A lifetime of -10 makes the token expired, an extra character breaks the token, and a
		// request with no token is refused as well.
		String unregistered = jwtTokenService.createToken(userId, "t_user", List.of(Role.ROLE_USER), null);
		String expired = jwtTokenService.createToken(userId, "t_user", List.of(Role.ROLE_USER), null, -10);
		for (String token : List.of(unregistered, expired, unregistered + "x")) {
			call("/api/private/system/user", token, null).andExpect(jsonPath("$.status").value("ERROR"));
		}
		call("/api/private/system/user", null, null).andExpect(jsonPath("$.status").value("ERROR"));
	}

	@Test
	void mfaCodeIsMailedAndVerifyAnswersTheToken() throws Exception {
		// Turns MFA on through reflection. The finally block turns it off again because the
		// context, and this bean, is shared with the other tests.
		ReflectionTestUtils.setField(mfaManager, "mfaRequired", true);
		try {
			// With MFA on, login answers a pending token and no user, and private endpoints refuse
			// that pending token.
			String pending = JsonPath.read(login("t_admin", "pw-t_admin")
					.andExpect(jsonPath("$.verificationRequired").value(true))
					.andExpect(jsonPath("$.verificationType").value("CODE"))
					.andExpect(jsonPath("$.object").isEmpty())
					.andReturn().getResponse().getContentAsString(), "$.authToken");
			call("/api/private/system/user", pending, null).andExpect(jsonPath("$.status").value("ERROR"));

			// Waits up to 5 s for the mail and takes the last one received. The code is read from
			// its first <strong> element.
			assertThat(smtp.waitForIncomingEmail(5000, 1)).isTrue();
			var mail = smtp.getReceivedMessages()[smtp.getReceivedMessages().length - 1];
			assertThat(mail.getAllRecipients()[0].toString()).isEqualTo("t_admin@mailroom.local");
			Matcher code = Pattern.compile("<strong>(\\w+)</strong>").matcher(GreenMailUtil.getBody(mail));
			assertThat(code.find()).isTrue();

			String verify = "{\"verificationCode\":\"%s\"}";
			// A wrong code is refused. The mailed code trades the pending token for a full one,
			// which the private endpoint then accepts.
			call("/api/public/auth/verify", pending, verify.formatted("wrong"))
					.andExpect(jsonPath("$.errors").value(hasItem("Hibás azonosító kód.")));
			String token = JsonPath.read(call("/api/public/auth/verify", pending, verify.formatted(code.group(1)))
					.andExpect(jsonPath("$.object.username").value("t_admin"))
					.andReturn().getResponse().getContentAsString(), "$.authToken");
			call("/api/private/system/user", token, null).andExpect(jsonPath("$.username").value("t_admin"));
		} finally {
			ReflectionTestUtils.setField(mfaManager, "mfaRequired", false);
		}
	}

	@Test
	void adminManagesUsers() throws Exception {
		String admin = token("t_admin", "pw-t_admin");
		// The loop inserts t_kiss first through the dao path, which answers OK, and then through
		// the security path, which answers ERROR. t_nagy goes in through the security path alone,
		// and its id is read from $.id.
		for (String path : List.of("/api/private/dao/user", "/api/public/security/user")) {
			call(path + "/insert", admin, """
					{"model":{"username":"t_kiss","password":"pw1","name1":"Kiss","roles":["ROLE_USER","ROLE_IKTATO"]}}""")
					.andExpect(jsonPath("$.status").value(path.contains("dao") ? "OK" : "ERROR"));
		}
		Integer nagy = JsonPath.read(call("/api/public/security/user/insert", admin, """
				{"model":{"username":"t_nagy","password":"pw2","name1":"Nagy"}}""")
				.andReturn().getResponse().getContentAsString(), "$.id");
		Integer kiss = daoUserService.findByName("t_kiss").getId();

		// One page of up to 100 users ordered by username. t_kiss shows both roles from its
		// insert, and the list must not hold tua-1.
		call("/api/private/dao/user/search", admin, "{\"params\":{\"page\":0,\"maxPerPage\":100,\"orderBy\":\"username\"}}")
				.andExpect(jsonPath("$.objectList[*].username", hasItem("t_nagy")))
				.andExpect(jsonPath("$.objectList[?(@.username=='t_kiss')].roles[*]", containsInAnyOrder("ROLE_USER", "ROLE_IKTATO")))
				.andExpect(jsonPath("$.objectList[*].username", not(hasItem("tua-1"))));

		// The update replaces the roles with ROLE_LIMITED_USER alone. It sends no password, yet
		// t_kiss still logs in with pw1 afterwards.
		call("/api/private/dao/user/update", admin, """
				{"model":{"id":%d,"username":"t_kiss","name1":"Kiss Péter","roles":["ROLE_LIMITED_USER"]}}""".formatted(kiss))
				.andExpect(jsonPath("$.object.name1").value("Kiss Péter"));
		assertThat(daoUserService.findById(kiss).getRoles()).containsExactly(Role.ROLE_LIMITED_USER);
		token("t_kiss", "pw1");

		// After the delete, t_nagy is gone. The roles endpoint answers a map from role name to its
		// display label.
		call("/api/private/dao/user/delete", admin, "{\"id\":%d}".formatted(nagy)).andExpect(jsonPath("$.status").value("OK"));
		assertThat(daoUserService.findByName("t_nagy")).isNull();
		call("/api/private/dao/user/roles", admin, null).andExpect(jsonPath("$.object.ROLE_PRIVATE_IKTATO").value("Privát iktató"));
	}

	@Test
	void userRulesAndRoleChecks() throws Exception {
		String admin = token("t_admin", "pw-t_admin");
		// A 41-character password is one over the 40 limit, and the admin may not delete itself.
		call("/api/private/dao/user/update", admin, """
				{"model":{"id":%d,"username":"t_user","password":"%s"}}""".formatted(userId, "p".repeat(41)))
				.andExpect(jsonPath("$.errors").value(hasItem("A jelszó hossza maximum 40 karakter lehet.")));
		Integer adminId = daoUserService.findByName("t_admin").getId();
		call("/api/private/dao/user/delete", admin, "{\"id\":%d}".formatted(adminId))
				.andExpect(jsonPath("$.errors").value(hasItem("Felhasználó önmaga által nem törölhető.")));

		String user = token("t_user", "pw-t_user");
		// Each of these paths answers ERROR to an ordinary user. The body carries the fields of
		// all four endpoints, so a refusal is not caused by a missing field, and t_kiss is never
		// created.
		for (String path : List.of("/api/private/dao/user/insert", "/api/private/dao/user/roles",
				"/api/public/security/acl/get", "/api/public/security/object_group/delete")) {
			call(path, user, "{\"model\":{\"username\":\"t_kiss\"},\"idUser\":1,\"name\":\"x\"}")
					.andExpect(jsonPath("$.status").value("ERROR"));
		}
		assertThat(daoUserService.findByName("t_kiss")).isNull();
	}

	@Test
	void systemUserRolesAndEncode() throws Exception {
		String user = token("t_user", "pw-t_user");
		call("/api/private/system/user", user, null).andExpect(jsonPath("$.id").value(userId))
				.andExpect(jsonPath("$.email").value("t_user@mailroom.local"));
		call("/api/private/system/roles", user, null).andExpect(jsonPath("$[*].name", hasItem("ROLE_ADMIN")));

		// The encode endpoint takes plain text and answers a string other than the input.
		// securityService decrypts that string back to the input.
		String encoded = mvc.perform(org.springframework.test.web.servlet.request.MockMvcRequestBuilders
				.post("/api/public/system/encode").contentType("text/plain").content("titok"))
				.andExpect(content().string(not("titok"))).andReturn().getResponse().getContentAsString();
		assertThat(securityService.decryptPassword(encoded)).isEqualTo("titok");
	}

	@Test
	void aclPrivilegesOfAUserAndTheDepartsTheyReach() throws Exception {
		String admin = token("t_admin", "pw-t_admin");
		// RETURNING id gives the new keys. The two departs share one division, and t_divizio holds
		// the division while t_osztaly holds only depart2.
		Integer division = jdbc.queryForObject("INSERT INTO division (kod, nev) VALUES ('T1', 'Teszt') RETURNING id", Integer.class);
		String depart = "INSERT INTO depart (kod, nev, division) VALUES ('T', 'Teszt', ?) RETURNING id";
		Integer depart1 = jdbc.queryForObject(depart, Integer.class, division);
		Integer depart2 = jdbc.queryForObject(depart, Integer.class, division);
		call("/api/public/security/object_group/set", admin, """
				{"name":"t_divizio","objectGroup":{"objects":[{"tableName":"division","idRecord":%d}]}}""".formatted(division));
		call("/api/public/security/object_group/set", admin, """
				{"name":"t_osztaly","objectGroup":{"objects":[{"tableName":"depart","idRecord":%d}]}}""".formatted(depart2));

		// set gives READ and WRITE on t_divizio and READ on t_osztaly. Then DELETE is added to
		// t_osztaly and WRITE is removed from t_divizio.
		call("/api/public/security/acl/set", admin, """
				{"userAclPrivilegesDto":{"idUser":%d,"privileges":{"t_divizio":["READ","WRITE"],"t_osztaly":["READ"]}}}""".formatted(userId))
				.andExpect(jsonPath("$.status").value("OK"));
		call("/api/public/security/acl/addPrivilege", admin, """
				{"idUser":%d,"groupName":"t_osztaly","privilege":"DELETE"}""".formatted(userId));
		call("/api/public/security/acl/removePrivilege", admin, """
				{"idUser":%d,"groupName":"t_divizio","privilege":"WRITE"}""".formatted(userId));
		call("/api/public/security/acl/get", admin, "{\"idUser\":%d}".formatted(userId))
				.andExpect(jsonPath("$.object.privileges.t_divizio", contains("READ")))
				.andExpect(jsonPath("$.object.privileges.t_osztaly", containsInAnyOrder("READ", "DELETE")));

		// Groups resolve to departs. depart1, reached only through the division, gets READ.
		// depart2, reached through both groups, gets the union READ plus DELETE.
		assertThat(privilegesService.loadAclPrivileges(daoUserService.findById(userId))).isEqualTo(Map.of(
				depart1, Set.of(Privilege.READ), depart2, Set.of(Privilege.READ, Privilege.DELETE)));
		// The backslash escapes the LIKE wildcard _, so only group names starting with t_ are
		// removed. The departs go before their division.
		jdbc.update("DELETE FROM object_group WHERE name LIKE 't\\_%'");
		jdbc.update("DELETE FROM depart WHERE division = ?", division);
		jdbc.update("DELETE FROM division WHERE id = ?", division);
	}

	@Test
	void objectGroupsAreListedChangedRenamedAndDeleted() throws Exception {
		String admin = token("t_admin", "pw-t_admin");
		// Clears leftover test groups first so the list and get answers hold only what this test
		// sets.
		jdbc.update("DELETE FROM object_group WHERE name LIKE 't\\_%'");
		call("/api/public/security/object_group/set", admin, """
				{"objectGroup":{"name":"t_csoport","objects":[{"tableName":"depart","idRecord":1},{"tableName":"division","idRecord":2}]}}""")
				.andExpect(jsonPath("$.status").value("OK"));
		// A name is needed either at the top level or inside objectGroup; the earlier calls use
		// one place each. When both are given they must match.
		call("/api/public/security/object_group/set", admin, "{\"objectGroup\":{\"objects\":[]}}")
				.andExpect(jsonPath("$.errors").value(hasItem("Hiányzó csoport név (null)")));
		call("/api/public/security/object_group/set", admin, "{\"name\":\"t_csoport\",\"objectGroup\":{\"name\":\"t_masik\",\"objects\":[]}}")
				.andExpect(jsonPath("$.errors").value(hasItem("A csoport név (t_csoport) nem egyezik (t_masik).")));
		call("/api/public/security/acl/addPrivilege", admin, """
				{"idUser":%d,"groupName":"t_csoport","privilege":"READ"}""".formatted(userId));

		call("/api/public/security/object_group/list", admin, null).andExpect(jsonPath("$.object", hasItem("t_csoport")));
		// Objects come back in the order they were sent, so index 1 is the division.
		call("/api/public/security/object_group/get", admin, "{\"name\":\"t_csoport\"}")
				.andExpect(jsonPath("$.object.objects[1].tableName").value("division"))
				.andExpect(jsonPath("$.object.objects[1].idRecord").value(2));

		// Renaming carries the user's privileges over to the new name. Renaming the old name a
		// second time fails because it no longer exists.
		call("/api/public/security/object_group/rename", admin, "{\"name\":\"t_csoport\",\"objectGroup\":{\"name\":\"t_uj\"}}")
				.andExpect(jsonPath("$.status").value("OK"));
		call("/api/public/security/acl/get", admin, "{\"idUser\":%d}".formatted(userId))
				.andExpect(jsonPath("$.object.privileges.t_uj", contains("READ")));
		call("/api/public/security/object_group/rename", admin, "{\"name\":\"t_csoport\",\"objectGroup\":{\"name\":\"t_x\"}}")
				.andExpect(jsonPath("$.errors").value(hasItem(containsString("nem létezik"))));

		// Deleting the group also removes the privileges that pointed at it, so the user's
		// privilege map is empty.
		call("/api/public/security/object_group/delete", admin, "{\"name\":\"t_uj\"}").andExpect(jsonPath("$.status").value("OK"));
		call("/api/public/security/object_group/get", admin, "{\"name\":\"t_uj\"}").andExpect(jsonPath("$.object").isEmpty());
		call("/api/public/security/acl/get", admin, "{\"idUser\":%d}".formatted(userId))
				.andExpect(jsonPath("$.object.privileges").isEmpty());
	}
}
