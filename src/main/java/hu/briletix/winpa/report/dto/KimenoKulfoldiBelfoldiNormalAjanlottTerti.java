/*
 * Holds one CSV row: two text codes and a name, sixteen integer columns, then a final text column.
 * Each field carries both a zero-based position binding and a header-name binding, so opencsv can
 * map a row either by column order or by header text. Lombok's @Data generates the getters,
 * setters, equals, hashCode and toString.
 */
package hu.briletix.winpa.report.dto;

import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;
import lombok.Data;

@Data
public class KimenoKulfoldiBelfoldiNormalAjanlottTerti {
    /**
     * Positions run from 0 to 19 with no gaps or repeats. A new field needs its own unused
     * position and header name, and changing a position changes which column the field maps to.
     */
    @CsvBindByPosition(position = 0)
    @CsvBindByName(column = "KöltségosztályKód")
    private String divCode;
    @CsvBindByPosition(position = 1)
    @CsvBindByName(column = "KöltségHelyKód")
    private String depCode;
    @CsvBindByPosition(position = 2)
    @CsvBindByName(column = "KöltséghelyNév")
    private String depName;
    /**
     * Positions 3 to 18 are boxed Integer fields, so each can hold null, which a primitive int
     * could not. opencsv converts the cell text to a number.
     */
    @CsvBindByPosition(position = 3)
    @CsvBindByName(column = "BelföldiNormálDarab")
    private Integer totBelfNormalItems;
    @CsvBindByPosition(position = 4)
    @CsvBindByName(column = "KülföldiNormálDarab")
    private Integer totKulfNormalItems;
    @CsvBindByPosition(position = 5)
    @CsvBindByName(column = "BelföldiNormálForint")
    private Integer totBelfNormalValue;
    @CsvBindByPosition(position = 6)
    @CsvBindByName(column = "KülföldiNormálForint")
    private Integer totKulfNormalValue;
    @CsvBindByPosition(position = 7)
    @CsvBindByName(column = "BelföldiAjánlottDarab")
    private Integer totBelfAjanlottItems;
    @CsvBindByPosition(position = 8)
    @CsvBindByName(column = "KülföldiAjánlottDarab")
    private Integer totKulfAjanlottItems;
    @CsvBindByPosition(position = 9)
    @CsvBindByName(column = "BelföldiAjánlottForint")
    private Integer totBelfAjanlottValue;
    @CsvBindByPosition(position = 10)
    @CsvBindByName(column = "KülföldiAjánlottForint")
    private Integer totKulfAjanlottValue;
    @CsvBindByPosition(position = 11)
    @CsvBindByName(column = "BelföldiTértisDarab")
    private Integer totBelfTertisItems;
    @CsvBindByPosition(position = 12)
    @CsvBindByName(column = "KülföldiTértisDarab")
    private Integer totKulfTertisItems;
    @CsvBindByPosition(position = 13)
    @CsvBindByName(column = "BelföldiTértisForint")
    private Integer totBelfTertisValue;
    @CsvBindByPosition(position = 14)
    @CsvBindByName(column = "KülföldiTértisForint")
    private Integer totKulfTertisValue;
    @CsvBindByPosition(position = 15)
    @CsvBindByName(column = "KözönségesAzonosítottDarab")
    private Integer totKazItems;
    @CsvBindByPosition(position = 16)
    @CsvBindByName(column = "KözönségesAzonosítottForint")
    private Integer totKazValue;
    @CsvBindByPosition(position = 17)
    @CsvBindByName(column = "ÖsszesenDarab")
    private Integer totItems;
    @CsvBindByPosition(position = 18)
    @CsvBindByName(column = "ÖsszesenForint")
    private Integer totValue;
    /**
     * The last column is text again, and it comes after all the integer columns.
     */
    @CsvBindByPosition(position = 19)
    @CsvBindByName(column = "Feladójegyzék")
    private String bookName;

}
