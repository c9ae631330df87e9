/*
 * Postal code row: a code of at most 10 characters, a settlement name, and the id of its parent.
 */
package hu.briletix.winpa.model;

import jakarta.validation.constraints.Size;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class IrszamModel extends Model {

    @Size(max = 10)
    String irszam;
    @Size(max = 255)
    String telepules;
    Integer idParent;

}
