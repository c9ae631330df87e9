/*
 * Narrows a ReportReq to one department id and a sort-key string.
 */
package hu.briletix.winpa.report.messages;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class OneDepartmentReq extends ReportReq {
    private Integer idDepartment;
    private String sortBy;
}
