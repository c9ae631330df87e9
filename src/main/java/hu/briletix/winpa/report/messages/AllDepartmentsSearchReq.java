/*
 * Adds a division id and a sort key to PeriodSearchReq, and equals and hashCode also compare the
 * fields of PeriodSearchReq.
 */
package hu.briletix.winpa.report.messages;

import hu.briletix.winpa.messages.dao.PeriodSearchReq;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode(callSuper = true)
public class AllDepartmentsSearchReq extends PeriodSearchReq {
    private Integer idDivision;
    private String sortBy;
}
