/*
 * Flat counterpart of Portfolio that holds plain lists of Hely, Tipus, Szolgaltatas and Orszag,
 * and has no kivetel, dij or active data.
 */
package hu.briletix.winpa.service.businesslogic.ptm;

import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.hely.Hely;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.orszag.Orszag;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.szolgaltatas.Szolgaltatas;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.tipus.Tipus;

import java.util.List;

import lombok.Data;

@Data
public class PortfolioDto {
    Integer id;
    String dueDate;
    String folder;
    String remark;
    private List<Hely> helyekList;
    private List<Tipus> tipusokList;
    private List<Szolgaltatas> szolgaltatasokList;
    private List<Orszag> orszagokList;
}
