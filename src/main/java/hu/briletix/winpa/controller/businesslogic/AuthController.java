/*
 * Exposes the login, second-factor verification, logout, token renewal and token creation
 * endpoints under /api/public/auth, plus two directory-service helpers. Login and verify both push
 * a UsernamePasswordAuthenticationToken through the AuthenticationManager and read the resulting
 * CustomWebAuthenticationDetails for the JWT and the user model. Verify and renewToken depend on
 * an Authentication already held in the SecurityContextHolder. Every endpoint catches its own
 * exceptions, passes a message, the response and the exception to ResponseHelper, and logs the
 * LogMessage it returns. It then still returns the response object, so failures reach the client
 * as a normal return value rather than a thrown exception.
 */
package hu.briletix.winpa.controller.businesslogic;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.Request;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.security.SecurityService;
import hu.briletix.winpa.security.auth.CustomWebAuthenticationDetails;
import hu.briletix.winpa.security.auth.ad.ADService;
import hu.briletix.winpa.security.auth.ad.AdWinPAGroupsResp;
import hu.briletix.winpa.security.request.LoginReq;
import hu.briletix.winpa.security.request.LoginResp;
import hu.briletix.winpa.service.system.LogMessage;

import jakarta.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.env.Environment;
import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/public/auth")
@ConditionalOnProperty(name = "spring.main.web-application-type", havingValue = "servlet")
public class AuthController {
    private static final Logger
            log = LoggerFactory.getLogger(AuthController.class);

    @Autowired
    ADService adService;

    @Autowired
    AuthenticationManager authenticationManager;

    @Autowired
    Environment env;

    @Autowired
    SecurityService securityService;

    @Autowired
    ResponseHelper responseHelper;

    /**
     * POST /api/public/auth/login
     *
     * @param loginRequest
     * @param httpRequest  HTTP szerver request
     * @return validált response
     */
    @PostMapping("login")
    public LoginResp login(@RequestBody LoginReq loginRequest, HttpServletRequest httpRequest) {
        // Created before the try block so the catch clause can attach error details to the same
        // object that is returned.
        LoginResp response = new LoginResp();

        try {
            UsernamePasswordAuthenticationToken authToken = new UsernamePasswordAuthenticationToken(
                    loginRequest.getUserName(),
                    loginRequest.getPassword());
            // The details object carries the HTTP request data plus the submitted verification
            // code into the AuthenticationManager, so whichever provider handles the token can
            // read the code alongside the user name and password.
            CustomWebAuthenticationDetails loginDetails = new CustomWebAuthenticationDetails(httpRequest);
            loginDetails.setVerificationCode(loginRequest.getVerificationCode());
            authToken.setDetails(loginDetails);

            // Userneve, jelszava ok. Pl. web service authentikációnál itt befejeződik.
            Authentication auth = authenticationManager.authenticate(authToken);

            // The cast assumes the manager hands back CustomWebAuthenticationDetails; any other
            // details type raises ClassCastException, which lands in the catch below and yields an
            // error response.
            CustomWebAuthenticationDetails authDetails = (CustomWebAuthenticationDetails) auth.getDetails();

            response.setAuthToken(authDetails.getTokens().getJwtToken());
            // While a second factor is still required the user model is withheld; it is sent only
            // here, when no factor is needed, or later by verify once the code has been accepted.
            if (!authDetails.isMfaRequired()) {
                response.setObject(authDetails.getUserModel());
            }

            // These three verification fields tell the client whether to call verify next and what
            // kind of code to ask for.
            response.setVerificationRequired(authDetails.isMfaRequired());
            response.setVerificationType(authDetails.getMfaType());
            response.setVerificationMessage(authDetails.getMfaMessage());

        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Bejelentkezési hiba.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    /**
     * POST /api/public/auth/logout
     *
     * @param httpRequest HTTP szerver request
     * @return validált response
     */
    @PostMapping("logout")
    public Response logout(HttpServletRequest httpRequest) {
        // A LoginResp is built although the method is declared to return Response, which compiles
        // only because LoginResp is a Response subtype.
        LoginResp response = new LoginResp();

        try {
            securityService.logout();
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("A kijelentkezés során hiba történt.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    /**
     * @param loginReq Verifikációs kód.
     * @return Validált response.
     */
    @PostMapping("verify")
    public LoginResp verify(@RequestBody LoginReq loginReq) {
        LoginResp response = new LoginResp();

        // Relies on the Authentication stored in the SecurityContext by an earlier login; if none
        // is present, auth is null, getDetails() throws NullPointerException, and the generic
        // catch reports it.
        try {
            // Már sikeresen autentikáltuk az eddigi adatokat vagyis userneve és jelszava.

            Authentication auth =
                    SecurityContextHolder.getContext().getAuthentication();

            // ...authentikációnál eltárolt adatok
            CustomWebAuthenticationDetails details =
                    (CustomWebAuthenticationDetails) auth.getDetails();
            // The stored details instance is changed in place, so the new code replaces the one
            // recorded at login, and this same instance is then attached to the fresh token.
            details.setVerificationCode(loginReq.getVerificationCode());

            // Principal and credentials are copied from the stored Authentication so the user does
            // not resend them; only the verification code differs between the login and verify
            // authenticate calls.
            UsernamePasswordAuthenticationToken authToken = new UsernamePasswordAuthenticationToken(
                    auth.getPrincipal(),
                    auth.getCredentials());
            authToken.setDetails(details);

            // Ellenőrzi a beírt kódot és 'principal'-t tartalmazó Authentication
            // példányt állít elő sikeres autentikáció esetén.
            Authentication resultToken = authenticationManager.authenticate(authToken);

            CustomWebAuthenticationDetails resultDetails = (CustomWebAuthenticationDetails) resultToken.getDetails();

            response.setAuthToken(resultDetails.getTokens().getJwtToken());

            // The user model is set unconditionally here because authenticate returns only on
            // success and throws otherwise.
            response.setObject(resultDetails.getUserModel());

        } catch (AuthenticationCredentialsNotFoundException ex) {
            // This catch must stay above the generic Exception catch, since Java rejects a catch
            // for a subclass placed after one for its superclass; it gives missing-credential
            // failures their own message.
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Autentikációs hiba.", response, ex);
            log.error(logMessage.toString(), ex);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Az ellenőrzés során hiba történt.", response, ex);
            log.error(logMessage.toString(), ex);
            // Only this branch also logs the error list of the response after the helper has
            // filled it.
            log.error(response.getErrors().toString(), ex);
        }
        return response;
    }

    @PostMapping("ad/winpaGroups")
    public AdWinPAGroupsResp adGetWinPAGroups() {
        AdWinPAGroupsResp response = new AdWinPAGroupsResp();
        // Looks up the group memberships for the user name that adService itself reports, so no
        // request body is involved.
        try {
            // MEMO: AD specifikus.
            response.setGroupsMemberships(adService.getWinPAGroups(adService.getUserName()));
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("AD csoport lekérdezési hiba.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    @PostMapping("ad/test/ldap")
    public Response testLdap(@RequestBody Request request) {
        Response response = new Response();
        try {
            // The object field of the request is turned into a string and passed, together with
            // its text field, to adService.authenticate; a null object throws
            // NullPointerException, which is caught below. On success the response goes back with
            // no added content.
            adService.authenticate(request.getObject().toString(), request.getText());
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("LDAP tesztelési hiba.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    /**
     * POST /api/public/auth/renewToken
     *
     * @param httpRequest
     * @return validált response
     */
    @PostMapping("renewToken")
    public LoginResp renewToken(HttpServletRequest httpRequest) {
        LoginResp response = new LoginResp();

        try {

            Authentication auth = SecurityContextHolder.getContext().getAuthentication();
            // The details are read from the current Authentication before the new token is issued,
            // so the user model returned is the one stored at authentication time.
            CustomWebAuthenticationDetails authDetails = (CustomWebAuthenticationDetails) auth.getDetails();

            String jwtAuthToken = securityService.renewToken();

            response.setAuthToken(jwtAuthToken);

            response.setObject(authDetails.getUserModel());
            // Renewal never asks for a second factor, so the flag is set to false explicitly.
            response.setVerificationRequired(false);

        } catch (Exception ex) {

            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Token megújítás sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);

        }
        return response;
    }

    /**
     * POST /api/public/auth/createToken
     *
     * @param httpRequest
     * @return validált response
     */
    @PostMapping("createToken")
    public LoginResp createToken(HttpServletRequest httpRequest) {
        LoginResp response = new LoginResp();

        try {

            // No SecurityContext lookup happens here; the token comes straight from
            // securityService, and the response deliberately carries no user model.
            String jwtAuthToken = securityService.createToken();

            response.setAuthToken(jwtAuthToken);

            // a tokenben nem küldünk userModelt
            response.setObject(null);
            response.setVerificationRequired(false);

        } catch (Exception ex) {

            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Token létrehozás sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);

        }
        return response;
    }
}
