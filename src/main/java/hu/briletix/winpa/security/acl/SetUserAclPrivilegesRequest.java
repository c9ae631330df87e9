/*
 * Request body for the set endpoint, wrapping the complete privilege map that replaces the user's
 * current one.
 */
package hu.briletix.winpa.security.acl;

import hu.briletix.winpa.messages.Request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper=true)
public class SetUserAclPrivilegesRequest extends Request {

  UserAclPrivilegesDto userAclPrivilegesDto;
}
