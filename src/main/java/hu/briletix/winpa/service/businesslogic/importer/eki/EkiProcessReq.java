/*
 * Processing request bean carrying paths, a store file, a task id and boolean options. Every flag
 * defaults to FALSE except onlyMatchingFrankingItem, which defaults to TRUE.
 */
package hu.briletix.winpa.service.businesslogic.importer.eki;

import lombok.Data;

import java.io.File;

@Data
public class EkiProcessReq {

    private String rootDir;
    /**
     * Lombok setters can still assign null over these defaults.
     */
    private Boolean checkSignature = Boolean.FALSE;
    private String megallapodasok;
    private File ekiStore;
    private Boolean overwrite = Boolean.FALSE;
    private Boolean moveProcessedEki = Boolean.FALSE;
    private Boolean deleteProcessedEki = Boolean.FALSE;
    private File processedEkiFolder;
    private Boolean processOnlyNaploFile = Boolean.FALSE;
    private Boolean onlyMatchingFrankingItem = Boolean.TRUE;
    private String taskId;
}
