/*
 * Lombok data bean holding a franking id and a root directory.
 */
package hu.briletix.winpa.service.businesslogic.importer.eki;

import lombok.Data;

@Data
public class EkiOpenReq {

    private Integer idFranking;
    private String rootDir;
}
