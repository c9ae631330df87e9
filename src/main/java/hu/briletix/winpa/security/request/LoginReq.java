package hu.briletix.winpa.security.request;

import hu.briletix.winpa.messages.Request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Body of login (userName, password, optional verificationCode) and of verify (verificationCode).
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class LoginReq extends Request {
	String userName;

	/**
	 * Kept out of toString, so logging the request never prints the password.
	 */
	@ToString.Exclude
	String password;

	String verificationCode;
}
