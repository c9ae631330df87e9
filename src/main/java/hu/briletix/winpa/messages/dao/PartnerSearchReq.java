/*
 * Search criteria with package-private fields; equals and hashCode compare the inherited
 * SearchRequest fields.
 */
package hu.briletix.winpa.messages.dao;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class PartnerSearchReq extends SearchRequest {
    Integer id;
    String nev;
    String adoazonosito;
    String cimId;
    String partnerkod;
}
