package hu.briletix.winpa.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A row of the roles table (role names such as ROLE_ADMIN).
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class RoleModel extends Model {

    /**
     * Full authority string, including the ROLE_ prefix as in ROLE_ADMIN.
     */
    String name;
}
