/*
 * Builds authentication tokens shaped like the ones a login produces and posts JSON bodies to the
 * /api/private/dao/ endpoints through MockMvc, returning the answer as a JsonNode. model(...) and
 * page(...) build the two body shapes these endpoints read: one object under model, or filter
 * fields next to paging params.
 */
package hu.briletix.winpa.dao;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.authentication;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.acl.privilege.Privilege;
import hu.briletix.winpa.security.auth.CustomWebAuthenticationDetails;
import hu.briletix.winpa.security.auth.Role;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Sends JSON to the DAO controllers as a logged-in user: the same token and details the JWT
 * provider builds after a login (no users row is needed by the DAO jobs).
 */
abstract class DaoTestSupport {

	@Autowired
	MockMvc mvc;

	@Autowired
	ObjectMapper objectMapper;

	/**
	 * The default user id is 7. Only a test that needs a stored users row passes a real id.
	 */
	static UsernamePasswordAuthenticationToken user(Role role, Map<Integer, HashSet<Privilege>> privileges) {
		return user(7, role, privileges);
	}

	static UsernamePasswordAuthenticationToken user(int id, Role role, Map<Integer, HashSet<Privilege>> privileges) {
		CustomWebAuthenticationDetails details = new CustomWebAuthenticationDetails();
		UserModel userModel = new UserModel();
		userModel.setId(id);
		userModel.setUsername("tester");
		details.setUserModel(userModel);
		// The privileges are copied into a HashMap, so the details hold a mutable map even when
		// the caller passes Map.of(...).
		details.setPrivilegesForDepartments(new HashMap<>(privileges));
		// The one role becomes the only granted authority, and the credentials are null.
		UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken("tester", null, List.of(role));
		token.setDetails(details);
		return token;
	}

	static UsernamePasswordAuthenticationToken admin() {
		return user(Role.ROLE_ADMIN, Map.of());
	}

	JsonNode call(UsernamePasswordAuthenticationToken auth, String path, Object body) throws Exception {
		// The HTTP status is not checked. The body is parsed as it comes, and tests read status or
		// errors from the JSON.
		String json = mvc.perform(post("/api/private/dao/" + path).with(authentication(auth))
				.contentType(MediaType.APPLICATION_JSON).content(objectMapper.writeValueAsString(body)))
			.andReturn().getResponse().getContentAsString();
		return objectMapper.readTree(json);
	}

	JsonNode call(String path, Object body) throws Exception {
		return call(admin(), path, body);
	}

	static Map<String, Object> model(Object model) {
		Map<String, Object> request = new HashMap<>();
		request.put("model", model);
		return request;
	}

	static Map<String, Object> page(int page, int maxPerPage, Map<String, Object> filters) {
		// The filters are copied, so an immutable map can be passed. Paging always orders by id;
		// for example, page(0, 10, ...) asks for the first ten rows.
		Map<String, Object> request = new HashMap<>(filters);
		request.put("params", Map.of("page", page, "maxPerPage", maxPerPage, "orderBy", "id"));
		return request;
	}
}
