package hu.briletix.winpa.security.auth;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;

/**
 * First step of the two-step login: wraps the pre-authenticated token (user name and the user's
 * authorities) of a successful password/directory check. It carries no authorities itself and is
 * not authenticated; the MFA provider decides whether the authorities are granted.
 */
public class MultiFactorAuthenticationToken extends AbstractAuthenticationToken {

    private final PreAuthenticatedAuthenticationToken preAuthenticatedToken;

    public MultiFactorAuthenticationToken(PreAuthenticatedAuthenticationToken preAuthenticatedToken) {
        // Has no authorities of its own; those of the wrapped token wait for the MFA check.
        super(null);
        this.preAuthenticatedToken = preAuthenticatedToken;
        super.setAuthenticated(false);
    }

    public PreAuthenticatedAuthenticationToken getPreAuthenticatedToken() {
        return this.preAuthenticatedToken;
    }

    @Override
    public Object getCredentials() {
        // Delegates to the wrapped token, so the principal and credentials are those of the first
        // step.
        return this.preAuthenticatedToken.getCredentials();
    }

    @Override
    public Object getPrincipal() {
        return this.preAuthenticatedToken.getPrincipal();
    }

    @Override
    public void setAuthenticated(boolean authenticated) {
        // Refusing true stops this half-finished login from passing as authenticated.
        if (authenticated) {
            throw new IllegalArgumentException("Az MFA token nem jelölhető authentikáltnak.");
        }
        super.setAuthenticated(false);
    }
}
