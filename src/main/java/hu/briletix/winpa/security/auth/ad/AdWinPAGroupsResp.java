/*
 * Carries a user's WinPA group memberships as a response message; Lombok equality also compares
 * the inherited Response fields.
 */
package hu.briletix.winpa.security.auth.ad;

import hu.briletix.winpa.messages.Response;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
public class AdWinPAGroupsResp extends Response {

  /** WinPA group tagságok */
  WinPAGroupsMemberships groupsMemberships;
}
