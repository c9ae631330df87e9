/*
 * Carries a type as a DTO with a package-private selected flag.
 */
package hu.briletix.winpa.service.businesslogic.ptm.dto;

import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.tipus.Tipus;

public class TipusDto extends Tipus {

	boolean selected;
}
