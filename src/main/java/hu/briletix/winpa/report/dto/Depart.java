package hu.briletix.winpa.report.dto;

import lombok.Data;

/**
 * A cost centre (költséghely) row of the report pages' selection lists.
 */
@Data
public class Depart {
    /**
     * Own id; the division field holds a Division id, not this one.
     */
    private Integer id;
    private String kod;
    private String nev;
    /** id of the division (költségosztály) the cost centre belongs to */
    private Integer division;
}
