/*
 * Turns a JwtAuthenticationToken carrying a bearer JWT, and optionally a Base64 winpa-token, into
 * an authorized UsernamePasswordAuthenticationToken. The JWT is validated first and its roles are
 * read. Only when it carries at least one role are winpa-token authorities merged in, the login
 * checked through SecurityService and the ACL department privileges loaded. A JWT issued with no
 * authorities, as MultiFactorAuthenticationProvider issues while an MFA code is pending, passes
 * validation but the incoming token is returned unchanged, and so is a request without a JWT.
 */
package hu.briletix.winpa.security.auth.provider;

import com.fasterxml.jackson.databind.ObjectMapper;

import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.JwtTokenService;
import hu.briletix.winpa.security.SecurityService;
import hu.briletix.winpa.security.acl.privilege.PrivilegesService;
import hu.briletix.winpa.security.auth.CustomWebAuthenticationDetails;
import hu.briletix.winpa.security.auth.JwtAuthenticationToken;
import hu.briletix.winpa.security.auth.Role;
import hu.briletix.winpa.security.auth.WinPaToken;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.stereotype.Component;

@Component
public class JwtTokenAuthenticationProvider implements AuthenticationProvider {
    private static final Logger log = LoggerFactory.getLogger(JwtTokenAuthenticationProvider.class);

    @Autowired
    JwtTokenService jwtTokenService;

    @Autowired
    ObjectMapper objectMapper;

    @Autowired
    SecurityService securityService;

    @Autowired
    PrivilegesService privilegesService;

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        log.debug("authenticate started");
        JwtAuthenticationToken authToken = (JwtAuthenticationToken) authentication;
        CustomWebAuthenticationDetails authDetails = (CustomWebAuthenticationDetails) authToken.getDetails();
        // Both tokens are read from the details the request was built with, so the details must be
        // a CustomWebAuthenticationDetails or the cast above fails.
        String jwtAuthToken = authDetails.getTokens().getJwtToken();
        String strWinpaToken = authDetails.getTokens().getWinpaToken();

        if (jwtAuthToken != null) {
            try {
                jwtTokenService.validateToken(jwtAuthToken);
            } catch (Exception ex) {
                // Every exception from validation, of whatever kind, is reported as
                // CredentialsExpiredException carrying the original message.
                throw new CredentialsExpiredException(ex.getMessage(), ex.getCause());
            }

            // add the JWT authorities to the authentication
            List<Role> jwtAuthorities = jwtTokenService.getAuthorities(jwtAuthToken);
            HashSet<GrantedAuthority> grantedAuthorities = new HashSet<>(jwtAuthorities);

            // If a winpa-token is present add its authorities to the request.
            if (!grantedAuthorities.isEmpty() && StringUtils.isNoneBlank(strWinpaToken)) {
                WinPaToken winPaToken;
                boolean isSignatureValid;
                try {
                    // The value is Base64 of a JSON WinPaToken; JSON and hash-algorithm failures
                    // become AuthenticationServiceException, while a Base64 decoding error
                    // surfaces as IllegalArgumentException from the decoder.
                    winPaToken = objectMapper.readValue(Base64.getDecoder().decode(strWinpaToken), WinPaToken.class);
                    isSignatureValid = winPaToken.isSignatureValid();
                } catch (IOException | NoSuchAlgorithmException ex) {
                    throw new AuthenticationServiceException(ex.getMessage(), ex.getCause());
                }

                // The signature is checked before the expiry, so a tampered token is rejected as
                // bad credentials even when it has also expired; the expiry message includes the
                // token's exp value.
                if (!isSignatureValid)
                    throw new BadCredentialsException("A winpa-token aláírása érvénytelen!");

                if (winPaToken.isExpired())
                    throw new CredentialsExpiredException("A winpa-token lejárt! Időpont: %s".formatted(winPaToken.getExp()));

                // add the winpa-token authorities to the authentication token
                var winpaAuthorities = winPaToken.getAuthorities();
                grantedAuthorities.addAll(winpaAuthorities);
            }

            String username = JwtTokenService.getUsername(jwtAuthToken);
            // A user model set by an earlier step is kept; otherwise a minimal one is built from
            // the id_user claim and the username in the JWT, which is what the ACL privilege
            // lookup below receives.
            if (authDetails.getUserModel() == null) {
                authDetails.setUserModel(new UserModel());
                authDetails.getUserModel().setId(jwtTokenService.getClaim(jwtAuthToken, "id_user").asInt());
                authDetails.getUserModel().setUsername(username);
            }

            // Only a token with authorities is checked by checkTokenLoggedIn and replaced by an
            // authenticated token; with an empty set the original authentication is passed back.
            if (!grantedAuthorities.isEmpty()) {
                try {
                    securityService.checkTokenLoggedIn(jwtAuthToken);
                } catch (IOException | ClassNotFoundException e) {
                    throw new AuthenticationServiceException(e.getMessage(), e.getCause());
                }

                // The three-argument constructor marks the token authenticated; the credentials
                // slot is null because the validated JWT is the proof.
                UsernamePasswordAuthenticationToken successfulAuth = new UsernamePasswordAuthenticationToken(username, null, grantedAuthorities);

                // get the ACL department privileges
                authDetails.setPrivilegesForDepartments(privilegesService.loadAclPrivileges(authDetails.getUserModel()));

                successfulAuth.setDetails(authDetails);
                authentication = successfulAuth;
            }
        }

        // Logs false when the incoming unauthorized token is passed back unchanged.
        log.debug("return authentication({})", authentication.isAuthenticated());
        return authentication;
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // Accepts JwtAuthenticationToken and its subclasses, unlike the exact class match of the
        // other providers.
        return JwtAuthenticationToken.class.isAssignableFrom(authentication);
    }
}
