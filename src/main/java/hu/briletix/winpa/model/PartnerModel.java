/*
 * Partner record on top of Model, holding name, address parts, contact and tax fields, with @Size
 * limits that carry Hungarian error messages. getTeljesCim joins the address parts into one line,
 * optionally adding Hungarian unit suffixes. getKozelebbiCimATeljesCimbol takes the piece after
 * the first comma of that line and is hidden from JSON.
 */
package hu.briletix.winpa.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.validation.constraints.Size;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class PartnerModel extends Model {
    @Size(max = 200, message = "A név maximális hossza {max} karakter lehet.")
    private String nev;

    @Size(max = 40, message = "A település maximális hossza {max} karakter lehet.")
    private String telepules;

    @Size(max = 200, message = "A közelebbi cím maximális hossza {max} karakter lehet.")
    private String kozelebbiCim;

    @Size(max = 10, message = "Az irányítószám maximális hossza {max} karakter lehet.")
    private String irsz;

    private Date felvetel;
    private Integer depid;
    private Integer orszagkod;

    @Size(max = 3, message = "Az országkód maximális hossza {max} karakter lehet.")
    private String orszagIsoKod;

    @Size(max = 20, message = "A partnerkód maximális hossza {max} karakter lehet.")
    private String partnerkod;

    @Size(max = 60, message = "Az e-mail cím maximális hossza {max} karakter lehet.")
    private String epostEmail;

    @Size(max = 20, message = "A telefonszám maximális hossza {max} karakter lehet.")
    private String epostTel;

    private Integer idParent;

    @Size(max = 20, message = "Az adóazonosító maximális hossza {max} karakter lehet.")
    private String adoazonosito;

    @Size(max = 200, message = "A közterület jelleg maximális hossza {max} karakter lehet.")
    private String kozteruletJelleg;

    @Size(max = 200, message = "A házszám maximális hossza {max} karakter lehet.")
    private String hazszam;

    @Size(max = 200, message = "Az épület maximális hossza {max} karakter lehet.")
    private String epulet;

    @Size(max = 200, message = "A lépcsőház maximális hossza {max} karakter lehet.")
    private String lepcsohaz;

    @Size(max = 200, message = "Az emelet maximális hossza {max} karakter lehet.")
    private String emelet;

    @Size(max = 200, message = "Az ajtó maximális hossza {max} karakter lehet.")
    private String ajto;

    @Size(max = 200, message = "A postafiók maximális hossza {max} karakter lehet.")
    private String postafiok;

    @Size(max = 200, message = "A címazonosító maximális hossza {max} karakter lehet.")
    private String cimId;

    /**
     * Same as getTeljesCim(false), so no unit suffixes are added.
     */
    public String getTeljesCim() {
        return getTeljesCim(false);
    }

    /**
     * Example with orszagIsoKod "HU", irsz "1011", telepules "Budapest", kozelebbiCim "Fő",
     * kozteruletJelleg "utca", hazszam "5", emelet "3", ajto "12" and true: "1011 Budapest, Fő
     * utca 5 3 em. 12 aj.".
     */
    public String getTeljesCim(boolean appendSuffixes) {
        // Suffixes apply only when the code is exactly "HU": the match is case-sensitive, and null
        // or any other value turns them off.
        if (!"HU".equals(orszagIsoKod)) {
            appendSuffixes = false;
        }

        // String concatenation writes a null irsz or telepules as the text "null".
        String cim = irsz + " " + telepules;
        if (StringUtils.isNoneBlank(kozelebbiCim)) {
            cim = cim + ", " + kozelebbiCim;
        }

        // Street type, building, staircase, floor and door are written only when hazszam is
        // non-blank; otherwise all of them are dropped.
        if (!StringUtils.isBlank(hazszam)) {
            if (StringUtils.isNoneBlank(kozteruletJelleg)) {
                cim = cim + " " + kozteruletJelleg;
            }
            if (StringUtils.isNoneBlank(hazszam)) {
                cim = cim + " " + hazszam + (appendSuffixes ? "" : "");
            }
            if (StringUtils.isNoneBlank(epulet)) {
                // The marker check is a case-insensitive substring test, so "B" becomes "B ép."
                // but any value containing "é" is left as it is.
                cim = cim + " " + epulet + (appendSuffixes
                        && !StringUtils.containsAnyIgnoreCase(epulet, "ép", "é", "épület")
                        ? " ép."
                        : "");
            }
            if (StringUtils.isNoneBlank(lepcsohaz)) {
                cim = cim + " " + lepcsohaz + (appendSuffixes
                        && !StringUtils.containsAnyIgnoreCase(lepcsohaz, "lh", "lépcsőház")
                        ? " lh."
                        : "");
            }
            if (StringUtils.isNoneBlank(emelet)) {
                cim = cim + " " + emelet + (appendSuffixes
                        && !StringUtils.containsAnyIgnoreCase(emelet, "e", "emelet", "em", "fszt", "földszint", "alagsor")
                        ? " em."
                        : "");
            }
            if (StringUtils.isNoneBlank(ajto)) {
                // A door value containing "a" in either case gets no suffix; "12" becomes "12
                // aj.".
                cim = cim + " " + ajto + (appendSuffixes
                        && !StringUtils.containsAnyIgnoreCase(ajto, "aj", "a", "ajtó")
                        ? " aj."
                        : "");
            }
        }
        // The post box is appended even when hazszam is blank.
        if (StringUtils.isNoneBlank(postafiok)) {
            cim = cim + " Pf.: " + postafiok;
        }
        return cim;
    }

    @JsonIgnore
    public String getKozelebbiCimATeljesCimbol() {
        // Splits on every comma, so a comma inside kozelebbiCim or telepules changes which piece
        // is returned; with no comma the result is "".
        String[] parts = getTeljesCim().split(",");
        if (parts.length > 1) {
            return parts[1].trim();
        } else {
            return "";
        }
    }
}
