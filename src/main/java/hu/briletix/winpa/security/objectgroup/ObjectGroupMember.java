package hu.briletix.winpa.security.objectgroup;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ObjectGroupMember {
    private String tableName;
    private Integer idRecord;
}
