/*
 * Login reply: the common Response fields plus the issued token and, when a second factor is
 * required, its type and prompt message.
 */
package hu.briletix.winpa.security.request;

import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.security.auth.multifactor.MFAType;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class LoginResp extends Response {
	String authToken;
	
	boolean verificationRequired;
	MFAType verificationType;
	String verificationMessage;
}
