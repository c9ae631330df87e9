/*
 * Request body that adds the group's full data to the name inherited from ObjectGroupRequest.
 */
package hu.briletix.winpa.security.objectgroup;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class ObjectGroupSetRequest extends ObjectGroupRequest {
    private ObjectGroupDto objectGroup;
}
