/*
 * Extends the provider contract with per-user queries for MFA requirement and type.
 */
package hu.briletix.winpa.security.multifactor;

import hu.briletix.winpa.model.UserModel;

public interface MFAManagerIntf extends MFAProviderIntf {

    public boolean isMfaRequired( UserModel forUser );
    public MFAType getMfaType(UserModel forUser);

}
