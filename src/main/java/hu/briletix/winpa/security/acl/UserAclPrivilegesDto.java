/*
 * Holds one user's privileges as a map from group name to a set of privileges, so a privilege can
 * appear at most once per group.
 */
package hu.briletix.winpa.security.acl;

import hu.briletix.winpa.security.acl.privilege.Privilege;

import java.util.HashMap;
import java.util.HashSet;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class UserAclPrivilegesDto {
  private Integer idUser;

  private HashMap<String, HashSet<Privilege>> privileges = new HashMap<>();
}
