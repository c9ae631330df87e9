/*
 * Request wrapping one KuldemenyDto and a mod string; Lombok equality also compares the inherited
 * Request fields.
 */
package hu.briletix.winpa.service.businesslogic.kuldemeny.message;

import hu.briletix.winpa.messages.Request;
import hu.briletix.winpa.service.businesslogic.kuldemeny.dto.KuldemenyDto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CreateKuldemenyReq extends Request
{
    String mod;
    private KuldemenyDto kuldemeny;
}
