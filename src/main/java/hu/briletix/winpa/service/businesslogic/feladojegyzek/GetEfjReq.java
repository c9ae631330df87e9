/*
 * Names the record whose XML file getEfj returns; equality includes Request fields.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek;

import hu.briletix.winpa.messages.Request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GetEfjReq extends Request {

    Integer idFeladojegyzek;
}
