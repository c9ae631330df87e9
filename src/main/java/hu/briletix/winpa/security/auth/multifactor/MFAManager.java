/*
 * Routes multi-factor requests to the provider that matches the configured type, and runs periodic
 * cleanup across every registered provider. The type and the required flag come from properties
 * and give the same answer for every user. The provider list starts empty; getProviders returns
 * the live list, so providers added to it become visible to lookups, support checks and cleanup.
 */
package hu.briletix.winpa.security.auth.multifactor;

import hu.briletix.winpa.model.UserModel;

import java.io.IOException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.stereotype.Service;

@Service
@EnableScheduling
public class MFAManager implements MFAManagerIntf {

  private static final Logger log = LoggerFactory.getLogger(MFAManager.class);

  @Value("${app.mfa.type:NONE}")
  MFAType mfaType;

  @Value("${app.mfa.required:false}")
  boolean mfaRequired;

  private final ArrayList<MFAProviderIntf> providers = new ArrayList<>();

  /**
   * MFA provider kiválasztása.
   *
   * @param forType
   * @return
   */
  private MFAProviderIntf getProvider(MFAType forType) {

    // Checks run in order: NONE fails first, then an empty list or no supporting provider;
    // otherwise the first supporting provider in list order is used, always matched against the
    // configured mfaType.
    if (mfaType.equals(MFAType.NONE)) {
      throw new AuthenticationServiceException("Multi-factor authentication not configured.");
    }

    if (providers.isEmpty() || !supports(mfaType)) {
      throw new AuthenticationServiceException(
          "Multi-factor authentication provider not found for type: ".concat(mfaType.toString()));
    }

    return providers.stream()
        .filter(p -> p.supports(mfaType))
        .findFirst()
        .orElseThrow(() -> new AuthenticationServiceException("Provider not found"));
  }

  private MFAProviderIntf getProvider(UserModel forUser) {

    return getProvider(getMfaType(forUser));
  }

  @Override
  public boolean isMfaRequired(UserModel forUser) {

    return mfaRequired;
  }

  @Override
  public MFAType getMfaType(UserModel forUser) {

    return mfaType;
  }

  /**
   * Ellenőrző kód generálás és elküldés.
   *
   * @param user User
   * @return Info
   * @throws AuthenticationServiceException
   */
  @Override
  public String sendVerificationRequest(UserModel user) {

    try {
      MFAProviderIntf provider = getProvider(user);
      return provider.sendVerificationRequest(user);
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new AuthenticationServiceException(ex.getMessage(), ex);
    }
  }

  /**
   * Ellenőrző kód ellenőrzés.
   *
   * @param user User
   * @param code Ellenőrző kód
   * @return True, ha helyes
   * @throws AuthenticationServiceException
   */
  @Override
  public boolean verify(UserModel user, String code) {

    try {
      MFAProviderIntf provider = getProvider(user);
      return provider.verify(user, code);
    } catch (Exception ex) {
      // A BadCredentialsException from the provider is wrapped here too, so callers see
      // AuthenticationServiceException for a wrong code as well; this path does not log.
      throw new AuthenticationServiceException(ex.getMessage(), ex);
    }
  }

  /** Lejárt tokenek eltávolítása. */
  @Override
  @Scheduled(fixedRateString = "${mfa.code.expiration.check:PT300s}")
  public void cleanExpiredTokens() {
    providers.forEach(
        mfaProviderIntf -> {
          try {
            mfaProviderIntf.cleanExpiredTokens();
          } catch (IOException | ClassNotFoundException e) {
            log.error(e.getMessage(), e.getCause());
            // The unchecked rethrow ends the forEach, so providers after a failing one are skipped
            // for that run.
            throw new RuntimeException(e);
          }
        });
  }

  @Override
  public boolean supports(MFAType type) {
    return providers.stream().anyMatch(p -> p.supports(type));
  }

  public ArrayList<MFAProviderIntf> getProviders() {
    return providers;
  }
}
