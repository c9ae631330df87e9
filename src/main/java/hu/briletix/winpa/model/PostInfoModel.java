package hu.briletix.winpa.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * A postal service point loaded from the post info XML: its id there, zip code, city and name.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class PostInfoModel extends Model {
    /**
     * Id of the point in the XML, kept apart from the record's own id.
     */
    Integer idXml;
    Integer zip;
    String city;
    String name;
}
