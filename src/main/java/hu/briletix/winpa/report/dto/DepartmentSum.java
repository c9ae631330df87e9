/*
 * Holds one CSV summary row: three text columns, then paired count and amount columns, then totals
 * and a closing name column. Each field can be bound either by header text or by position, and
 * Lombok's @Data generates the accessors.
 */
package hu.briletix.winpa.report.dto;

import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;

import lombok.Data;

@Data
public class DepartmentSum {
    /**
     * Several headers contain accented letters, so name-based binding matches a header only if the
     * CSV is decoded in an encoding that reproduces these exact characters.
     */
    @CsvBindByName(column = "Oszt. kód")
    @CsvBindByPosition(position = 0)
    private String divisionCode;
    
    @CsvBindByName(column = "Hely. kód")
    @CsvBindByPosition(position = 1)
    private String departmentCode;
    
    @CsvBindByName(column = "Költséghel név")
    @CsvBindByPosition(position = 2)
    private String nev;
    
    @CsvBindByName(column = "Normál db")
    @CsvBindByPosition(position = 3)
    private Integer darabKozonseges;
    
    @CsvBindByName(column = "Normál Ft")
    @CsvBindByPosition(position = 4)
    private Integer dijKozonseges;
    
    @CsvBindByName(column = "Ajánlott db")
    @CsvBindByPosition(position = 5)
    private Integer darabAjanlott;
    
    @CsvBindByName(column = "Ajánlott Ft")
    @CsvBindByPosition(position = 6)
    private Integer dijAjanlott;

    @CsvBindByName(column = "Összes db")
    @CsvBindByPosition(position = 7)
    private Integer darabOsszes;
    
    /**
     * Integer caps this total at 2,147,483,647, and the boxed type lets an unset value stay null
     * instead of 0.
     */
    @CsvBindByName(column = "Összes díj (Ft)")
    @CsvBindByPosition(position = 8)
    private Integer dijOsszes;
    
    @CsvBindByName(column = "Feladójegyzék név")
    @CsvBindByPosition(position = 9)
    private String jegyzekNev;
}
