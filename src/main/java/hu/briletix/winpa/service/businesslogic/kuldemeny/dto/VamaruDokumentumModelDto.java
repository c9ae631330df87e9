package hu.briletix.winpa.service.businesslogic.kuldemeny.dto;

import lombok.Data;

/**
 * Customs document of a shipment; the fields mirror VamaruDokumentumModel.
 */
@Data
public class VamaruDokumentumModelDto {
    /**
     * Both fields are free text; neither is required or length-checked here.
     */
    private String engedelySzama;
    private String dokNev;
}
