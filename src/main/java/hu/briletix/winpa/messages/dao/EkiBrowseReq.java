/*
 * Holds a franking id and a root directory string; with no superclass, @Data equality covers just
 * these two fields.
 */
package hu.briletix.winpa.messages.dao;

import lombok.Data;

@Data
public class EkiBrowseReq {
    private Integer idFranking;
    private String rootDir;
}
