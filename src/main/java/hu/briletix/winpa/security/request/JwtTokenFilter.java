/*
 * Authenticates each request that carries a JWT and puts the result into the security context
 * before the rest of the chain runs. It first stores the caller's address and resolved host name
 * in the logging MDC. It then reads the tokens through CustomWebAuthenticationDetails, builds a
 * JwtAuthenticationToken from the username taken out of the JWT, and hands it to
 * JwtTokenAuthenticationProvider. Requests without a JWT pass on unauthenticated, and later rules
 * decide their access.
 */
package hu.briletix.winpa.security.request;

import hu.briletix.winpa.security.JwtTokenService;
import hu.briletix.winpa.security.SecurityService;
import hu.briletix.winpa.security.auth.CustomWebAuthenticationDetails;
import hu.briletix.winpa.security.auth.JwtAuthenticationToken;
import hu.briletix.winpa.security.auth.provider.JwtTokenAuthenticationProvider;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
public class JwtTokenFilter extends OncePerRequestFilter {

	private static final Logger log = LoggerFactory.getLogger(JwtTokenFilter.class);

	@Autowired
	private JwtTokenAuthenticationProvider jwtTokenAuthenticationProvider;

	@Autowired
	private SecurityService securityService;

	@Override
	protected void doFilterInternal(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, @NonNull FilterChain filterChain) throws ServletException, IOException {

		// These MDC entries stay on the thread for the rest of this request, so later log lines
		// can include the client address and host.
		MDC.put("remoteAddr", request.getRemoteAddr());
		MDC.put("remoteHost", securityService.getRemoteHostname(request));

		CustomWebAuthenticationDetails authDetails = new CustomWebAuthenticationDetails(request);
		if (authDetails.getTokens().getJwtToken() != null) {
			String userName = JwtTokenService.getUsername(authDetails.getTokens().getJwtToken());
			JwtAuthenticationToken jwtAuthenticationToken = new JwtAuthenticationToken(userName, authDetails.getTokens().getJwtToken());
			// The details are attached before authenticate runs, so the provider receives the
			// request data along with the token.
			jwtAuthenticationToken.setDetails(authDetails);
			Authentication auth = jwtTokenAuthenticationProvider.authenticate(jwtAuthenticationToken);
			SecurityContextHolder.getContext().setAuthentication(auth);
		}

		filterChain.doFilter(request, response);
	}

}
