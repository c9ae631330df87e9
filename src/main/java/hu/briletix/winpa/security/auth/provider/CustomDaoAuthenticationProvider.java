package hu.briletix.winpa.security.auth.provider;

import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.auth.CustomWebAuthenticationDetails;
import hu.briletix.winpa.security.auth.JwtAuthenticationToken;
import hu.briletix.winpa.security.auth.MultiFactorAuthenticationToken;
import hu.briletix.winpa.service.businesslogic.licence.LicenceService;
import hu.briletix.winpa.service.dao.DaoUserService;

import java.io.IOException;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;
import org.springframework.stereotype.Component;

/**
 * Authenticates a username and password against the internal user database, then hands the result
 * to the MFA provider as its first step.
 */
@Component
public class CustomDaoAuthenticationProvider implements AuthenticationProvider {
    private static final Logger log = LoggerFactory.getLogger(CustomDaoAuthenticationProvider.class);

    @Autowired
    LicenceService licenceService;

    @Autowired
    DaoUserService daoUserService;

    @Autowired
    MultiFactorAuthenticationProvider multiFactorAuthenticationProvider;

    /* This function should only be used when the authentication mode is set to DAO (internal user database) */
    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        // Returns null for non-String principals so the manager tries the next provider; a null
        // principal makes getPrincipal().getClass() throw instead.
        if (!authentication.getPrincipal().getClass().isAssignableFrom(String.class)) return null;
        log.debug("authenticate started");

        String username = (String) authentication.getPrincipal();
        String password = (String) authentication.getCredentials();
        CustomWebAuthenticationDetails authDetails = (CustomWebAuthenticationDetails) authentication.getDetails();
        // Details may be missing when the token was built without the custom details source; a
        // fresh instance keeps the later setters working.
        if (authDetails == null) authDetails = new CustomWebAuthenticationDetails();

        UserModel userModel = null;
        try {
            // Lookup failures are logged and treated like an unknown user, so a database error
            // surfaces as a not-found failure.
            userModel = daoUserService.findByName(username);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // ignore it if the user was not found.
        }

        if (userModel == null) {
            log.error("Sikertelen bejelntkezés: felhasználó ({}) nem található", username);
            // The same message is used for unknown user and wrong password, so the response does
            // not reveal which one failed.
            throw new UsernameNotFoundException("Hibás felhasználónév vagy jelszó!");
        }

        // In /verify the credentials are the pending JWT that JwtTokenFilter checked for this user
        // (the password step is done); only the code is checked then.
        Authentication current = SecurityContextHolder.getContext().getAuthentication();
        boolean passwordStepDone = authDetails.getVerificationCode() != null && current instanceof JwtAuthenticationToken
                && username.equals(current.getPrincipal()) && current.getCredentials().equals(password);
        if (!passwordStepDone && !userModel.isPasswordEquals(password)) {
            log.error("Sikertelen bejelntkezés: hibás jelszó, felhasználó ({})", username);
            throw new BadCredentialsException("Hibás felhasználónév vagy jelszó!");
        }


        // add the API access authorities of the licence to the user.
        HashSet<GrantedAuthority> grantedAuthorities = new HashSet<>(userModel.getRoles());
        try {
            grantedAuthorities.addAll(licenceService.getApiAuthorities());
        } catch (IOException ex) {
            throw new InternalAuthenticationServiceException(ex.getMessage(), ex.getCause());
        }

        // The authorities are kept on the pre-authenticated token; the MFA provider copies them to
        // the final token only once MFA passes.
        PreAuthenticatedAuthenticationToken preAuthToken = new PreAuthenticatedAuthenticationToken(userModel.getUsername(), null, grantedAuthorities);

        // remove the user password
        userModel.setPassword(null);
        // The password is cleared before the model is stored in the details, which travel with the
        // returned token.
        authDetails.setUserModel(userModel);

        /* simulating a two-step authentication. The multiFactorAuthenticationProvider do not allow to redirect to MFA endpoint, if ROLES are set to the authentication token in the first step
         * Two step:
         *   1 - authenticates the user's name and password, but the authentication is not successful
         *   2 - authenticates the user's MFA verification code, if the MFA is disabled need to set the user's roles and successful authentication
         * */
        MultiFactorAuthenticationToken auth = new MultiFactorAuthenticationToken(preAuthToken);
        auth.setDetails(authDetails);
        // The result may be unauthenticated when MFA is still pending; callers must check
        // isAuthenticated rather than rely on a non-null result.
        return multiFactorAuthenticationProvider.authenticate(auth);
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // Exact class match, so subclasses of UsernamePasswordAuthenticationToken are not handled
        // here.
        return UsernamePasswordAuthenticationToken.class.equals(authentication);
    }
}
