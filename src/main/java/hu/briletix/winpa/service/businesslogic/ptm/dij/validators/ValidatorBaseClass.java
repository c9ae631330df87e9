/*
 * Declares the single check each validator implements: given a shipment and its portfolio, return
 * whether it passes.
 */
package hu.briletix.winpa.service.businesslogic.ptm.dij.validators;

import hu.briletix.winpa.service.businesslogic.ptm.Portfolio;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.PtmKuldemeny;

public abstract class ValidatorBaseClass  {

	public abstract boolean isValid(PtmKuldemeny kuldemeny, Portfolio pf) throws Exception;
}
