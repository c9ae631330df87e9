package stubs;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Stand-in SMTP server on localhost:3025; every mail it receives is printed.
 */
public class SmtpStandIn {

	static GreenMail start() {
		GreenMail mail = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		System.out.println("SMTP stand-in on localhost:3025");
		return mail;
	}
}
