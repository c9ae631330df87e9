/*
 * Runs login with app.auth.mode=ad against an embedded UnboundID directory that maps a
 * userPrincipalName bind onto the entry's DN, the way AD accepts user@domain binds. The directory
 * is built and started in directory before the Spring context exists. It publishes its random port
 * as app.auth.ldap.url and is shut down after all tests. ADService is a spy whose adAuthType a
 * test may switch by reflection, and adauth puts it back after each test. Users are removed before
 * each test, so each login starts without a database row.
 */
package hu.briletix.winpa.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasItem;
import static org.mockito.Mockito.doReturn;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;

import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.auth.ad.ADService;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.bean.override.mockito.MockitoSpyBean;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Login in app.auth.mode=ad against an in-test directory that, like AD, takes user@domain binds:
 * every app.auth.ad.type but cmd (a Windows command).
 */
@SpringBootTest(properties = "app.auth.mode=ad")
@AutoConfigureMockMvc
@ActiveProfiles("test")
class AdLoginTest extends AuthTestSupport {

	/**
	 * Base DN of the directory, and the suffix of every entry and memberOf value below.
	 */
	static final String BASE = "dc=mailroom,dc=local";
	static InMemoryDirectoryServer ldap;

	/**
	 * Runs before the context starts, so the URL supplier reads a port that is already listening.
	 */
	@DynamicPropertySource
	static void directory(DynamicPropertyRegistry registry) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		// Port 0 lets the listener take a free port, which getListenPort reads back later.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		// A null schema turns off schema checking, so objectClass user and attributes such as
		// memberOf and userPrincipalName need no definitions.
		config.setSchema(null);
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
				SimpleBindRequest bind = request.getRequest();
				SearchResultEntry entry = ldap.searchForEntry(BASE, SearchScope.SUB, Filter.createEqualityFilter("userPrincipalName", bind.getBindDN()));
				if (entry != null) {
					request.setRequest(new SimpleBindRequest(entry.getDN(), bind.getPassword().getValue()));
				}
			}
		});
		ldap = new InMemoryDirectoryServer(config);
		// The root entry must exist before any child entry can be added under it.
		ldap.add("dn: " + BASE, "objectClass: domain", "dc: mailroom");
		// Entry bound by its DN, not by a userPrincipalName, in the test/ldap test.
		ldap.add("dn: cn=admin," + BASE, "objectClass: person", "cn: admin", "sn: admin", "userPassword: secret");
		// Per the tests, t_anna's groups give ROLE_ADMIN and ROLE_USER and t_bela's give ROLE_USER
		// and ROLE_IKTATO. The single group of t_dora is refused at login.
		user("t_anna", "Kovács Anna", "winpa_admin", "winpa_user");
		user("t_bela", "Nagy Béla", "winpa_user", "iktato");
		user("t_dora", "Tóth Dóra", "staff");
		ldap.startListening();
		registry.add("app.auth.ldap.url", () -> "ldap://localhost:" + ldap.getListenPort());
	}

	static void user(String name, String displayName, String... groups) throws Exception {
		List<String> entry = new ArrayList<>(List.of("dn: cn=" + name + "," + BASE, "objectClass: user", "cn: " + name,
				"sAMAccountName: " + name, "userPrincipalName: " + name + "@mailroom.local", "mail: " + name + "@mailroom.local",
				"displayName: " + displayName, "userPassword: secret"));
		for (String group : groups) {
			entry.add("memberOf: CN=" + group + ",OU=groups," + BASE);
		}
		ldap.add(entry.toArray(new String[0]));
	}

	@AfterAll
	static void stopDirectory() {
		// The true argument also closes connections that are still open.
		ldap.shutDown(true);
	}

	/**
	 * A spy keeps the real behaviour while letting tests set its fields and stub
	 * getUserNameWithCmd.
	 */
	@MockitoSpyBean
	ADService adService;

	@Autowired
	JdbcTemplate jdbc;

	@BeforeEach
	void noUsers() {
		// t_teszt is included because the test-type login stores that user.
		removeUsers("t_anna", "t_bela", "t_dora", "t_teszt");
	}

	@AfterEach
	void adauth() {
		// Resets the mode a test may have changed, since the spy is shared by all tests of the
		// context.
		ReflectionTestUtils.setField(adService, "adAuthType", ADService.AD_AUTH_TYPE_ADAUTH);
	}

	@Test
	void adauthBindsAndReadsTheGroupsOfTheUser() throws Exception {
		// Besides the roles, a successful login stores the directory's displayName as name1 and
		// its mail as email.
		login("t_anna", "secret").andExpect(jsonPath("$.status").value("OK"))
				.andExpect(jsonPath("$.object.roles", containsInAnyOrder("ROLE_ADMIN", "ROLE_USER")));
		UserModel user = daoUserService.findByName("t_anna");
		assertThat(user.getName1()).isEqualTo("Kovács Anna");
		assertThat(user.getEmail()).isEqualTo("t_anna@mailroom.local");

		login("t_anna", "wrong").andExpect(jsonPath("$.errors").value(hasItem("Bejelentkezés sikertelen.")));
		// t_dora binds with the right password, but the group check still refuses her.
		login("t_dora", "secret").andExpect(jsonPath("$.errors")
				.value(hasItem("A bejelentkezett felhasználó 't_dora' csoporttagsága nem megfelelő.")));
	}

	@Test
	void aDeadUserOfTheDirectoryIsRevivedAtLogin() throws Exception {
		// The first login creates the row. After it is marked dead with its email cleared, the
		// second login revives it and writes the email again from the directory.
		token("t_anna", "secret");
		jdbc.update("UPDATE users SET dead = 'T', email = NULL WHERE username = 't_anna'");
		token("t_anna", "secret");
		assertThat(daoUserService.findByName("t_anna").getEmail()).isEqualTo("t_anna@mailroom.local");
	}

	@Test
	void ldapTypeSearchesTheUserAsTheTechnicalUser() throws Exception {
		ReflectionTestUtils.setField(adService, "adAuthType", ADService.AD_AUTH_TYPE_LDAP);
		// In ldap mode the empty password still logs in, because the user is looked up rather than
		// bound. The email is read from the entry and t_dora is still refused.
		login("t_bela", "").andExpect(jsonPath("$.object.roles", containsInAnyOrder("ROLE_USER", "ROLE_IKTATO")))
				.andExpect(jsonPath("$.object.email").value("t_bela@mailroom.local"));
		login("t_dora", "").andExpect(jsonPath("$.status").value("ERROR"));
	}

	@Test
	void testTypeTakesTheConfiguredUser() throws Exception {
		// In test mode the name, groups and mail come from these fields: winpa_delete maps to
		// ROLE_IKT_DELETE, and any other name is not found.
		ReflectionTestUtils.setField(adService, "adAuthType", ADService.AD_AUTH_TYPE_TEST);
		ReflectionTestUtils.setField(adService, "testUserName", "t_teszt");
		ReflectionTestUtils.setField(adService, "testGroups", "winpa_user,winpa_delete");
		ReflectionTestUtils.setField(adService, "testUserMail", "teszt@mailroom.local");
		login("t_teszt", "").andExpect(jsonPath("$.object.roles", containsInAnyOrder("ROLE_USER", "ROLE_IKT_DELETE")));
		login("t_anna", "secret").andExpect(jsonPath("$.errors").value(hasItem("A felhasználónév nem található.")));
	}

	@Test
	void winpaGroupsOfTheOperatingSystemUser() throws Exception {
		// The endpoint is refused in adauth mode. In ldap mode, with the operating-system user
		// stubbed to t_anna, it answers her memberships and user model.
		call("/api/public/auth/ad/winpaGroups", null, null)
				.andExpect(jsonPath("$.errors").value(hasItem("Rossz authMode beállítás: adauth")));
		ReflectionTestUtils.setField(adService, "adAuthType", ADService.AD_AUTH_TYPE_LDAP);
		doReturn("t_anna").when(adService).getUserNameWithCmd();
		call("/api/public/auth/ad/winpaGroups", null, null)
				.andExpect(jsonPath("$.groupsMemberships.admin").value(true))
				.andExpect(jsonPath("$.groupsMemberships.iktato").value(false))
				.andExpect(jsonPath("$.groupsMemberships.userModel.username").value("t_anna"));
	}

	@Test
	void testLdapBindsWithTheEncryptedPassword() throws Exception {
		// The body sends the bind DN as object and the password, encrypted by securityService, as
		// text. The right password binds and answers OK, and the wrong one answers ERROR.
		String body = "{\"object\":\"cn=admin," + BASE + "\",\"text\":\"%s\"}";
		call("/api/public/auth/ad/test/ldap", null, body.formatted(securityService.encryptPassword("secret")))
				.andExpect(jsonPath("$.status").value("OK"));
		call("/api/public/auth/ad/test/ldap", null, body.formatted(securityService.encryptPassword("wrong")))
				.andExpect(jsonPath("$.status").value("ERROR"));
	}
}
