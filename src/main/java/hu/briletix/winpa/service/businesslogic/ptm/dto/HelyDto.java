/*
 * Carries a location as a DTO, adding nothing to Hely.
 */
package hu.briletix.winpa.service.businesslogic.ptm.dto;

import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.hely.Hely;

public class HelyDto extends Hely {

}
