package hu.briletix.winpa.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A filing document type; its name is shown beside the items that carry it (iktIdType).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TypesModel extends Model {
    /**
     * Name shown to users; the type itself is referred to by id.
     */
    String name;
}
