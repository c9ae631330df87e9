/*
 * Entry point that starts the Spring Boot application with @Async methods, @Scheduled jobs and the
 * scanning of @ConfigurationProperties classes switched on.
 */
package hu.briletix.winpa;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.ConfigurationPropertiesScan;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableAsync
@EnableScheduling
@ConfigurationPropertiesScan
public class WinPAApplication {

	public static void main(String[] args) {
		SpringApplication.run(WinPAApplication.class, args);
	}
}
