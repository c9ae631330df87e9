package hu.briletix.winpa.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import hu.briletix.winpa.model.EkiModel;
import hu.briletix.winpa.service.businesslogic.importer.eki.EkiXmlModel;

import org.modelmapper.ModelMapper;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.security.concurrent.DelegatingSecurityContextRunnable;

/**
 * Beans the code injects but defines nowhere else.
 */
@Configuration
public class AppConfig {

	@Bean
	public ModelMapper modelMapper() {
		ModelMapper modelMapper = new ModelMapper();
		// The certificate's efj_adatok/xsd_verzio has no token in common with its parent's name, so the
		// standard matching would leave EkiModel.xsdVerzio empty.
		modelMapper.typeMap(EkiXmlModel.class, EkiModel.class)
				.addMapping(xml -> xml.getEfjAdatok().getXsdVerzio(), EkiModel::setXsdVerzio);
		return modelMapper;
	}

	/**
	 * Runs the @Async("longRunningTaskExecutor") jobs: updates, EKI processing, GDPR, downloads.
	 * Each job runs with the security context of the request that started it (the ACL filters of
	 * the DAO searches read it).
	 */
	@Bean
	public ThreadPoolTaskExecutor longRunningTaskExecutor() {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		// The queue capacity stays at its unbounded default. Jobs beyond the two core threads
		// therefore wait in the queue, and the pool grows toward four only once that queue is
		// full.
		executor.setCorePoolSize(2);
		executor.setMaxPoolSize(4);
		executor.setThreadNamePrefix("long-task-");
		// Each task captures the submitting thread's SecurityContext when it is queued and runs
		// with it.
		executor.setTaskDecorator(DelegatingSecurityContextRunnable::new);
		return executor;
	}

	/**
	 * The JSON mapper of the REST layer; without it the snake_case XmlMapper bean of ImporterConfig
	 * would take its place.
	 */
	@Bean
	@Primary
	public ObjectMapper objectMapper(Jackson2ObjectMapperBuilder builder) {
		// createXmlMapper(false) makes the builder produce a plain JSON mapper that still carries
		// Spring Boot's Jackson settings.
		return builder.createXmlMapper(false).build();
	}
}
