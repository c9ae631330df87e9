/*
 * A plain data holder that bundles a FeladojegyzekekModel, a FrankingModel and six string fields
 * behind getters and setters. Each setter stores the given value or reference as is, so a caller
 * that later changes a passed model also changes what this object holds.
 */
package hu.briletix.winpa.service.businesslogic.forms.belfoldicsomag;

import hu.briletix.winpa.model.FeladojegyzekekModel;
import hu.briletix.winpa.model.FrankingModel;
import lombok.Data;

/**
 * The getters and setters are written out, so Lombok adds only the rest: equals, hashCode and
 * toString over all eight fields.
 */
@Data
public class BelfoldiCsomagDto {
    /**
     * Equality compares this field through FeladojegyzekekModel's own equals, so two DTOs match
     * only if that class reports the models as equal.
     */
    private FeladojegyzekekModel jegyzek;
    private FrankingModel model;
    /**
     * All six string fields may be null, since no setter checks its input.
     */
    private String kezbesitesModja;
    private String orzIdo;
    private String idoAblak;
    private String feladoEmail;
    private String feladoTel;
    private String feladoBankSzamlaszam;

    public FeladojegyzekekModel getJegyzek() {
        return jegyzek;
    }

    public FrankingModel getModel() {
        return model;
    }

    public String getKezbesitesModja() {
        return kezbesitesModja;
    }

    public String getOrzIdo() {
        return orzIdo;
    }

    public String getIdoAblak() {
        return idoAblak;
    }

    public String getFeladoEmail() {
        return feladoEmail;
    }

    public String getFeladoTel() {
        return feladoTel;
    }

    public String getFeladoBankSzamlaszam() {
        return feladoBankSzamlaszam;
    }

    public void setJegyzek(FeladojegyzekekModel jegyzek) {
        this.jegyzek = jegyzek;
    }

    public void setModel(FrankingModel model) {
        this.model = model;
    }

    public void setKezbesitesModja(String kezbesitesModja) {
        this.kezbesitesModja = kezbesitesModja;
    }

    public void setOrzIdo(String orzIdo) {
        this.orzIdo = orzIdo;
    }

    public void setIdoAblak(String idoAblak) {
        this.idoAblak = idoAblak;
    }

    public void setFeladoEmail(String feladoEmail) {
        this.feladoEmail = feladoEmail;
    }

    public void setFeladoTel(String feladoTel) {
        this.feladoTel = feladoTel;
    }

    public void setFeladoBankSzamlaszam(String feladoBankSzamlaszam) {
        this.feladoBankSzamlaszam = feladoBankSzamlaszam;
    }
}
