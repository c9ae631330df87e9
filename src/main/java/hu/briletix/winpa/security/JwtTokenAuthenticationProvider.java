/*
 * Authenticates a request that carries a JWT, optionally widened by a signed winpa token. The JWT
 * is validated through JwtTokenService and its authorities are taken. If there are some and a
 * winpa token is given, that token's signature and expiry are checked and its authorities are
 * added. The details get a user model built from the username and id_user claim. If any
 * authorities exist, SecurityService checks the token is still logged in and a new authenticated
 * token is returned; otherwise the incoming token is returned unchanged.
 */
package hu.briletix.winpa.security;

import com.fasterxml.jackson.databind.ObjectMapper;

import hu.briletix.winpa.model.UserModel;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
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
@Slf4j
public class JwtTokenAuthenticationProvider implements AuthenticationProvider {

    @Autowired
    JwtTokenService jwtTokenService;

    @Autowired
    ObjectMapper objectMapper;

    @Autowired
    SecurityService securityService;

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        log.debug("authenticate started");
        // The casts rely on supports admitting only JwtAuthenticationToken, and on the details
        // being CustomWebAuthenticationDetails as set by JwtTokenFilter.
        JwtAuthenticationToken authToken = (JwtAuthenticationToken) authentication;
        CustomWebAuthenticationDetails authDetails = (CustomWebAuthenticationDetails) authToken.getDetails();
        String jwtAuthToken = authDetails.getTokens().getJwtToken();
        String strWinpaToken = authDetails.getTokens().getWinpaToken();
        // Without a JWT, nothing is checked and the original authentication is returned as is.
        if (jwtAuthToken != null) {
            try {
                jwtTokenService.validateToken(jwtAuthToken);
            } catch (Exception ex) {
                throw new CredentialsExpiredException(ex.getMessage(), ex.getCause());
            }
            List<? extends GrantedAuthority> jwtAuthorities = jwtTokenService.getAuthorities(jwtAuthToken);
            Set<GrantedAuthority> grantedAuthorities = new HashSet<>(jwtAuthorities);
            // The winpa token is considered only when the JWT already grants something, so it can
            // add authorities but never supply the first one.
            if (!grantedAuthorities.isEmpty()) {
                if (StringUtils.isNoneBlank(strWinpaToken)) {
                    WinPaToken winPaToken;
                    boolean isSignatureValid;
                    try {
                        // The winpa token is Base64-encoded JSON that is mapped onto WinPaToken
                        // before its signature and expiry are read.
                        winPaToken = objectMapper.readValue(Base64.getDecoder().decode(strWinpaToken), WinPaToken.class);
                        isSignatureValid = winPaToken.isSignatureValid();
                    } catch (IOException | NoSuchAlgorithmException ex) {
                        throw new AuthenticationServiceException(ex.getMessage(), ex.getCause());
                    }
                    if (!isSignatureValid) {
                        throw new BadCredentialsException("A winpa-token aláírása érvénytelen!");
                    }
                    if (winPaToken.isExpired()) {
                        throw new CredentialsExpiredException("A winpa-token lejárt!");
                    }
                    List<? extends GrantedAuthority> winpaAuthorities = winPaToken.getAuthorities();
                    grantedAuthorities.addAll(winpaAuthorities);
                }
            }
            String username = jwtTokenService.getUsername(jwtAuthToken);
            // A user model is built only when the details have none, so an existing one is kept.
            if (authDetails.getUserModel() == null) {
                authDetails.setUserModel(new UserModel());
                authDetails.getUserModel().setId(jwtTokenService.getClaim(jwtAuthToken, "id_user").asInt());
                authDetails.getUserModel().setUsername(username);
            }
            // With no authorities, the JWT still passes validation, but the input token is
            // returned instead of a new authenticated one.
            if (!grantedAuthorities.isEmpty()) {
                try {
                    securityService.checkTokenLoggedIn(jwtAuthToken);
                } catch (IOException | ClassNotFoundException e) {
                    throw new AuthenticationServiceException(e.getMessage(), e.getCause());
                }
                // Credentials are null and the authorities are the union of the JWT and winpa
                // authorities; the three-argument constructor marks the token authenticated.
                authentication = new UsernamePasswordAuthenticationToken(username, null, grantedAuthorities);
                ((UsernamePasswordAuthenticationToken) authentication).setDetails(authDetails);
            }
        }
        log.debug("return authentication({})", authentication.isAuthenticated());
        return authentication;
    }

    @Override
    public boolean supports(Class<?> authentication) {
        return JwtAuthenticationToken.class.isAssignableFrom(authentication);
    }
}
