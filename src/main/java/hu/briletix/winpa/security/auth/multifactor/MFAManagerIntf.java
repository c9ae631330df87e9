package hu.briletix.winpa.security.auth.multifactor;

import hu.briletix.winpa.model.UserModel;

/**
 * Multi-factor auth manager interface specification.
 */
public interface MFAManagerIntf extends MFAProviderIntf {

  /**
   * MFA kötelező?.
   *
   * @return
   */
  boolean isMfaRequired(UserModel forUser);

  /**
   * MFA típus.
   *
   * @param forUser
   * @return
   */
  MFAType getMfaType(UserModel forUser);
}
