/*
 * Authenticates a username and password against users stored through DaoUserService, then hands
 * off to the multi-factor step. The password is checked only when the details carry no
 * verification code. The user's roles are merged with the licence's API authorities into a
 * pre-authenticated token. That token is wrapped in a MultiFactorAuthenticationToken and passed to
 * MultiFactorAuthenticationProvider, whose result is returned. The details object carries the user
 * model forward to that step.
 */
package hu.briletix.winpa.security;

import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.service.businesslogic.licence.LicenceService;
import hu.briletix.winpa.service.dao.DaoUserService;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class CustomDaoAuthenticationProvider implements AuthenticationProvider {

    @Autowired
    LicenceService licenceService;

    @Autowired
    DaoUserService daoUserService;

    @Autowired
    MultiFactorAuthenticationProvider multiFactorAuthenticationProvider;

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        // A null return lets the ProviderManager try its other providers; it happens when String
        // is not assignable to the principal's class.
        if (!authentication.getPrincipal().getClass().isAssignableFrom(String.class)) {
            return null;
        }
        log.debug("authenticate started");
        String username = (String) authentication.getPrincipal();
        String password = (String) authentication.getCredentials();
        CustomWebAuthenticationDetails authDetails = (CustomWebAuthenticationDetails) authentication.getDetails();
        // Details are missing when the token was built without a details source; a fresh object is
        // created so the user model can still be passed on.
        if (authDetails == null) {
            authDetails = new CustomWebAuthenticationDetails();
        }
        UserModel userModel = null;
        try {
            userModel = daoUserService.findByName(username);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        if (userModel == null) {
            // Unknown user and wrong password share one message, so the reply does not reveal
            // which one failed.
            throw new UsernameNotFoundException("Hibás felhasználónév vagy jelszó!");
        }
        // When a verification code is present, the password comparison is skipped and the request
        // goes on to the multi-factor step with that code in the details.
        if (authDetails.getVerificationCode() == null) {
            if (!userModel.isPasswordEquals(password)) {
                throw new BadCredentialsException("Hibás felhasználónév vagy jelszó!");
            }
        }
        Set<GrantedAuthority> grantedAuthorities = new HashSet<>(userModel.getRoles());
        try {
            grantedAuthorities.addAll(licenceService.getApiAuthorities());
        } catch (IOException ex) {
            // An unreadable licence aborts the login as an internal service error rather than as
            // bad credentials.
            throw new InternalAuthenticationServiceException(ex.getMessage(), ex.getCause());
        }
        PreAuthenticatedAuthenticationToken preAuthToken = new PreAuthenticatedAuthenticationToken(userModel.getUsername(), null, grantedAuthorities);
        // The password is cleared before the model is stored in the details that travel with the
        // authentication.
        userModel.setPassword(null);
        authDetails.setUserModel(userModel);
        MultiFactorAuthenticationToken auth = new MultiFactorAuthenticationToken(preAuthToken);
        auth.setDetails(authDetails);
        return multiFactorAuthenticationProvider.authenticate(auth);
    }

    @Override
    public boolean supports(Class<?> authentication) {
        return UsernamePasswordAuthenticationToken.class.equals(authentication);
    }
}
