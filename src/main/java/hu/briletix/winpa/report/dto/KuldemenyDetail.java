/*
 * Describes one item row returned by ReportMapper.oneDepartmentDetailsByPeriod. Its CSV headers
 * are in Hungarian and differ from the field names, so renaming a field leaves the CSV header
 * unchanged.
 */
package hu.briletix.winpa.report.dto;

import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;
import com.opencsv.bean.CsvDate;

import java.util.Date;

import lombok.Data;

@Data
public class KuldemenyDetail {

    @CsvBindByName(column = "Díj (Ft)")
    @CsvBindByPosition(position = 0)
    private Integer dij;

    @CsvBindByName(column = "Dátum")
    @CsvBindByPosition(position = 1)
    @CsvDate
    private Date datum;

    @CsvBindByName(column = "Szolgáltatások")
    @CsvBindByPosition(position = 2)
    private String szolgaltatasok;

    /**
     * The header is matched exactly as written, so reading by name needs this exact text,
     * including the accented characters.
     */
    @CsvBindByName(column = "Iktatószámá")
    @CsvBindByPosition(position = 3)
    private String iktatoszam;

    @CsvBindByName(column = "Címzett")
    @CsvBindByPosition(position = 4)
    private String cimzett;

    @CsvBindByName(column = "Ragszám")
    @CsvBindByPosition(position = 5)
    private String ragszam;

    @CsvBindByName(column = "Darab")
    @CsvBindByPosition(position = 6)
    private Integer darab;

    @CsvBindByName(column = "Típus")
    @CsvBindByPosition(position = 7)
    private String tipus;

}
