/*
 * Search request adding mod, id, ragszam, iktatoszam, allapot and an address-suffix flag to the
 * fields of FrankingSearchReq; Lombok equality includes the inherited fields.
 */
package hu.briletix.winpa.service.businesslogic.kuldemeny.message;

import hu.briletix.winpa.messages.dao.FrankingSearchReq;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class KuldemenySearchReq extends FrankingSearchReq
{
    private String mod;
    private Integer id;
    private String ragszam;
    private String iktatoszam;
    private String allapot;
    private boolean appendAddressSuffixes = false;
}
