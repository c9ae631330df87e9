/*
 * Rejects a shipment whose service list contains the id that the portfolio's service registry
 * gives for MPL_UZLETI_CS_TER, and accepts any other shipment.
 */
package hu.briletix.winpa.service.businesslogic.ptm.dij.validators;

import hu.briletix.winpa.service.businesslogic.ptm.Portfolio;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.PtmKuldemeny;

// ervenytelen, ha a kuldemeny szolgaltatasai kozott szerepel az MPL_UZLETI_CS_TER szolgaltatas

public class TerjedelmesEsTorekeny extends ValidatorBaseClass {

	@Override
	public boolean isValid(PtmKuldemeny kuldemeny, Portfolio pf) throws Exception {
		// The match is by id, so the shipment's list must hold service ids.
		if (kuldemeny.getSzolgaltatasok().contains(pf.getSzolgaltatasok().getSzolgaltatasById("MPL_UZLETI_CS_TER").getId()))
			return false;
		return true;
	}

}
