/*
 * Search request carrying a feladojegyzek id, filter and ordering strings, and a legacy period
 * filter.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek;

import hu.briletix.winpa.messages.dao.LegacyPeriodSearchReq;
import lombok.Data;

@Data
public class EfjSearchReq {

    private Integer idFeladojegyzek;
    private String filters;
    private String orderBy;
    private LegacyPeriodSearchReq legacy;

}
