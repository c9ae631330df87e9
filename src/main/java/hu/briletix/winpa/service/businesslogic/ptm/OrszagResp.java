/*
 * Response message wrapping a single Orszag; generated equals, hashCode and toString include it
 * along with the inherited Response fields.
 */
package hu.briletix.winpa.service.businesslogic.ptm;

import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.orszag.Orszag;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class OrszagResp extends Response {
    private Orszag orszag;
}
