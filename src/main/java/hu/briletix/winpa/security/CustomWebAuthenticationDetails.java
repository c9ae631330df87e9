/*
 * Holds per-request login details. These are the JWT and winpa tokens taken from the request, the
 * resolved user model, and the multi-factor state: verification code, whether MFA is required, its
 * type and its message. The request constructor fills the tokens at once through setRequest, while
 * the no-argument constructor leaves them empty. JwtTokenService is fetched from the Spring
 * context because instances are created with new.
 */
package hu.briletix.winpa.security;

import hu.briletix.winpa.config.SpringContext;
import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.multifactor.MFAType;

import jakarta.servlet.http.HttpServletRequest;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.security.web.authentication.WebAuthenticationDetails;

@Getter
@Setter
public class CustomWebAuthenticationDetails extends WebAuthenticationDetails {

    private final Tokens tokens;
    private UserModel userModel;
    private String verificationCode;
    private boolean mfaRequired;
    private MFAType mfaType;
    private String mfaMessage;
    private HttpServletRequest request;
    private final JwtTokenService jwtTokenService;

    public CustomWebAuthenticationDetails(HttpServletRequest request) {
        super(request);
        this.tokens = new Tokens();
        this.jwtTokenService = SpringContext.getApplicationContext().getBean(JwtTokenService.class);
        setRequest(request);
    }

    public CustomWebAuthenticationDetails() {
        // WebAuthenticationDetails is given an empty remote address and no session id.
        super("", null);
        this.tokens = new Tokens();
        this.request = null;
        this.jwtTokenService = SpringContext.getApplicationContext().getBean(JwtTokenService.class);
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
        String authHeader = request.getHeader(HttpHeaders.AUTHORIZATION);
        String jwtAuthToken = null;
        if (authHeader != null) {
            jwtAuthToken = jwtTokenService.resolveToken(authHeader);
        }
        // On GET, an authToken query parameter overrides any token from the Authorization header;
        // when both are present, the parameter wins.
        if (request.getMethod().equals(HttpMethod.GET.name()) && request.getParameter("authToken") != null) {
            jwtAuthToken = request.getParameter("authToken");
        }
        if (jwtAuthToken != null) {
            tokens.setJwtToken(jwtAuthToken);
        }
        // The winpa token comes from the winpaToken parameter on GET and from the Winpa-Token
        // header otherwise; unlike the JWT, it is set even when null.
        tokens.setWinpaToken(request.getMethod().equals(HttpMethod.GET.name())
                ? request.getParameter("winpaToken")
                : request.getHeader("Winpa-Token")
        );
    }

    @Getter
    @Setter
    @EqualsAndHashCode
    @ToString
    public static final class Tokens {
        private String jwtToken;
        private String winpaToken;
    }
}
