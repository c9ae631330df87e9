/*
 * Carries a service as a DTO, adding nothing to Szolgaltatas.
 */
package hu.briletix.winpa.service.businesslogic.ptm.dto;

import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.szolgaltatas.Szolgaltatas;

public class SzolgaltatasDto extends Szolgaltatas{

}
