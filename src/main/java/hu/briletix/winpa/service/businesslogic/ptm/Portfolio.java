/*
 * Portfolio record with scalar fields, six nested Helyek, Tipusok, Szolgaltatasok, Kivetelek,
 * Dijak and Orszagok holders, and an active flag. Lombok @Data generates its accessors, equals,
 * hashCode and toString. clear() empties only the nested holders.
 */
package hu.briletix.winpa.service.businesslogic.ptm;

import com.fasterxml.jackson.annotation.JsonFormat;

import hu.briletix.winpa.service.businesslogic.ptm.dij.Dijak;
import hu.briletix.winpa.service.businesslogic.ptm.kivetel.Kivetelek;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.hely.Helyek;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.orszag.Orszagok;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.szolgaltatas.Szolgaltatasok;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.tipus.Tipusok;

import lombok.Data;

@Data
public class Portfolio {
    private Integer id;
    /**
     * The pattern only tells Jackson how to format dueDate; the field itself stays a plain String.
     */
    @JsonFormat(pattern = "yyyy-MM-dd")
    private String dueDate;
    private String folder;
    private String remark;
    private Helyek helyek;
    private Tipusok tipusok;
    private Szolgaltatasok szolgaltatasok;
    private Kivetelek kivetelek;
    private Dijak dijak;
    private Orszagok orszagok;
    private Boolean active;

    /**
     * Nulls the six nested holders but keeps id, dueDate, folder, remark and active. Because the
     * generated equals covers every field, a cleared instance no longer equals its earlier state.
     */
    public void clear() {
        helyek = null;
        tipusok = null;
        szolgaltatasok = null;
        kivetelek = null;
        dijak = null;
        orszagok = null;
    }
}
