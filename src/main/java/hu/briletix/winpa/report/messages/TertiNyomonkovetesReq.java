/*
 * Extends ReportReq with optional department and user id filters and a searchByKikuldes flag;
 * boxed types let each one be null.
 */
package hu.briletix.winpa.report.messages;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TertiNyomonkovetesReq extends ReportReq {

    private Boolean searchByKikuldes;
    private Integer idDepartment;
    private Integer idUser;
}
