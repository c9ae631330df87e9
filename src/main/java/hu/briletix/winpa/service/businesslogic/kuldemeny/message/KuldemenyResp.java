/*
 * Response wrapping one KuldemenyDto; Lombok generates the accessors and an equality that also
 * compares the inherited Response fields.
 */
package hu.briletix.winpa.service.businesslogic.kuldemeny.message;

import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.service.businesslogic.kuldemeny.dto.KuldemenyDto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class KuldemenyResp extends Response
{
    private KuldemenyDto kuldemeny;
}
