package hu.briletix.winpa.security.auth;

import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * Authentication request built from the JWT of an incoming request: the principal is the user name
 * read from the token, the credentials are the token itself. It is never authenticated; the JWT
 * provider replaces it with an authenticated token when the JWT carries authorities.
 */
public class JwtAuthenticationToken extends AbstractAuthenticationToken {

    private final String userName;
    private final String jwtToken;

    public JwtAuthenticationToken(String userName, String jwtToken) {
        // Null authorities give an empty list, so this request grants nothing.
        super(null);
        this.userName = userName;
        this.jwtToken = jwtToken;
        super.setAuthenticated(false);
    }

    @Override
    public Object getCredentials() {
        // The raw JWT is the credential the provider checks.
        return this.jwtToken;
    }

    @Override
    public Object getPrincipal() {
        return this.userName;
    }

    @Override
    public void setAuthenticated(boolean authenticated) {
        // Refusing true keeps this request unauthenticated; the provider must return a new token
        // instead.
        if (authenticated) {
            throw new IllegalArgumentException("A JWT authentikációs kérés nem jelölhető authentikáltnak.");
        }
        super.setAuthenticated(false);
    }
}
