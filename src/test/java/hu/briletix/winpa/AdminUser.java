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

	private AdminUser() {
	}

	public static RequestPostProcessor admin() {
		UserModel user = new UserModel();
		user.setId(1);
		user.setUsername("admin");
		CustomWebAuthenticationDetails details = new CustomWebAuthenticationDetails();
		details.setUserModel(user);
		details.setPrivilegesForDepartments(new HashMap<>());
		UsernamePasswordAuthenticationToken auth = new UsernamePasswordAuthenticationToken("admin", null, List.of(Role.ROLE_ADMIN));
		auth.setDetails(details);
		return authentication(auth);
	}
}
