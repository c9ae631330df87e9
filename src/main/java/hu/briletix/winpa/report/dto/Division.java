package hu.briletix.winpa.report.dto;

import lombok.Data;

/**
 * A division (költségosztály) row of the report pages' selection lists.
 */
@Data
public class Division {
    /**
     * The id that a Depart's division field refers to.
     */
    private Integer id;
    private String kod;
    private String nev;
}
