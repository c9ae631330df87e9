/*
 * E-mail request data: recipient, subject and body, on top of the inherited transmitter request
 * fields.
 */
package hu.briletix.winpa.service.transmitter;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class EMailTransmitterReq extends AbstractTransmitterReq {

    String smtpTo;
    String smtpSubject;
    String smtpBody;
}
