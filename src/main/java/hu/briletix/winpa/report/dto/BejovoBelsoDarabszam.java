/*
 * Holds one CSV row of three text columns followed by seven Integer count columns, which can be
 * bound either by header name or by column position. Which of the two annotations takes effect
 * depends on the opencsv mapping strategy the caller uses. Lombok's @Data generates the getters,
 * setters, equals, hashCode and toString.
 */
package hu.briletix.winpa.report.dto;

import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;

import lombok.Data;

@Data
public class BejovoBelsoDarabszam {
    
    @CsvBindByName(column = "koltsegosztaly")
    @CsvBindByPosition(position = 0)
    private String koltsegosztaly;
    
    @CsvBindByName(column = "koltseghely")
    @CsvBindByPosition(position = 1)
    private String koltseghely;
    
    @CsvBindByName(column = "koltseghelykod")
    @CsvBindByPosition(position = 2)
    private String koltseghelykod;
    
    @CsvBindByName(column = "beerkezoSimaLevelekDb")
    @CsvBindByPosition(position = 3)
    private Integer beerkezoSimaLevelekDb;

    @CsvBindByName(column = "beerkezoTertivevenyesLevelekDb")
    @CsvBindByPosition(position = 4)
    private Integer beerkezoTertivevenyesLevelekDb;

    @CsvBindByName(column = "beerkezoAjanlottLevelekDb")
    @CsvBindByPosition(position = 5)
    private Integer beerkezoAjanlottLevelekDb;

    /**
     * Positions 8 and 9 are declared here, before the fields holding positions 6 and 7, so
     * positional order is set only by these numbers and not by declaration order.
     */
    @CsvBindByName(column = "beerkezoTipusNelkulLevelekDb")
    @CsvBindByPosition(position = 8)
    private Integer beerkezoTipusNelkulLevelekDb;

    @CsvBindByName(column = "visszaerkezettLevelekDb")
    @CsvBindByPosition(position = 9)
    private Integer visszaerkezettLevelekDb;
    
    /**
     * Position 6 belongs here even though it is declared after 8 and 9, so moving fields in the
     * source does not change the column layout.
     */
    @CsvBindByName(column = "belsoLevelekDb")
    @CsvBindByPosition(position = 6)
    private Integer belsoLevelekDb;
    
    @CsvBindByName(column = "olkVisszaerkezoLevelekDb")
    @CsvBindByPosition(position = 7)
    private Integer olkVisszaerkezoLevelekDb;

}
