package hu.briletix.winpa.security.auth.multifactor;

import hu.briletix.winpa.model.UserModel;

import java.io.IOException;

import org.springframework.security.authentication.AuthenticationServiceException;

/**
 * Multi-factor auth provider interface specification.
 */
public interface MFAProviderIntf {

  /**
   * Kód kérés.
   *
   * @param user User
   * @return a folyamat eredménye
   * @throws AuthenticationServiceException
   * @throws IOException
   * @throws ClassNotFoundException
   */
  String sendVerificationRequest(UserModel user)
      throws AuthenticationServiceException, IOException, ClassNotFoundException;

  /**
   * Kód ellenőrzés.
   *
   * @param user User
   * @param code Kód
   * @return
   * @throws AuthenticationServiceException
   * @throws IOException
   * @throws ClassNotFoundException
   */
  boolean verify(UserModel user, String code)
      throws AuthenticationServiceException, IOException, ClassNotFoundException;

  /**
   * Lejárt tokenek eltávolítása.
   *
   * @throws IOException
   * @throws ClassNotFoundException
   */
  void cleanExpiredTokens() throws IOException, ClassNotFoundException;

  /**
   * MFA típus támogatás ellenőrzése.
   *
   * @param type
   * @return
   */
  boolean supports(MFAType type);
}
