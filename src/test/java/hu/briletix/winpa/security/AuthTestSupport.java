package hu.briletix.winpa.security;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;

import hu.briletix.winpa.model.UserMapper;
import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.auth.Role;
import hu.briletix.winpa.service.businesslogic.licence.LicenceService;
import hu.briletix.winpa.service.dao.DaoUserService;

import java.util.HashSet;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.bean.override.mockito.MockitoBean;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Login and requests as the client sends them. The licence check is replaced by a mock (no licence
 * file exists), so the tests begin behind it.
 */
abstract class AuthTestSupport {

	@Autowired
	MockMvc mvc;

	@Autowired
	DaoUserService daoUserService;

	@Autowired
	UserMapper userMapper;

	@Autowired
	SecurityService securityService;

	/**
	 * Replaces the licence check, so the tests need no licence file.
	 */
	@MockitoBean
	LicenceService licenceService;

	/** Removes the users (and their roles and ACL rows) of the given names. */
	void removeUsers(String... names) {
		for (String name : names) {
			UserModel user = new UserModel();
			user.setUsername(name);
			// Deletion is keyed by the user name only.
			userMapper.deleteTestUser(user);
		}
	}

	/** A new user with password "pw-" + name, as the technical user creates it. */
	Integer createUser(String name, Role... roles) throws Exception {
		// Removing first lets reruns insert the same name again.
		removeUsers(name);
		// Inserting needs an authenticated user. The context is cleared afterwards so later
		// requests start without it.
		securityService.authenticateTechnicalUser();
		UserModel user = new UserModel();
		user.setUsername(name);
		user.setPassword("pw-" + name);
		user.setEmail(name + "@mailroom.local");
		user.setRoles(new HashSet<>(List.of(roles)));
		Integer id = daoUserService.insert(user);
		SecurityContextHolder.clearContext();
		return id;
	}

	ResultActions login(String name, String password) throws Exception {
		// The values are put into the JSON unescaped, so names and passwords must not contain
		// quotes.
		return call("/api/public/auth/login", null, "{\"userName\":\"%s\",\"password\":\"%s\"}".formatted(name, password));
	}

	/** Logs in and answers the JWT. */
	String token(String name, String password) throws Exception {
		return JsonPath.read(login(name, password).andExpect(jsonPath("$.status").value("OK"))
				.andReturn().getResponse().getContentAsString(), "$.authToken");
	}

	ResultActions call(String path, String token, String body) throws Exception {
		// A null body is sent as an empty body. The type is always JSON.
		MockHttpServletRequestBuilder request = post(path).contentType(MediaType.APPLICATION_JSON).content(body == null ? "" : body);
		if (token != null) {
			request.header("Authorization", "Bearer " + token);
		}
		return mvc.perform(request);
	}
}
