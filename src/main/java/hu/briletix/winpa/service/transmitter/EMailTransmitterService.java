/*
 * Sends single e-mails over SMTP. sendMail copies matching properties, such as recipient, subject
 * and body, from an EMailTransmitterReq into a TransmitterReq. It then fills in server, credential
 * and sender settings from application properties and hands the request to sendConfiguredMail,
 * which builds a fresh mail sender and sends one multipart UTF-8 message. init decrypts the
 * configured password once at startup, before sendMail uses it.
 */
package hu.briletix.winpa.service.transmitter;

import hu.briletix.winpa.security.SecurityService;

import jakarta.annotation.PostConstruct;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.util.Properties;

import org.apache.commons.io.FilenameUtils;
import org.modelmapper.ModelMapper;
import org.modelmapper.convention.MatchingStrategies;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;

@Service
public class EMailTransmitterService {

    private static final Logger log = LoggerFactory.getLogger(EMailTransmitterService.class);

    @Value("${app.mail.smtp.host:}")
    String smtpHost;

    @Value("${app.mail.smtp.port:0}")
    Integer smtpPort;

    @Value("${app.mail.smtp.starttls.enable:false}")
    Boolean smtpStartTlsEnable;

    @Value("${app.mail.smtp.auth:true}")
    Boolean smtpAuth;

    @Value("${app.mail.smtp.ssl.trust:}")
    String smtpTrust;

    @Value("${app.mail.smtp.userName:}")
    String smtpUsername;

    @Value("${app.mail.smtp.password:}")
    String smtpPassword;

    @Value("${app.mail.smtp.from:}")
    String smtpFrom;

    @Autowired
    SecurityService securityService;

    @PostConstruct
    public void init() {
        // Replaces the configured value in place with its decrypted form, which sendMail then
        // passes on as the login password.
        smtpPassword = securityService.decryptPassword(smtpPassword);
    }

    /**
     * Reads every setting from the request rather than from the injected properties, so a caller
     * can send through a server other than the configured one.
     */
    public void sendConfiguredMail(TransmitterReq request) throws MessagingException {

        log.debug("Csatlakozáshoz a következő adatok lettek megadva:\n" + request);

        // A new sender is built on each call, so no connection settings carry over between sends.
        JavaMailSenderImpl mailSender = new JavaMailSenderImpl();

        Properties props = mailSender.getJavaMailProperties();
        props.put("mail.smtp.host", request.getHost());
        props.put("mail.smtp.port", request.getPort());

        props.put("mail.smtp.starttls.enable", request.getUseTls());
        props.put("mail.smtp.auth", request.getAuth());
        // Without an explicit trust setting, the default certificate validation applies.
        if (request.getSslTrust() != null && !request.getSslTrust().isEmpty())
            props.put("mail.smtp.ssl.trust", request.getSslTrust());
        props.put("mail.smtp.ssl.socketFactory", "javax.net.ssl.SSLSocketFactory");

        mailSender.setJavaMailProperties(props);

        // Credentials are set only when authentication is on; getAuth() must not be null, because
        // it is unboxed here.
        if (request.getAuth()) {
            mailSender.setUsername(request.getUserName());
            mailSender.setPassword(request.getUserPassword());

            log.debug("Sikeres session. Autentikációval. " + request.getHost() + ":" + request.getPort());
        } else {
            log.debug("Sikeres session. Autentikáció nélkül. " + request.getHost() + ":" + request.getPort());
        }

        Session session = mailSender.getSession();
        MimeMessage message = new MimeMessage(session);
        // true makes the message multipart, which the optional attachment needs; the body below is
        // sent as HTML.
        MimeMessageHelper helper = new MimeMessageHelper(message, true, "UTF-8");
        helper.setFrom(new InternetAddress(request.getSmtpFrom()));
        helper.setTo(new InternetAddress(request.getSmtpTo()));
        helper.setSubject(request.getSmtpSubject());
        helper.setText(request.getSmtpBody(), true);
        // Attaches the file only if the path is set and the file exists, keeping its own name: for
        // example, /data/out/a.xml is attached as a.xml.
        if (request.getEfjXmlPath() != null && new File(request.getEfjXmlPath()).exists())
            helper.addAttachment(FilenameUtils.getName(request.getEfjXmlPath()),
                    new File(request.getEfjXmlPath()));
        mailSender.send(message);

        log.debug("Üzenet sikeresen elküldve.");
    }

    public void sendMail(EMailTransmitterReq request) throws MessagingException {
        ModelMapper modelMapper = new ModelMapper();
        // STRICT matching copies only properties whose names match exactly.
        modelMapper.getConfiguration().setMatchingStrategy(MatchingStrategies.STRICT);

        TransmitterReq transmitterReq = new TransmitterReq();
        modelMapper.map(request, transmitterReq);

        // These values are set after mapping, so they replace anything the mapping copied into the
        // same fields.
        transmitterReq.setMode(TransmitterReq.Mode.EMAIL);
        transmitterReq.setHost(smtpHost);
        transmitterReq.setPort(smtpPort);
        transmitterReq.setAuth(smtpAuth);
        transmitterReq.setUseTls(smtpStartTlsEnable);
        transmitterReq.setSslTrust(smtpTrust);
        transmitterReq.setUserName(smtpUsername);
        transmitterReq.setUserPassword(smtpPassword);
        transmitterReq.setSmtpFrom(smtpFrom);

        sendConfiguredMail(transmitterReq);
    }
}
