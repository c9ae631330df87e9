/*
 * Pairs a Privilege with a user id; @Data gives accessors and value equality over both fields.
 */
package hu.briletix.winpa.messages.dao;

import hu.briletix.winpa.security.acl.privilege.Privilege;

import lombok.Data;

@Data
public class DivisionDepartSearchAclFilter {
    private Privilege forPrivilege;
    private Integer idUser;
}
