/*
 * Response message that carries a user's resolved group memberships back to the caller.
 */
package hu.briletix.winpa.security.ad;

import hu.briletix.winpa.messages.Response;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AdWinPAGroupsResp extends Response {
  WinPAGroupsMemberships groupsMemberships;
}
