// Stand-in for this machine, not part of the program: SMTP server (see README, Stand-ins).
package stubs;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;

/**
 * Stand-in SMTP server on localhost:3025 (-Dstubs.smtp.port); every mail it receives is printed
 * (recipients, subject, body, attachment names), so that e.g. the MFA login code can be read.
 */
public class SmtpStandIn {

	static GreenMail start() {
		int port = Integer.getInteger("stubs.smtp.port", 3025);
		GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// Received mail stays in memory and is never relayed onward, unlike a real SMTP server.
		mail.start();
		Thread printer = new Thread(() -> {
			int printed = 0;
			while (true) {
				if (!mail.waitForIncomingEmail(60_000, printed + 1)) {
					continue;
				}
				MimeMessage[] messages = mail.getReceivedMessages();
				for (; printed < messages.length; printed++) {
					try {
						System.out.printf("SMTP stand-in: mail to %s, subject: %s%n%s%n",
								GreenMailUtil.getAddressList(messages[printed].getAllRecipients()),
								messages[printed].getSubject(), text(messages[printed]));
					} catch (Exception e) {
						System.out.println("SMTP stand-in: " + e.getMessage());
					}
				}
			}
		}, "smtp-printer");
		printer.setDaemon(true);
		printer.start();
		System.out.println("SMTP stand-in on localhost:" + port);
		return mail;
	}

	/** The decoded text parts of a mail and the names of its attachments. */
	private static String text(Part part) throws Exception {
		if (part.getFileName() != null) {
			return "[attachment: " + part.getFileName() + ", " + part.getInputStream().readAllBytes().length + " bytes]\n";
		}
		Object content = part.getContent();
		if (content instanceof Multipart multipart) {
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < multipart.getCount(); i++) {
				text.append(text(multipart.getBodyPart(i)));
			}
			return text.toString();
		}
		return content instanceof String string ? string : "";
	}
}
