package hu.briletix.winpa.security.acl.objectgroup;

import hu.briletix.winpa.security.acl.privilege.Privilege;

import java.util.HashSet;

import lombok.Data;

/**
 * The privileges a user holds on one object group.
 */
@Data
public class ObjectGroupAclPrivilegesModel {

    private String groupName;

    /**
     * Starts as an empty set, so a duplicate privilege is kept once.
     */
    private HashSet<Privilege> privileges = new HashSet<>();
}
