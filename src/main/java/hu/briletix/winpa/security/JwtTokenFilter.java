/*
 * Runs once per request to turn a JWT found in the request into the security context's
 * authentication. It builds CustomWebAuthenticationDetails from the request, which pulls the JWT
 * and winpa token from headers or query parameters. When a JWT exists, it is wrapped with its
 * username in a JwtAuthenticationToken and passed directly to JwtTokenAuthenticationProvider. The
 * request then continues down the chain.
 */
package hu.briletix.winpa.security;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
@Slf4j
public class JwtTokenFilter extends OncePerRequestFilter {

    @Autowired
    private JwtTokenService jwtTokenService;

    @Autowired
    private JwtTokenAuthenticationProvider jwtTokenAuthenticationProvider;

    @Override
    protected void doFilterInternal(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, @NonNull FilterChain filterChain) throws ServletException, IOException {
        CustomWebAuthenticationDetails authDetails = new CustomWebAuthenticationDetails(request);
        // Requests without a JWT leave the security context untouched.
        if (authDetails.getTokens().getJwtToken() != null) {
            String userName = jwtTokenService.getUsername(authDetails.getTokens().getJwtToken());
            JwtAuthenticationToken jwtAuthenticationToken = new JwtAuthenticationToken(userName, authDetails.getTokens().getJwtToken());
            jwtAuthenticationToken.setDetails(authDetails);
            // Exceptions from the provider propagate out of this method, so the chain is not
            // continued for a rejected token.
            Authentication auth = jwtTokenAuthenticationProvider.authenticate(jwtAuthenticationToken);
            SecurityContextHolder.getContext().setAuthentication(auth);
        }
        filterChain.doFilter(request, response);
    }
}
