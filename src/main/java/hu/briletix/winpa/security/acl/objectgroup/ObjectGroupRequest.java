package hu.briletix.winpa.security.acl.objectgroup;

import hu.briletix.winpa.messages.Request;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Request naming one ACL object group.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ObjectGroupRequest extends Request {

    /**
     * Name of the group, as in ObjectGroupDto.name.
     */
    private String name;
}
