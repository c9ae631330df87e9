/*
 * Holds one customs goods line of a franking, keeping numbers and amounts as strings that
 * validation constraints check. JSON output follows the declared property order.
 */
package hu.briletix.winpa.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Data
@JsonIgnoreProperties(value = {"id", "stamp", "dead", "id_user", "id_franking"})
@JsonPropertyOrder({"aruDb", "aruNev", "aruErtek", "valutanem", "vamTarifakod", "aruOrszag", "aruSuly"})
@NoArgsConstructor
@AllArgsConstructor
public class VamaruVamadatModel extends Model {
    Integer idFranking;

    // One to four digits, so 0 to 9999, with no sign or decimal point; null passes, since pattern
    // checks skip null.
    @Pattern(regexp = "[\\d]{1,4}")
    String aruDb;

    @Size(max = 100, message = "Az áru megnevezés maximális hossza {max} karakter lehet.")
    String aruNev;
    // The all-args constructor assigns this field directly, so only values passed through the
    // setter lose their fraction.
    String aruErtek;

    /**
     * Csak az érték egész részét (az első pont előtti részt) tárolja; null esetén nem módosít.
     */
    public void setAruErtek(String aruErtek) {
        if (aruErtek != null) {
            // Splits on literal dots only: "1234.56" becomes "1234", while "12,5" is kept
            // unchanged.
            this.aruErtek = aruErtek.split("\\.")[0];
        }
    }

    // Must match HUF, EUR or USD exactly and case-sensitively.
    @Size(max = 3, message = "A valutanem maximális hossza {max} karakter lehet.")
    @Pattern(regexp = "HUF|EUR|USD", message = "A valutanem csak a következők egyike lehet: {regexp}.")
    String valutanem;

    @Size(max = 10, message = "A vámtarifa szám maximális hossza {max} karakter lehet.")
    String vamTarifakod;

    @Size(max = 254, message = "Az ország maximális hossza {max} karakter lehet.")
    String aruOrszag;

    // Whole numbers only, up to ten digits.
    @Pattern(regexp = "[\\d]{1,10}")
    String aruSuly;

}
