/*
 * Holds one recipient's address for serialization to JSON, where null or empty fields are left
 * out. It also builds a one-line human-readable preview of the address. Lombok generates the
 * accessors that both methods use.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek;

import com.fasterxml.jackson.annotation.JsonInclude;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class EfjCimzettCimadatok {
    private String cimzettNev;
    private String cimzettIrsz;
    private String cimzettHely;
    private String orszagkod;
    private String cimzettKozelebbiCim;
    private String cimzettKozteruletNev;
    private String cimzettKozteruletJelleg;
    private String cimzettHazszam;
    private String cimzettEpulet;
    private String cimzettLepcsohaz;
    private String cimzettEmelet;
    private String cimzettAjto;
    private String cimzettPostafiok;
    private String cimzettCimId;

    /**
     * Resets building, staircase, floor, door, PO box and address id to null. Name, postcode,
     * city, country code, street parts, house number and detailed address are kept.
     */
    public void clearBelfCsomagCimadatokFields() {
        setCimzettEpulet(null);
        setCimzettLepcsohaz(null);
        setCimzettEmelet(null);
        setCimzettAjto(null);
        setCimzettPostafiok(null);
        setCimzettCimId(null);
    }

    /**
     * Starts with the city and a comma, then appends each non-blank part with a leading space. For
     * example, "Budapest", "Fo", "utca" and "1" give "Budapest,  Fo utca 1", with two spaces after
     * the comma.
     */
    public String teljesCimPreview() {
        String cim = cimzettHely + ", ";
        // This tests for non-null, not for non-blank, so an empty house number still selects the
        // street-based form over the detailed address.
        if (cimzettHazszam != null) {
            cim += (StringUtils.isNotBlank(cimzettKozteruletNev) ? " " + cimzettKozteruletNev : "");
            cim +=(StringUtils.isNotBlank(cimzettKozteruletJelleg) ? " " + cimzettKozteruletJelleg : "");
            cim +=(StringUtils.isNotBlank(cimzettHazszam) ? " " + cimzettHazszam : "");
            cim +=(StringUtils.isNotBlank(cimzettEpulet) ? " " + cimzettEpulet : "");
            cim +=(StringUtils.isNotBlank(cimzettLepcsohaz) ? " " + cimzettLepcsohaz : "");
            cim +=(StringUtils.isNotBlank(cimzettEmelet) ? " " + cimzettEmelet : "");
            cim +=(StringUtils.isNotBlank(cimzettAjto) ? " " + cimzettAjto : "");
        } else {
            cim +=(StringUtils.isNotBlank(cimzettKozelebbiCim) ? " " + cimzettKozelebbiCim : "");
        }
        // The PO box is appended after either branch.
        cim += (StringUtils.isNotBlank(cimzettPostafiok) ? " Pf.:" + cimzettPostafiok : "");

        return cim;
    }
}
