/*
 * Request message pairing an idFeladojegyzek key with a legacy block; Lombok generates accessors
 * and equality that include the base fields.
 */
package hu.briletix.winpa.service.businesslogic.ptm;

import hu.briletix.winpa.messages.Request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CalcTomegesDijakReq extends Request {
    private Integer idFeladojegyzek;
    private LegacyCalcTomegesDijakReq legacy;       // a régi módszerrel hívott szolgáltatás részletei
}
