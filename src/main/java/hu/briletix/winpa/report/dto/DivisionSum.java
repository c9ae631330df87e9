/*
 * Holds one CSV summary row of a code, a name, a count and a total amount, bound by header text or
 * by position.
 */
package hu.briletix.winpa.report.dto;

import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;

import lombok.Data;

@Data
public class DivisionSum {
    @CsvBindByName(column = "Kód")
    @CsvBindByPosition(position = 0)
    private String code;
    
    @CsvBindByName(column = "Költségosztály név")
    @CsvBindByPosition(position = 1)
    private String nev;
    
    /**
     * Boxed Integer lets an unset count stay null, not 0.
     */
    @CsvBindByName(column = "Darab")
    @CsvBindByPosition(position = 2)
    private Integer darab;

    @CsvBindByName(column = "Összes díj (Ft)")
    @CsvBindByPosition(position = 3)
    private Integer osszDij;
}
