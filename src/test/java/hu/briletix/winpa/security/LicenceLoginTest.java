/*
 * Seeds an admin user through the DAO, then posts its user name and password to the public login
 * endpoint as an anonymous caller and checks the JSON answer. The insert runs under the technical
 * user's authentication. The security context is cleared before the request, so the login goes
 * through the same path an unauthenticated client would take. The answer must carry ERROR, an
 * empty token and an error that names licence.dat.
 */
package hu.briletix.winpa.security;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import hu.briletix.winpa.model.UserMapper;
import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.auth.Role;
import hu.briletix.winpa.service.dao.DaoUserService;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Without the customer's licence file a right user name and password still get the licence error.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class LicenceLoginTest {

	@Autowired
	MockMvc mvc;

	@Autowired
	SecurityService securityService;

	@Autowired
	DaoUserService daoUserService;

	@Autowired
	UserMapper userMapper;

	@Test
	void loginWithoutLicenceFileAnswersTheLicenceError() throws Exception {
		UserModel user = new UserModel();
		user.setUsername("t_licence");
		// Only the user name is set at this point, so a row left over from an earlier run is
		// removed before the same user name is inserted again.
		userMapper.deleteTestUser(user);
		user.setPassword("pw");
		user.setRoles(new HashSet<>(List.of(Role.ROLE_ADMIN)));
		// The DAO insert runs under the technical user's authentication.
		securityService.authenticateTechnicalUser();
		daoUserService.insert(user);
		// Clearing the context keeps the technical authentication from leaking into the login
		// request or into later tests on this thread.
		SecurityContextHolder.clearContext();

		mvc.perform(post("/api/public/auth/login").contentType(MediaType.APPLICATION_JSON)
				.content("{\"userName\":\"t_licence\",\"password\":\"pw\"}"))
				.andExpect(jsonPath("$.status").value("ERROR"))
				.andExpect(jsonPath("$.authToken").isEmpty())
				.andExpect(jsonPath("$.errors").value(hasItem(containsString("licence.dat"))));
	}
}
