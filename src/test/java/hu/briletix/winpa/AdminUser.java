/*
 * Builds authentication objects for MockMvc tests. user wraps a UserModel with the given id and
 * name in CustomWebAuthenticationDetails that has an empty department privilege map. admin applies
 * such a token to a request, for user 1 named "admin" with ROLE_ADMIN.
 */
package hu.briletix.winpa;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.authentication;

import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.auth.CustomWebAuthenticationDetails;
import hu.briletix.winpa.security.auth.Role;

import java.util.HashMap;
import java.util.List;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

/**
 * A logged-in admin as JwtTokenAuthenticationProvider leaves it in the context (login itself needs
 * the customer's licence file).
 */
public final class AdminUser {

	/**
	 * Static helpers only, so instances are not allowed.
	 */
	private AdminUser() {
	}

	public static RequestPostProcessor admin() {
		return authentication(user(1, "admin", Role.ROLE_ADMIN));
	}

	/**
	 * The token carries no credentials, and the given roles are its authorities. The privilege map
	 * is set to an empty map rather than left null.
	 */
	public static UsernamePasswordAuthenticationToken user(int id, String username, Role... roles) {
		UserModel user = new UserModel();
		user.setId(id);
		user.setUsername(username);
		CustomWebAuthenticationDetails details = new CustomWebAuthenticationDetails();
		details.setUserModel(user);
		details.setPrivilegesForDepartments(new HashMap<>());
		UsernamePasswordAuthenticationToken auth = new UsernamePasswordAuthenticationToken(username, null, List.of(roles));
		auth.setDetails(details);
		return auth;
	}
}
