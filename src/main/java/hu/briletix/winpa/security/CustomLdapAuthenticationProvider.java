/*
 * Authenticates a username against the directory through ADService, then passes the user on to the
 * multi-factor step. The directory returns group memberships holding a UserModel. Its roles are
 * joined with the licence's API authorities into a pre-authenticated token. That token is wrapped
 * in a MultiFactorAuthenticationToken, with details carrying the user model, and goes to
 * MultiFactorAuthenticationProvider, whose result is returned.
 */
package hu.briletix.winpa.security;

import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.ad.ADService;
import hu.briletix.winpa.security.ad.WinPAGroupsMemberships;
import hu.briletix.winpa.service.businesslogic.licence.LicenceService;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.InsufficientAuthenticationException;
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
public class CustomLdapAuthenticationProvider implements AuthenticationProvider {

    @Autowired
    LicenceService licenceService;

    @Autowired
    ADService adService;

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
        // The credentials are not read here, because the whole authentication object is handed to
        // ADService.
        CustomWebAuthenticationDetails authDetails = (CustomWebAuthenticationDetails) authentication.getDetails();
        if (authDetails == null) {
            authDetails = new CustomWebAuthenticationDetails();
        }
        UserModel userModel = null;
        WinPAGroupsMemberships winPAGroupsMemberships = null;
        try {
            // Any failure here, including a NullPointerException from a null membership result,
            // becomes InsufficientAuthenticationException, so callers see an authentication
            // failure.
            winPAGroupsMemberships = adService.authenticate(authentication);
            userModel = winPAGroupsMemberships.getUserModel();
        } catch (Exception e) {
            throw new InsufficientAuthenticationException(e.getMessage(), e);
        }
        // Reached when the directory answered but its membership result held no user model.
        if (userModel == null) {
            throw new UsernameNotFoundException("Felhasználó nem található!");
        }
        Set<GrantedAuthority> grantedAuthorities = new HashSet<>(userModel.getRoles());
        try {
            // An unreadable licence aborts the login as an internal service error.
            grantedAuthorities.addAll(licenceService.getApiAuthorities());
        } catch (IOException ex) {
            throw new InternalAuthenticationServiceException(ex.getMessage(), ex.getCause());
        }
        PreAuthenticatedAuthenticationToken preAuthToken = new PreAuthenticatedAuthenticationToken(userModel.getUsername(), null, grantedAuthorities);
        // The password is cleared before the model travels on inside the details.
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
