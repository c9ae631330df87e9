package hu.briletix.winpa.security.acl;

import hu.briletix.winpa.messages.Request;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Body of the "get" endpoint: the user whose privileges are asked for.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class UserAclPrivilegesRequest extends Request {

  /**
   * Id of the user asked about, not the caller's id.
   */
  private Integer idUser;
}
