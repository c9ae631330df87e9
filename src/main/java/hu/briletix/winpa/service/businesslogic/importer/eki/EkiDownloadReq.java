package hu.briletix.winpa.service.businesslogic.importer.eki;

import lombok.Data;

/**
 * One stored EKI by its eki table id; ekiStore is the folder the processed PDFs were copied into.
 */
@Data
public class EkiDownloadReq {
    /**
     * Key of the eki table row; the stored file itself is looked for under ekiStore.
     */
    private Integer id;
    private String ekiStore;
}
