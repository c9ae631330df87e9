/*
 * Holds one shipment record as a bean that OpenCSV maps to and from CSV rows. Lombok's @Data
 * generates accessors, equals, hashCode and toString. The two explicit getters replace the
 * generated ones for the date and time text columns, formatting them from LocalDateTime fields
 * that carry no CSV binding.
 */
package hu.briletix.winpa.model;

import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;
import lombok.Data;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

@Data
public class GdprKuldemenyModel {

    /**
     * Each bound field carries both a position and a header name, so either mapping strategy
     * works; positions run 0 to 18 in declaration order with no gaps.
     */
    @CsvBindByPosition(position = 0)
    @CsvBindByName(column = "kuldemenyAzonosito")
    private Integer kuldemenyAzonosito;

    /**
     * Has no CSV annotation; its text form goes out through kuldemenyRogzitesDatumStr, so the
     * value set here decides what that column reads.
     */
    private LocalDateTime kuldemenyRogzitesDatum;

    @CsvBindByPosition(position = 1)
    @CsvBindByName(column = "kuldemenyRogzitesDatum")
    private String kuldemenyRogzitesDatumStr;

    /**
     * Only the clock part reaches the CSV, as HH:mm:ss; the date part of this LocalDateTime is
     * dropped.
     */
    private LocalDateTime kuldemenyRogzitesIdo;

    @CsvBindByPosition(position = 2)
    @CsvBindByName(column = "kuldemenyRogzitesIdo")
    private String kuldemenyRogzitesIdoStr;

    @CsvBindByPosition(position = 3)
    @CsvBindByName(column = "kuldemenySuly")
    private Integer kuldemenySuly;

    @CsvBindByPosition(position = 4)
    @CsvBindByName(column = "kuldemenySulyhatar")
    private Integer kuldemenySulyhatar;

    @CsvBindByPosition(position = 5)
    @CsvBindByName(column = "kuldemenySulyDij")
    private Integer kuldemenySulyDij;

    @CsvBindByPosition(position = 6)
    @CsvBindByName(column = "kuldemenyEgyebDij")
    private Integer kuldemenyEgyebDij;

    @CsvBindByPosition(position = 7)
    @CsvBindByName(column = "kuldemenyDarab")
    private Integer kuldemenyDarab;

    @CsvBindByPosition(position = 8)
    @CsvBindByName(column = "kuldemenyDij")
    private Integer kuldemenyDij;

    @CsvBindByPosition(position = 9)
    @CsvBindByName(column = "kuldemenyOsszesDij")
    private Integer kuldemenyOsszesDij;

    @CsvBindByPosition(position = 10)
    @CsvBindByName(column = "kuldemenyTipus")
    private String kuldemenyTipus;

    @CsvBindByPosition(position = 11)
    @CsvBindByName(column = "kuldemenyRendeltetesiHely")
    private String kuldemenyRendeltetesiHely;

    @CsvBindByPosition(position = 12)
    @CsvBindByName(column = "orszag")
    private String orszag;

    @CsvBindByPosition(position = 13)
    @CsvBindByName(column = "kuldemenyKulonszolgaltatas")
    private String kuldemenyKulonszolgaltatas;

    @CsvBindByPosition(position = 14)
    @CsvBindByName(column = "koltsegosztalyKod")
    private String koltsegosztalyKod;

    @CsvBindByPosition(position = 15)
    @CsvBindByName(column = "koltsegosztaly")
    private String koltsegosztaly;

    @CsvBindByPosition(position = 16)
    @CsvBindByName(column = "koltseghelyKod")
    private String koltseghelyKod;

    @CsvBindByPosition(position = 17)
    @CsvBindByName(column = "koltseghely")
    private String koltseghely;

    @CsvBindByPosition(position = 18)
    @CsvBindByName(column = "felhasznaloNev")
    private String felhasznaloNev;

    // Derives the CSV text from the date and caches it; empty when no date is set.
    public String getKuldemenyRogzitesDatumStr() {
        if (kuldemenyRogzitesDatum != null) {
            // Builds a fresh formatter on every call; the pattern gives a four-digit year,
            // two-digit month and two-digit day joined by hyphens.
            this.kuldemenyRogzitesDatumStr = kuldemenyRogzitesDatum.format(
                    DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            return kuldemenyRogzitesDatumStr;
        }
        // Returns empty text without clearing the stored string, so a value set directly on the
        // string field is kept but not returned while the date is null.
        return "";
    }

    public String getKuldemenyRogzitesIdoStr() {
        // Mirrors the date getter: a time of 14:05:09 yields "14:05:09", which is also cached in
        // the string field.
        if (kuldemenyRogzitesIdo != null) {
            this.kuldemenyRogzitesIdoStr = kuldemenyRogzitesIdo.format(
                    DateTimeFormatter.ofPattern("HH:mm:ss"));
            return kuldemenyRogzitesIdoStr;
        }
        return "";
    }

}
