package hu.briletix.winpa.config;

import hu.briletix.winpa.security.auth.multifactor.MFACodeProvider;
import hu.briletix.winpa.security.auth.multifactor.MFAManager;
import hu.briletix.winpa.security.auth.provider.CustomDaoAuthenticationProvider;
import hu.briletix.winpa.security.auth.provider.CustomLdapAuthenticationProvider;
import hu.briletix.winpa.security.request.CustomAccessDeniedHandler;
import hu.briletix.winpa.security.request.CustomAuthenticationEntryPoint;
import hu.briletix.winpa.security.request.JwtTokenFilter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.access.ExceptionTranslationFilter;

/**
 * Stateless chain: the JWT of each request is checked by JwtTokenFilter; failures (a token that is
 * expired, badly signed or logged out, too) are answered by the JSON entry point and access-denied
 * handler, so the filter runs behind the ExceptionTranslationFilter.
 */
@Configuration
@EnableWebSecurity
@EnableMethodSecurity
@ConditionalOnWebApplication
public class SecurityConfig {

	@Bean
	public SecurityFilterChain securityFilterChain(HttpSecurity http, JwtTokenFilter jwtTokenFilter,
			CustomAuthenticationEntryPoint entryPoint, CustomAccessDeniedHandler accessDeniedHandler) throws Exception {
		// CSRF protection is off. Because of STATELESS, Spring Security keeps no HttpSession, so
		// every request has to carry its own token.
		http.csrf(csrf -> csrf.disable())
			.sessionManagement(session -> session.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
			.exceptionHandling(handling -> handling.authenticationEntryPoint(entryPoint).accessDeniedHandler(accessDeniedHandler))
			.authorizeHttpRequests(auth -> auth
				.requestMatchers("/", "/healthz/**", "/error", "/api/public/auth/**", "/api/public/system/**").permitAll()
				.anyRequest().authenticated())
			.addFilterAfter(jwtTokenFilter, ExceptionTranslationFilter.class);
		return http.build();
	}

	/**
	 * The filter runs inside the security chain only, not a second time as a servlet filter.
	 */
	@Bean
	public FilterRegistrationBean<JwtTokenFilter> jwtTokenFilterRegistration(JwtTokenFilter jwtTokenFilter) {
		FilterRegistrationBean<JwtTokenFilter> registration = new FilterRegistrationBean<>(jwtTokenFilter);
		// Spring Boot registers every Filter bean as a servlet filter on its own, so this disabled
		// registration is what stops the filter from running a second time.
		registration.setEnabled(false);
		return registration;
	}

	/**
	 * Login goes to the DB provider in "dao" mode and to the AD/LDAP provider in "ad" mode.
	 */
	@Bean
	public AuthenticationManager authenticationManager(@Value("${app.auth.mode:dao}") String authMode,
			CustomDaoAuthenticationProvider daoProvider, CustomLdapAuthenticationProvider ldapProvider) {
		// Any value other than "ad", a misspelling included, selects the DB provider. The manager
		// holds one provider only, so a failed login never falls back to the other.
		return new ProviderManager("ad".equals(authMode) ? ldapProvider : daoProvider);
	}

	/**
	 * The MFA manager picks the provider of the configured type (app.mfa.type): the e-mailed code.
	 */
	@Autowired
	void registerMfaProviders(MFAManager mfaManager, MFACodeProvider mfaCodeProvider) {
		mfaManager.getProviders().add(mfaCodeProvider);
	}
}
