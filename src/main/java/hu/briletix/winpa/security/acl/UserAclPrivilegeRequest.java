/*
 * Request body naming one user, one group and one privilege. Both addPrivilege and removePrivilege
 * use it, and it reaches the service unchanged.
 */
package hu.briletix.winpa.security.acl;

import hu.briletix.winpa.messages.Request;
import hu.briletix.winpa.security.acl.privilege.Privilege;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper=true)
@ToString
public class UserAclPrivilegeRequest extends Request {

  private Integer idUser;

  private String groupName;

  private Privilege privilege;
}
