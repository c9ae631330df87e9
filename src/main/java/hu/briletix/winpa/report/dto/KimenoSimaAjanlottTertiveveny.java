/*
 * Holds one result row of the two ReportMapper queries that return this type: three text columns
 * for cost grouping, then three Db/Ft number pairs. The row maps to CSV either by header name or
 * by column index 0–8.
 */
package hu.briletix.winpa.report.dto;

import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;

import lombok.Data;

@Data
public class KimenoSimaAjanlottTertiveveny {

    /**
     * Every field has both a name binding and a position binding, so the bean works with whichever
     * OpenCSV mapping strategy the caller picks. Positions follow field order.
     */
    @CsvBindByName(column = "koltsegosztaly")
    @CsvBindByPosition(position = 0)
    private String koltsegosztaly;
    @CsvBindByPosition(position = 1)
    @CsvBindByName(column = "koltseghely")
    private String koltseghely;
    @CsvBindByPosition(position = 2)
    @CsvBindByName(column = "koltseghelykod")
    private String koltseghelykod;
    /**
     * Integer rather than int, so a missing count or amount stays null instead of turning into 0.
     */
    @CsvBindByPosition(position = 3)
    @CsvBindByName(column = "kimenoSimaLevelekDb")
    private Integer kimenoSimaLevelekDb;
    @CsvBindByPosition(position = 4)
    @CsvBindByName(column = "kimenoSimaLevelekFt")
    private Integer kimenoSimaLevelekFt;
    @CsvBindByPosition(position = 5)
    @CsvBindByName(column = "kimenoAjanlottLevelekDb")
    private Integer kimenoAjanlottLevelekDb;
    @CsvBindByPosition(position = 6)
    @CsvBindByName(column = "kimenoAjanlottLevelekFt")
    private Integer kimenoAjanlottLevelekFt;
    @CsvBindByPosition(position = 7)
    @CsvBindByName(column = "kimenoTertisLevelekDb")
    private Integer kimenoTertisLevelekDb;
    @CsvBindByPosition(position = 8)
    @CsvBindByName(column = "kimenoTertisLevelekFt")
    private Integer kimenoTertisLevelekFt;
}
