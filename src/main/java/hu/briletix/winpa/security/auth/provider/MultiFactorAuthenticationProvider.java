/*
 * Decides whether a login that already passed the password check in
 * CustomDaoAuthenticationProvider or CustomLdapAuthenticationProvider is complete or still waits
 * for an MFA code, and issues a JWT in both cases. The first call carries no verification code, so
 * for an MFA user it asks MFAManager to send a code and returns an unauthenticated token with a
 * short-lived JWT that holds no authorities. A later call with the code verifies it; on success it
 * returns an authenticated token whose JWT holds the pre-authenticated roles. The details object
 * is changed in place and returned inside the new token.
 */
package hu.briletix.winpa.security.auth.provider;

import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.JwtTokenService;
import hu.briletix.winpa.security.SecurityService;
import hu.briletix.winpa.security.acl.privilege.PrivilegesService;
import hu.briletix.winpa.security.auth.CustomWebAuthenticationDetails;
import hu.briletix.winpa.security.auth.MultiFactorAuthenticationToken;
import hu.briletix.winpa.security.auth.multifactor.MFAManager;

import java.io.IOException;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.stereotype.Component;

/* simulating a two-step authentication. The Authentication providers do not allow to redirect to MFA endpoint, if ROLES are set to the authentication token in the first step
 * Two steps:
 *   1 - authenticates the user's name and password, but while the MFA verification is pending the returned token is not authenticated
 *   2 - authenticates the user's MFA verification code, if the MFA is disabled need to set the user's roles and successful authentication
 * */
@Component
public class MultiFactorAuthenticationProvider implements AuthenticationProvider {
    private static final Logger log = LoggerFactory.getLogger(MultiFactorAuthenticationProvider.class);

    @Autowired
    private MFAManager mfaManager;

    @Autowired
    JwtTokenService jwtTokenService;

    @Autowired
    SecurityService securityService;

    @Autowired
    PrivilegesService privilegesService;

    /**
     * ISO-8601 duration for the lifetime of the pending JWT; the default PT300s gives 300 seconds
     * at the createToken call, and PT5M gives the same.
     */
    @Value("${mfa.code.expiration.check:PT300s}")
    String mfaExpirationCheck;

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        log.debug("authenticate started");
        CustomWebAuthenticationDetails authDetails = (CustomWebAuthenticationDetails) authentication.getDetails();
        UserModel userModel = authDetails.getUserModel();

        boolean isFullyAuthenticated = false;
        // An MFA user without a code stays unauthenticated as a first step; an MFA user with a
        // code is authenticated only if verify accepts it; a user without MFA is authenticated at
        // once. A rejected code therefore takes the first-step path and a new verification request
        // is sent below.
        if (mfaManager.isMfaRequired(userModel)) {
            if (authDetails.getVerificationCode() != null) {
                isFullyAuthenticated = mfaManager.verify(userModel, authDetails.getVerificationCode());
            }
        } else {
            // If there is no MFA verification, the first step approves the login
            isFullyAuthenticated = true;
        }
        authDetails.setMfaRequired(!isFullyAuthenticated);

        // prepare the jwt token; while the MFA verification is pending it has no authorities and a short expiration
        String jwtAuthToken = null;
        try {
            String username = authentication.getPrincipal().toString();
            // Only a completed login puts roles into the JWT; the empty set of the pending JWT is
            // what makes JwtTokenAuthenticationProvider leave requests carrying it unauthorized.
            Collection<? extends GrantedAuthority> grantedAuthorities = (isFullyAuthenticated) ? ((MultiFactorAuthenticationToken) authentication).getPreAuthenticatedToken().getAuthorities() : new HashSet<>();
            // The pending token gets the configured short expiry in seconds while the full token
            // uses the service's own lifetime; a malformed duration setting makes Duration.parse
            // throw, and that exception is not wrapped here.
            jwtAuthToken = (isFullyAuthenticated) ?
                    jwtTokenService.createToken(authDetails.getUserModel().getId(), username, grantedAuthorities, securityService.getRemoteHostname(authDetails.getRequest()))
                    : jwtTokenService.createToken(authDetails.getUserModel().getId(), username, grantedAuthorities, securityService.getRemoteHostname(authDetails.getRequest()), Duration.parse(mfaExpirationCheck).get(ChronoUnit.SECONDS));
        } catch (IOException ex) {
            throw new InternalAuthenticationServiceException(ex.getMessage(), ex.getCause());
        }

        // The JWT is stored in the shared details, so it travels with the returned token.
        authDetails.getTokens().setJwtToken(jwtAuthToken);

        UsernamePasswordAuthenticationToken authToken;
        // The two-argument constructor yields an unauthenticated token and the three-argument one
        // an authenticated token; the authenticated flag is what separates a pending login from a
        // finished one.
        if (authDetails.isMfaRequired()) {
            authDetails.setMfaType(mfaManager.getMfaType(userModel));
            // The value returned by sending the verification request is kept as the MFA message,
            // next to the MFA type.
            authDetails.setMfaMessage(mfaManager.sendVerificationRequest(userModel));
            authToken = new UsernamePasswordAuthenticationToken(authentication.getPrincipal(), authentication.getCredentials());
        } else {
            authToken = new UsernamePasswordAuthenticationToken(authentication.getPrincipal(), authentication.getCredentials(), ((MultiFactorAuthenticationToken) authentication).getPreAuthenticatedToken().getAuthorities());
            authDetails.setMfaRequired(false);
        }
        authToken.setDetails(authDetails);

        log.debug("return authentication({})", authToken.isAuthenticated());

        // Post-login work runs only for completed logins: the authority check, recording the login
        // and loading the ACL department privileges; their checked exceptions become
        // InternalAuthenticationServiceException.
        if (authToken.isAuthenticated()) {
            SecurityService.checkGrantedAuthorities(authToken.getAuthorities());

            try {
                securityService.loginAttempted(authToken);

                // get the ACL department privileges
                authDetails.setPrivilegesForDepartments(privilegesService.loadAclPrivileges(authDetails.getUserModel()));
            } catch (IOException | ClassNotFoundException e) {
                throw new InternalAuthenticationServiceException(e.getMessage(), e.getCause());
            }
        }

        return authToken;
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // Matches only the exact MultiFactorAuthenticationToken class that the two password
        // providers build and pass in directly.
        return MultiFactorAuthenticationToken.class.equals(authentication);
    }
}
