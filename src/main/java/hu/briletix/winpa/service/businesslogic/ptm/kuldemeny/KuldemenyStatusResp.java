/*
 * Response pairing a KuldemenyStatus with its PtmKuldemeny; equality also compares the inherited
 * Response fields.
 */
package hu.briletix.winpa.service.businesslogic.ptm.kuldemeny;

import hu.briletix.winpa.messages.Response;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class KuldemenyStatusResp extends Response {
    KuldemenyStatus kuldemenyStatus;
    PtmKuldemeny kuldemeny;

}
