package hu.briletix.winpa.config;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Gives classes that are not beans access to the application context.
 */
@Component
public class SpringContext implements ApplicationContextAware {

	/**
	 * Stays null until Spring has created this bean, so static callers that run earlier get null.
	 */
	private static ApplicationContext context;

	public static ApplicationContext getApplicationContext() {
		return context;
	}

	/**
	 * Closes the context and ends the process with its exit code.
	 */
	public static void ExitApplication() {
		// SpringApplication.exit closes the context and returns the exit code of the registered
		// generators, 0 when there are none.
		System.exit(SpringApplication.exit(context));
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		setContext(applicationContext);
	}

	private static synchronized void setContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}
}
