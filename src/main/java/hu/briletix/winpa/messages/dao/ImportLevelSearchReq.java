/*
 * Search criteria extending SearchRequest; Lombok's equals and hashCode include the inherited
 * fields because callSuper is true.
 */
package hu.briletix.winpa.messages.dao;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ImportLevelSearchReq extends SearchRequest {
    private Integer id;
    private String uuid;
    private String makStatus;
    private Integer makIdFile;
    private String ragszam;
    private Float objId;
    private String iktatoszam;
    private String allapot;
    private String idegenAzonosito;
    /**
     * Defaults to false rather than null.
     */
    private Boolean legacy = false;
}
