/*
 * Copies the partner address of the item's franking record into its inherited recipient fields.
 * The franking record is left out of JSON and must be set before the copy, because a null one
 * throws.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hu.briletix.winpa.model.FrankingModel;
import hu.briletix.winpa.model.PartnerModel;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.EfjCimzettCimadatok;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class EfjKuldemeny extends EfjCimzettCimadatok {
	@JsonIgnore
	FrankingModel frankingModel;

	public void setCimzettCimadatokFromFrankingPartner() {
		if (frankingModel.getPartner() != null) {
			PartnerModel partnerModel = frankingModel.getPartnerModel();
			this.setCimzettIrsz(partnerModel.getIrsz());
			this.setCimzettHely(partnerModel.getTelepules());
			// A blank house number keeps the address as one free-text line. Otherwise the same
			// text is taken as the street name, and the other parts are copied separately.
			if (StringUtils.isBlank(partnerModel.getHazszam())) {
				this.setCimzettKozelebbiCim(partnerModel.getKozelebbiCim());
			} else {
				this.setCimzettKozteruletNev(partnerModel.getKozelebbiCim());
				this.setCimzettKozteruletJelleg(partnerModel.getKozteruletJelleg());
				this.setCimzettHazszam(partnerModel.getHazszam());
				this.setCimzettEpulet(partnerModel.getEpulet());
				this.setCimzettLepcsohaz(partnerModel.getLepcsohaz());
				this.setCimzettEmelet(partnerModel.getEmelet());
				this.setCimzettAjto(partnerModel.getAjto());
				this.setCimzettPostafiok(partnerModel.getPostafiok());
				this.setCimzettCimId(partnerModel.getCimId());
			}
		}
	}
}
