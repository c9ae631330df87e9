/*
 * Helpers for importer tests. admin runs the technical-user authentication, reads the UserModel
 * out of the resulting security context and clears the context again. as wraps such a user into a
 * MockMvc post-processor that carries a ROLE_ADMIN token, so each request is authenticated without
 * the test thread staying logged in. finished polls until a long-running task has stopped and then
 * returns it.
 */
package hu.briletix.winpa.service.businesslogic.importer;

import static org.awaitility.Awaitility.await;

import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.SecurityService;
import hu.briletix.winpa.security.auth.CustomWebAuthenticationDetails;
import hu.briletix.winpa.security.auth.Role;
import hu.briletix.winpa.service.task.LongRunningTaskService;
import hu.briletix.winpa.service.task.Task;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.web.servlet.request.RequestPostProcessor;
import org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors;

/**
 * The logged-in admin the JWT provider would build (the technical user of the database), and the
 * wait for a long-running task.
 */
final class ImporterTestSupport {

	private ImporterTestSupport() {
	}

	static UserModel admin(SecurityService securityService) {
		securityService.authenticateTechnicalUser();
		UserModel user = ((CustomWebAuthenticationDetails) SecurityContextHolder.getContext().getAuthentication()
				.getDetails()).getUserModel();
		// Clearing here leaves the calling thread unauthenticated, so only the returned model
		// carries the user onward.
		SecurityContextHolder.clearContext();
		return user;
	}

	static RequestPostProcessor as(UserModel user) {
		CustomWebAuthenticationDetails details = new CustomWebAuthenticationDetails();
		details.setUserModel(user);
		// An empty map means the details grant no per-department privileges.
		details.setPrivilegesForDepartments(new HashMap<>());
		UsernamePasswordAuthenticationToken auth = new UsernamePasswordAuthenticationToken(user.getUsername(), null,
				List.of(Role.ROLE_ADMIN));
		auth.setDetails(details);
		return SecurityMockMvcRequestPostProcessors.authentication(auth);
	}

	/** The task has ended and its thread (with its transaction) is done. */
	static Task finished(LongRunningTaskService taskService, ThreadPoolTaskExecutor executor, String taskId) throws Exception {
		// Polls for at most 60 seconds, after which Awaitility fails the test. The executor check
		// counts every active thread of the pool, not only this task's thread.
		await().atMost(Duration.ofSeconds(60)).until(() -> !Task.STATE_RUNNING.equals(taskService.getState(taskId))
				&& executor.getActiveCount() == 0);
		return taskService.getTask(taskId);
	}
}
