/*
 * Export request bean: source store, destination directory, file-name pattern, optional ids and
 * folder-layout flags, with Lombok @Data accessors.
 */
package hu.briletix.winpa.service.businesslogic.importer.eki;

import lombok.Data;

import java.util.List;

@Data
public class EkiExportReq {
    String ekiStore;
    String destDir;
    /**
     * These boxed flags have no defaults, so unset ones read as null.
     */
    Boolean onlyNew;
    String fileNamePattern;
    Boolean createDepartmentFolders;
    Boolean createMegallapodasFolders;
    Boolean createDatumFolders;
    Boolean copyNaploFajl;
    Boolean createUserFolders;
    List<Integer> ids;
}
