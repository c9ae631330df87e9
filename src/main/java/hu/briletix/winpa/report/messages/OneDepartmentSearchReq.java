/*
 * Adds a department id and a sort-key string to a PeriodSearchReq, and Lombok equality also
 * compares the inherited fields.
 */
package hu.briletix.winpa.report.messages;

import hu.briletix.winpa.messages.dao.PeriodSearchReq;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class OneDepartmentSearchReq extends PeriodSearchReq {
    private Integer idDepartment;
    private String sortBy;
}
