package hu.briletix.winpa.security.multifactor;

import hu.briletix.winpa.model.UserModel;

import java.io.IOException;

import org.springframework.security.authentication.AuthenticationServiceException;

public interface MFAProviderIntf {

    /**
     * Send a verification request using the specified multi-factor authentication method.
     *
     * @param user The UserModel object of the user to send the verification request to.
     * @return a message describing the sent verification request.
     * @throws AuthenticationServiceException If there is an error in the authentication service.
     */
    String sendVerificationRequest(UserModel user) throws AuthenticationServiceException, IOException, ClassNotFoundException;

    /**
     * Verifies the multi-factor authentication for a user.
     *
     * @param user The UserModel object of the user to verify.
     * @param code The verification code sent to the user's MFA device.
     * @return true if the verification is successful, otherwise false.
     */
    boolean verify(UserModel user, String code) throws AuthenticationServiceException, IOException, ClassNotFoundException;

    /**
     * Cleans up any expired tokens.
     */
    void cleanExpiredTokens() throws IOException, ClassNotFoundException;


    /**
     * Checks if the given MFAType is supported.
     *
     * @param type The MFAType to check support for.
     * @return True if the MFAType is supported, otherwise False.
     */
    boolean supports(MFAType type);

}
