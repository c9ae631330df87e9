/*
 * Period-based legacy request adding idPortfolio and bookIdList; it is nested as the legacy field
 * of CalcTomegesDijakReq.
 */
package hu.briletix.winpa.service.businesslogic.ptm;

import hu.briletix.winpa.messages.LegacyPeriodReq;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class LegacyCalcTomegesDijakReq extends LegacyPeriodReq {
    private Integer idPortfolio;
    private List<Integer> bookIdList;
}
