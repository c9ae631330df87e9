/*
 * Response message that carries a user's resolved group memberships; equality also compares the
 * inherited Response fields.
 */
package hu.briletix.winpa.service.auth.ad;

import hu.briletix.winpa.messages.Response;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AdWinPAGroupsResp extends Response {
    WinPAGroupsMemberships groupsMemberships;
}
