/*
 * Data holder naming one database record by its table name and record id.
 */
package hu.briletix.winpa.security.acl.objectgroup;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ObjectGroupMember {
    private String tableName;
    private Integer idRecord;
}
