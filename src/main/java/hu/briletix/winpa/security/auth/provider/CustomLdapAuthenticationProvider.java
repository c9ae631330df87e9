package hu.briletix.winpa.security.auth.provider;

import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.auth.CustomWebAuthenticationDetails;
import hu.briletix.winpa.security.auth.MultiFactorAuthenticationToken;
import hu.briletix.winpa.security.auth.ad.ADService;
import hu.briletix.winpa.security.auth.ad.WinPAGroupsMemberships;
import hu.briletix.winpa.service.businesslogic.licence.LicenceService;

import java.io.IOException;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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

/**
 * Authenticates against AD/LDAP through ADService and then hands the user to the MFA provider as
 * its first step.
 */
@Component
public class CustomLdapAuthenticationProvider implements AuthenticationProvider {
    private static final Logger log = LoggerFactory.getLogger(CustomLdapAuthenticationProvider.class);

    @Autowired
    LicenceService licenceService;

    @Autowired
    ADService adService;

    @Autowired
    MultiFactorAuthenticationProvider multiFactorAuthenticationProvider;

    /* Authenticates the user against the AD/LDAP server */
    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        // Returns null for non-String principals so another provider can handle the request; a
        // null principal throws here.
        if (!authentication.getPrincipal().getClass().isAssignableFrom(String.class)) return null;
        log.debug("authenticate started");

        String username = (String) authentication.getPrincipal();
        CustomWebAuthenticationDetails authDetails = (CustomWebAuthenticationDetails) authentication.getDetails();
        if (authDetails == null) authDetails = new CustomWebAuthenticationDetails();

        UserModel userModel = null;
        WinPAGroupsMemberships winPAGroupsMemberships = null;
        try {
            // Any failure, including a null membership result, is turned into
            // InsufficientAuthenticationException with the cause kept.
            winPAGroupsMemberships = adService.authenticate(authentication);
            userModel = winPAGroupsMemberships.getUserModel();
        } catch (Exception e) {
            throw new InsufficientAuthenticationException(e.getMessage(), e);
        }

        // A successful directory bind can still yield no mapped user model; that is reported as
        // not found.
        if (userModel == null)
            throw new UsernameNotFoundException("Felhasználó nem található!");


        // add the API authorities of the licence
        HashSet<GrantedAuthority> grantedAuthorities = new HashSet<>(userModel.getRoles());
        try {
            // Licence API authorities are merged into the user's roles; a licence read failure
            // aborts the login as an internal error.
            grantedAuthorities.addAll(licenceService.getApiAuthorities());
        } catch (IOException ex) {
            throw new InternalAuthenticationServiceException(ex.getMessage(), ex.getCause());
        }

        PreAuthenticatedAuthenticationToken preAuthToken = new PreAuthenticatedAuthenticationToken(userModel.getUsername(), null, grantedAuthorities);

        // remove the user password
        userModel.setPassword(null);
        authDetails.setUserModel(userModel);

        /* simulating a two-step authentication. The adAuthenticationProvider do not allow to redirect to MFA endpoint, if ROLES are set to the authentication token in the first step
         * Two step:
         *   1 - authenticates the user's name and password, but the authentication is not successful, return back a PreAuthenticatedAuthenticationToken
         *   2 - authenticates the user's MFA verification code, if the MFA is disabled need to set the user's roles and successful authentication
         * */
        MultiFactorAuthenticationToken auth = new MultiFactorAuthenticationToken(preAuthToken);
        auth.setDetails(authDetails);
        // Same two-step contract as the DAO provider: the token returned is unauthenticated while
        // MFA is pending.
        return multiFactorAuthenticationProvider.authenticate(auth);
    }

    @Override
    public boolean supports(Class<?> authentication) {
        return UsernamePasswordAuthenticationToken.class.equals(authentication);
    }

}
