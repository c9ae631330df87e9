package hu.briletix.winpa.security.acl;

import hu.briletix.winpa.security.acl.privilege.Privilege;

import java.util.HashSet;

import lombok.Data;

/**
 * The privileges a user holds on one department (id is the department id).
 */
@Data
public class PrivilegesForDepartModel {

  private Integer id;

  /**
   * Starts as an empty set, so privileges are never duplicated.
   */
  private HashSet<Privilege> privileges = new HashSet<>();
}
