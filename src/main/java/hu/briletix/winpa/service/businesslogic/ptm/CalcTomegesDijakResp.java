/*
 * Response message reporting changedCount and resultMessages; Lombok equality also compares the
 * inherited Response fields.
 */
package hu.briletix.winpa.service.businesslogic.ptm;

import hu.briletix.winpa.messages.Response;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CalcTomegesDijakResp extends Response {
    Integer changedCount;
    String resultMessages;
}
