/*
 * Issues one-time login codes by e-mail and checks them for the multi-factor step. A code is
 * generated for each username and stored with its creation time in a map. That map is kept under a
 * fixed key in the shared DataStoreService data, and the code is mailed through a Thymeleaf
 * template. Every read or change of the map goes through dataStoreService.operate. Expired entries
 * are purged before each send and check, and also on the scheduled cleanup. init must run first,
 * because the other methods cast the entry it creates.
 */
package hu.briletix.winpa.security.multifactor;

import com.fasterxml.jackson.annotation.JsonProperty;

import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.DataStoreService;
import hu.briletix.winpa.service.transmitter.EMailTransmitterReq;
import hu.briletix.winpa.service.transmitter.EMailTransmitterService;

import jakarta.annotation.PostConstruct;
import jakarta.mail.MessagingException;

import java.io.IOException;
import java.io.Serializable;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.RandomStringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.stereotype.Component;
import org.thymeleaf.context.Context;
import org.thymeleaf.spring6.SpringTemplateEngine;

@Component
@Slf4j
public class MFACodeProvider implements MFAProviderIntf {
    /**
     * Key of the code map inside the data store; init creates the map only if it is absent, so an
     * existing map is kept.
     */
    private final String CODE_LIST = "mfaCodeList";
    /**
     * Lifetime in seconds; with the default of 300, codes expire after five minutes.
     */
    @Value("${app.mfa.code.lifetime:300}")
    private long codeLifeTimeSeconds;
    @Value("${app.mfa.code.length:6}")
    private Integer codeLen;
    @Value("${app.mfa.code.letters:true}")
    private boolean codeUseLetters;
    @Value("${app.mfa.code.numbers:true}")
    private boolean codeUseNumbers;
    @Autowired
    private EMailTransmitterService eMailTransmitterService;

    @Autowired
    SpringTemplateEngine templateEngine;

    @Autowired
    DataStoreService dataStoreService;

    @PostConstruct
    private void init() throws IOException, ClassNotFoundException {
        dataStoreService.operate(data -> {
            if (!data.containsKey(CODE_LIST)) data.put(CODE_LIST, new HashMap<>());
        });
    }

    private HashMap<String, TFACode> getCodeList(HashMap<String, Object> data) {
        return (HashMap<String,TFACode>)data.get(CODE_LIST);
    }

    private String generateCode(String key ) throws IOException, ClassNotFoundException {
        // With start and end both 0, characters are drawn from printable ASCII and filtered by the
        // letter and digit flags, so the defaults give six alphanumeric characters. SecureRandom
        // makes the code unpredictable.
        String code = RandomStringUtils.random(codeLen, 0, 0, codeUseLetters, codeUseNumbers, null, new SecureRandom());
        // Stored under the username, so a new code replaces any earlier unused code for that user.
        addCode(key, code);
        log.debug("2FA AuthCode generated for ({})", key);
        return code;
    }

    private void addCode(String key, String code) throws IOException, ClassNotFoundException {
        dataStoreService.operate(data -> getCodeList(data).put(key, new TFACode(code)));
    }

    private boolean checkCode(String key, String code ) throws IOException, ClassNotFoundException {
        // Carries the result out of the callback, which cannot assign to a local variable.
        AtomicBoolean succeeded = new AtomicBoolean();
        dataStoreService.operate(data -> {
            HashMap<String, TFACode> codeList = getCodeList(data);
            // Purging first means an expired code fails even when it matches.
            removeExpiredCodes(codeList);
            if (!codeList.containsKey(key)) {
                succeeded.set( false );
                return;
            }
            TFACode tfaCode = codeList.get(key);
            // A null code matches only a null stored code, and generateCode never stores one, so a
            // null code always fails here.
            succeeded.set( code == null ? tfaCode.getCode() == null : code.equals( tfaCode.getCode() ) );
            // Only a correct code is removed; a wrong guess leaves the stored code usable until it
            // expires.
            if (succeeded.get()) codeList.remove(key);
        });
        return succeeded.get();
    }

    private void removeCode(String key) throws IOException, ClassNotFoundException {
        dataStoreService.operate(data -> getCodeList(data).remove(key));
    }

    public void removeExpiredCodes() throws IOException, ClassNotFoundException {
        dataStoreService.operate(data -> removeExpiredCodes( getCodeList(data) ));
    }

    private void removeExpiredCodes(@NonNull HashMap<String, TFACode> codeList) {
        // Example: with the 300-second default and a current time of 1,000,000 ms, entries stamped
        // before 700,000 ms are removed.
        long expiredBefore = System.currentTimeMillis() - (codeLifeTimeSeconds * 1000);
        codeList.entrySet().removeIf(entry -> entry.getValue().getTimestamp() < expiredBefore);
    }

    private void sendCodeByEmail(String emailAddress, String code) throws MessagingException {
        EMailTransmitterReq emailReq = new EMailTransmitterReq();
        emailReq.setSmtpTo(emailAddress);

        emailReq.setSmtpSubject("Bejelentkezési azonosító");
        Context templateContext = new Context(Locale.getDefault());
        templateContext.setVariable("code", code);
        emailReq.setSmtpBody(templateEngine.process("mfaCodeMailMessage.html", templateContext));

        log.debug(String.format("Send 2FA verification code email to: %s", emailAddress));
        eMailTransmitterService.sendMail(emailReq);
    }

    @Override
    public String sendVerificationRequest(UserModel user) throws IOException, ClassNotFoundException {
        removeExpiredCodes(); // scheduler will do it from time to time also!

        // The code is stored before the address is checked, so a user without an e-mail still gets
        // an entry that lives until it expires.
        String code = generateCode(user.getUsername());

        try {
            if (user.getEmail() == null) throw new MessagingException("Hiányzó e-mail cím!");
            sendCodeByEmail(user.getEmail(), code);
            return "A bejelentkezési azonosítóját elküldtük az e-mail címére.";
        } catch (MessagingException e) {
            // Mail failures, including a missing address, surface as an authentication service
            // error that keeps the original message.
            throw new AuthenticationServiceException(e.getMessage(), e );
        }
    }

    @Override
    public boolean verify(UserModel user, String code ) throws BadCredentialsException, IOException, ClassNotFoundException {
        removeExpiredCodes(); // remove outdated codes

        String key = user.getUsername();

        // Never returns false: a missing, expired or wrong code throws BadCredentialsException
        // instead.
        if (checkCode(key, code)) {
            removeCode(key);
            return true;
        }

        throw new BadCredentialsException( "Hibás azonosító kód.");
    }

    @Override
    public void cleanExpiredTokens() throws IOException, ClassNotFoundException {
        this.removeExpiredCodes();
    }

    @Override
    public boolean supports(MFAType type) {
        return MFAType.CODE.equals(type);
    }


    /**
     * Serializable so it can be held in the data store; the timestamp is the creation time in
     * epoch milliseconds and drives expiry.
     */
    @Data
    @AllArgsConstructor
    private static final class TFACode implements Serializable {
        private static final long serialVersionUID = 1L;

        @JsonProperty
        private final String code;

        @JsonProperty
        private final long timestamp;

        /**
         * Stamps the current time; the generated all-args constructor takes an explicit timestamp
         * instead.
         */
        public TFACode(String code) {
            this.code = code;
            this.timestamp = System.currentTimeMillis();
        }
    }
}
