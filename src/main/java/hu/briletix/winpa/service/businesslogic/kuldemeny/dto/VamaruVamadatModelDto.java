package hu.briletix.winpa.service.businesslogic.kuldemeny.dto;

import lombok.Data;

/**
 * Customs item (vámadat) of a shipment; the fields mirror VamaruVamadatModel.
 */
@Data
public class VamaruVamadatModelDto {
    /**
     * Count, value and weight are strings; nothing in this class checks that they are numbers.
     */
    private String aruDb;
    private String aruNev;
    private String aruErtek;
    private String valutanem;
    private String vamTarifakod;
    private String aruOrszag;
    private String aruSuly;
}
