package hu.briletix.winpa.security.auth.ad;

import hu.briletix.winpa.model.UserModel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Flags describing which groups and roles a user holds; all default to false until set.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class WinPAGroupsMemberships {
  /** Admin rendszergazda csoport? */
  boolean admin;
  /** User felhasználó csoport? */
  boolean user;
  /** Iktatómunkatárs? */
  boolean iktato;
  /** Törölhet? */
  boolean delete;
  /** Módosíthat? */
  boolean modify;
  boolean main;
  /** Korlátozott felhasználói jogosultságú? */
  boolean limited;
  /** Korlátozott felhasználói szerepkörű? */
  boolean roleLimitedUser;
  /** Privát felhasználói szerepkörű? */
  boolean rolePrivateUser;
  /** Korlátozott iktatói szerepkörű? */
  boolean roleLimitedIktato;
  /** Privát iktatói szerepkörű? */
  boolean rolePrivateIktato;
  /** Felhasználó adatai */
  UserModel userModel;
}
