/*
 * Adds a division id and a sort key to ReportReq, and equality also compares the inherited fields.
 */
package hu.briletix.winpa.report.messages;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode(callSuper = true)
public class AllDepartmentsReq extends ReportReq {
    private Integer idDivision;
    private String sortBy;
}
