/*
 * Holds one row of a CSV report. Each field is bound to a header name and to a zero-based column
 * position, so OpenCSV can map rows either way. Lombok generates the accessors, equals and
 * toString.
 */
package hu.briletix.winpa.report.dto;

import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;
import lombok.Data;

@Data
public class TypeSum {
    @CsvBindByName(column = "Hely")
    @CsvBindByPosition(position = 0)
    private String hely;

    @CsvBindByName(column = "Szolgáltatások")
    @CsvBindByPosition(position = 1)
    private String szolgaltatasok;

    @CsvBindByName(column = "Típus")
    @CsvBindByPosition(position = 2)
    private String tipus;

    /**
     * Boxed Integer rather than int, so the count and fee fields can hold null.
     */
    @CsvBindByName(column = "Darab")
    @CsvBindByPosition(position = 3)
    private Integer darab;

    @CsvBindByName(column = "Összes díj (Ft)")
    @CsvBindByPosition(position = 4)
    private Integer osszDij;

}
