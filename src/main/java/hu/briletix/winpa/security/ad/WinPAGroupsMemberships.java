/*
 * Lombok data holder for boolean group-membership flags and the related user model.
 */
package hu.briletix.winpa.security.ad;

import hu.briletix.winpa.model.UserModel;

import lombok.Data;

@Data
public class WinPAGroupsMemberships {
    boolean admin, user, delete, modify, main, limited, roleLimited, rolePrivate, roleJegyzek;
    UserModel userModel;
}
