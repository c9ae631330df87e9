/*
 * Adds the group content to store to the inherited group name; rename reads only its name.
 */
package hu.briletix.winpa.security.acl.objectgroup;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ObjectGroupSetRequest extends ObjectGroupRequest {

    private ObjectGroupDto objectGroup;

}
