/*
 * Postal code search row holding a country ISO code, code and settlement; equality includes
 * Model's fields.
 */
package hu.briletix.winpa.service.businesslogic.irszam;

import hu.briletix.winpa.model.Model;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class IrszamDto extends Model {

    private String orszagIsoKod;

    private String irszam;

    private String telepules;
}
