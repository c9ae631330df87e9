/*
 * Issues and checks one-time login codes sent by e-mail. Codes live in a map from username to a
 * timestamped entry, kept under one key of the shared DataStoreService data, and every read or
 * change of that map runs inside dataStoreService.operate. sendVerificationRequest prunes expired
 * entries, stores a fresh random code and mails it; verify prunes again, compares the submitted
 * code and removes the entry on success. init must run first so that the map exists.
 */
package hu.briletix.winpa.security.auth.multifactor;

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
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import org.apache.commons.lang.RandomStringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.stereotype.Component;
import org.thymeleaf.context.Context;
import org.thymeleaf.spring6.SpringTemplateEngine;

@Component
public class MFACodeProvider implements MFAProviderIntf {

  private static final Logger log = LoggerFactory.getLogger(MFACodeProvider.class);
  private static final SecureRandom SECURE_RANDOM = new SecureRandom();
  /**
   * Key of the code map inside the shared data store; every helper reaches the map through
   * getCodeList with this key.
   */
  private final String CODE_LIST = "mfaCodeList";

  @Value("${app.mfa.code.lifetime:300}")
  private long codeLifeTimeSeconds;

  @Value("${app.mfa.code.length:6}")
  private Integer codeLen;

  @Value("${app.mfa.code.letters:true}")
  private boolean codeUseLetters;

  @Value("${app.mfa.code.numbers:true}")
  private boolean codeUseNumbers;

  @Autowired private EMailTransmitterService eMailTransmitterService;

  @Autowired SpringTemplateEngine templateEngine;

  @Autowired DataStoreService dataStoreService;

  /**
   * Creates an empty code map only when the store has none, so an existing map is kept; without it
   * getCodeList would return null.
   */
  @PostConstruct
  private void init() throws IOException, ClassNotFoundException {
    dataStoreService.operate(
        data -> {
          if (!data.containsKey(CODE_LIST)) {
            data.put(CODE_LIST, new HashMap<String, TFACode>());
          }
          return null;
        });
  }

  /**
   * Get code list.
   *
   * @param data
   * @return
   */
  private HashMap<String, TFACode> getCodeList(HashMap<String, Object> data) {

    return (HashMap<String, TFACode>) data.get(CODE_LIST);
  }

  /**
   * Kód generálás.
   *
   * @param key
   * @return
   * @throws IOException
   * @throws ClassNotFoundException
   */
  private String generateCode(String key) throws IOException, ClassNotFoundException {

    // With start and end both 0 and the defaults (length 6, letters and numbers on), the code is
    // six ASCII letters or digits drawn from the shared SecureRandom.
    String code =
        RandomStringUtils.random(codeLen, 0, 0, codeUseLetters, codeUseNumbers, null, SECURE_RANDOM);
    addCode(key, code);
    log.debug("2FA AuthCode generated for ({})", key);
    return code;
  }

  /**
   * Kód hozzáadás.
   *
   * @param key
   * @param code
   * @throws IOException
   * @throws ClassNotFoundException
   */
  private void addCode(String key, String code) throws IOException, ClassNotFoundException {

    // The map is keyed by username, so a new code replaces any earlier one for the same user and
    // only the latest code can pass.
    dataStoreService.operate(data -> getCodeList(data).put(key, new TFACode(code)));
  }

  /**
   * Kód ellenőrzés.
   *
   * @param key
   * @return
   * @throws IOException
   * @throws ClassNotFoundException
   */
  private boolean checkCode(String key, final String code) throws IOException, ClassNotFoundException {

    AtomicBoolean succeeded = new AtomicBoolean();
    dataStoreService.operate(
        data -> {
            HashMap<String, TFACode> codeList = getCodeList(data);
            // Expired entries are pruned first, so a correct but expired code finds no key and
            // fails.
            removeExpiredCodes(codeList);
            if (codeList.containsKey(key)) {
                TFACode tfaCode = codeList.get(key);
                // A null code matches only a stored null; otherwise String.equals makes the
                // comparison case-sensitive.
                succeeded.set(code == null ? tfaCode.getCode() == null : code.equals(tfaCode.getCode()));
                if (succeeded.get()) {
                    // Only a match consumes the entry; a wrong guess leaves it in place until it
                    // expires or is replaced.
                    codeList.remove(key);
                }
            } else {
                succeeded.set(false);
            }
            return null;
        });

    return succeeded.get();
  }

  /**
   * Kód törlés.
   *
   * @param key
   * @throws IOException
   * @throws ClassNotFoundException
   */
  private void removeCode(String key) throws IOException, ClassNotFoundException {

    dataStoreService.operate(data -> getCodeList(data).remove(key));
  }

  /** Lejárt kódok törlése. */
  public void removeExpiredCodes() throws IOException, ClassNotFoundException {

    dataStoreService.operate(
        data -> {
          removeExpiredCodes(getCodeList(data));
          return null;
        });
  }

  private void removeExpiredCodes(final @NonNull HashMap<String, TFACode> codeList) {

    // Entries strictly older than the lifetime go: with 300 s and the clock at 1,000,000 ms the
    // cutoff is 700,000, so a code stamped 699,999 is removed and one stamped 700,000 stays.
    long expiredBefore = System.currentTimeMillis() - codeLifeTimeSeconds * 1000;
    codeList.entrySet().removeIf(entry -> entry.getValue().getTimestamp() < expiredBefore);
  }

  private void sendCodeByEmail(String emailAddress, String code) throws MessagingException {

    EMailTransmitterReq emailReq = new EMailTransmitterReq();
    emailReq.setSmtpTo(emailAddress);
    emailReq.setSmtpSubject("Bejelentkezési azonosító");
    // The template mfaCodeMailMessage.html is rendered in the JVM default locale with the code as
    // its only variable.
    Context templateContext = new Context(Locale.getDefault());
    templateContext.setVariable("code", code);
    emailReq.setSmtpBody(templateEngine.process("mfaCodeMailMessage.html", templateContext));
    log.debug(String.format("Send 2FA verification code email to: %s", emailAddress));
    eMailTransmitterService.sendMail(emailReq);
  }

  @Override
  public String sendVerificationRequest(UserModel user) throws IOException, ClassNotFoundException {

    removeExpiredCodes();
    // The code is stored before the address is checked, so a user without e-mail still gets an
    // entry that lasts until expiry or replacement.
    String code = generateCode(user.getUsername());
    try {
      if (user.getEmail() == null) {
        throw new MessagingException("Hiányzó e-mail cím!");
      }
      sendCodeByEmail(user.getEmail(), code);
      return "A bejelentkezési azonosítóját elküldtük az e-mail címére.";
    } catch (MessagingException e) {
      // Mail failures, including the missing address, surface as AuthenticationServiceException
      // carrying the original message.
      throw new AuthenticationServiceException(e.getMessage(), e);
    }
  }

  @Override
  public boolean verify(UserModel user, String code)
      throws BadCredentialsException, IOException, ClassNotFoundException {

    removeExpiredCodes();
    String key = user.getUsername();
    // A mismatch throws rather than returning false, so a caller that gets a result always gets
    // true.
    if (!checkCode(key, code)) {
      throw new BadCredentialsException("Hibás azonosító kód.");
    }
    removeCode(key);
    return true;
  }

  @Override
  public void cleanExpiredTokens() throws IOException, ClassNotFoundException {

    removeExpiredCodes();
  }

  @Override
  public boolean supports(MFAType type) {

    return MFAType.CODE.equals(type);
  }

  @AllArgsConstructor
  @Getter
  @EqualsAndHashCode
  @ToString
  private static final class TFACode implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty private final String code;

    /**
     * Creation time in epoch milliseconds, set by the one-argument constructor and compared
     * against the cutoff in removeExpiredCodes.
     */
    @JsonProperty private final long timestamp;

    /**
     * @param code
     */
    public TFACode(String code) {
      super();
      this.code = code;
      this.timestamp = System.currentTimeMillis();
    }
  }
}
