package hu.briletix.winpa.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A country of the old data model: its code (e.g. "HUN") and its postal relation code ("K1" or
 * "K2").
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class OrszagokModel extends Model {
    /**
     * Country code stored as plain text in the same form as the example above.
     */
    String code;
    String viszonylatkod;
}
