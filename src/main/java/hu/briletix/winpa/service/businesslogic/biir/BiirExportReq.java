package hu.briletix.winpa.service.businesslogic.biir;

import java.util.Date;

import lombok.Data;

/**
 * Filter of the BIIR export: the date window (used only when useDateFilter is true) and whether
 * rows already exported are left out.
 */
@Data
public class BiirExportReq {
    private Date startDate;
    private Date endDate;
    /**
     * A Boolean object; the dates are applied only when this is true.
     */
    private Boolean useDateFilter;
    private Boolean onlyNotExported;
}
