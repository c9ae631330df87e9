package hu.briletix.winpa.messages;

import lombok.Data;

/**
 * Common request body: a free object, a text and the legacy flag of the older client.
 */
@Data
public class Request {
	private Object object;
	private String text;
	/**
	 * A Boolean rather than a boolean, so it stays null when the client omits the flag.
	 */
	private Boolean legacyRequest;
}
