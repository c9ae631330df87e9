/*
 * Carries authentication data for one request through Spring Security. When built from a servlet
 * request, it takes a JWT from the Authorization header or a GET authToken parameter, and a second
 * token from a header or a GET parameter, and stores both in a shared Tokens holder. It also holds
 * mutable slots for the user model, the verification code, the MFA state and a privilege map keyed
 * by integer, which other code fills in later.
 */
package hu.briletix.winpa.security.auth;

import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.JwtTokenService;
import hu.briletix.winpa.security.acl.privilege.Privilege;
import hu.briletix.winpa.security.auth.multifactor.MFAType;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.HashSet;

import lombok.Data;

import org.springframework.security.web.authentication.WebAuthenticationDetails;

public class CustomWebAuthenticationDetails extends WebAuthenticationDetails {

    /**
     * Mutable holder for the two raw token strings; Lombok generates its getters, setters, equals,
     * hashCode and toString.
     */
    @Data
    public static final class Tokens{
        private String jwtToken;
        private String winpaToken;
    }
    /**
     * Final, so the holder instance never changes; setRequest and callers of getTokens write into
     * this same object.
     */
    private final Tokens tokens = new Tokens();
    private UserModel userModel;
    private String verificationCode;
    private boolean mfaRequired;
    private MFAType mfaType;
    private String mfaMessage;
    private HttpServletRequest request;

    /**
     * Package-private and unset until setPrivilegesForDepartments is called, so it is null before
     * then.
     */
    HashMap<Integer, HashSet<Privilege>> privilegesForDepartments;

    /**
     * The superclass reads the remote address and session id from the request before setRequest
     * extracts the tokens.
     */
    public CustomWebAuthenticationDetails(HttpServletRequest request) {
       super(request);
       setRequest(request);
    }

    /**
     * Builds details with an empty remote address and no session or request; both tokens stay null
     * because setRequest is never called.
     */
    public CustomWebAuthenticationDetails() {
        super("", null);
        this.request = null;
    }

    /**
     * Expects a non-null request. For a GET carrying authToken=abc and also an Authorization
     * header, the query value abc wins because it is assigned after the header value.
     */
    public void setRequest(HttpServletRequest request){
        this.request = request;
        String authHeader = request.getHeader("Authorization");
        String jwtAuthToken = null;
        if(authHeader!=null) jwtAuthToken = JwtTokenService.resolveToken(authHeader);
        // GET requests may carry the tokens as query parameters
        if (request.getMethod().equals("GET") && request.getParameter("authToken") != null)
            jwtAuthToken = request.getParameter("authToken");
        // Only a found token is stored, so a call without one keeps any JWT set earlier.
        if(jwtAuthToken != null) {
            this.tokens.setJwtToken(jwtAuthToken);
        }
        // Unlike the JWT, this token is always overwritten, with null when the header or parameter
        // is absent.
        this.tokens.setWinpaToken(request.getMethod().equals("GET") ?
                request.getParameter("winpaToken") : request.getHeader("Winpa-Token"));
    }

    public UserModel getUserModel() {
        return this.userModel;
    }

    public String getVerificationCode() {
        return this.verificationCode;
    }

    public boolean isMfaRequired() {
        return this.mfaRequired;
    }

    public MFAType getMfaType() {
        return this.mfaType;
    }

    public String getMfaMessage() {
        return this.mfaMessage;
    }

    public HashMap<Integer, HashSet<Privilege>> getPrivilegesForDepartments() {
        return this.privilegesForDepartments;
    }

    public void setUserModel(final UserModel userModel) {
        this.userModel = userModel;
    }

    public void setVerificationCode(final String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setMfaRequired(final boolean mfaRequired) {
        this.mfaRequired = mfaRequired;
    }

    public void setMfaType(final MFAType mfaType) {
        this.mfaType = mfaType;
    }

    public void setMfaMessage(final String mfaMessage) {
        this.mfaMessage = mfaMessage;
    }

    public void setPrivilegesForDepartments(final HashMap<Integer, HashSet<Privilege>> privilegesForDepartments) {
        this.privilegesForDepartments = privilegesForDepartments;
    }

    /**
     * Returns the live holder, so setters called on it change this object's tokens.
     */
    public Tokens getTokens() {
        return this.tokens;
    }

    /**
     * Null for objects built with the no-argument constructor.
     */
    public HttpServletRequest getRequest() {
        return this.request;
    }
}
