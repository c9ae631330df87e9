/*
 * Holds one postal item's weight, fee, type, place, services and country. The no-arg constructor
 * presets the defaults, and the EfjType constructor then overrides type, place and country for
 * parcel lists. The services list can also be read as one comma-joined string.
 */
package hu.briletix.winpa.service.businesslogic.ptm.kuldemeny;

import hu.briletix.winpa.service.businesslogic.feladojegyzek.EfjType;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public class PtmKuldemeny {

    private Integer suly;
    private Integer dij;
    private Integer sulyDij;
    private Integer sulyHatar;
    private Integer erteknyilvanitas;
    private Integer utanvet;
    private String tipus;
    private String hely;
    private List<String> szolgaltatasok;
    private Integer tvMod;
    private Integer idPortfolio;
    private Integer osszevontDarab;
    private String feladasihely;
    private String orszagIsoKod;
    private boolean autoValidateOn;
    private EfjType efjType;

    /**
     * The Lombok builder goes through the all-args constructor, not this one, so builder-made
     * objects get none of these defaults: unset fields stay null or false.
     */
    public PtmKuldemeny() {
        this.tipus = "A_111_LEV";
        this.hely = "BELF";
        this.suly = 50;
        this.osszevontDarab = 1;
        this.feladasihely = "POSTA";
        this.utanvet = 0;
        this.erteknyilvanitas = 0;
        this.szolgaltatasok = new ArrayList<String>();
        this.tvMod = 2;
        this.orszagIsoKod = "HUN";
        this.autoValidateOn = true;
    }

    /**
     * Calling this() first means a null type, or any type other than the two cases below, keeps
     * every default.
     */
    public PtmKuldemeny(EfjType jegyzekTipus) {
        this();
        this.efjType = jegyzekTipus;
        if (this.efjType != null) {
            switch (this.efjType) {
                case BELF_CSOMAG:
                    this.tipus = "A_177_MPC";
                    break;
                // International parcels also change place and country, not only type.
                case NEMZ_CSOMAG:
                    this.tipus = "A_121_CSG";
                    this.hely = "K_CS_ZONE1";
                    this.orszagIsoKod = "AT";
                    break;
            }
        }
    }

    /**
     * Gives "" for a null or empty list; for example, ["A","B"] gives "A,B".
     */
    public String getSzolgaltatasokAsString() {
        if (this.getSzolgaltatasok() != null && !this.getSzolgaltatasok().isEmpty()) {
            return String.join(",", this.getSzolgaltatasok());
        } else {
            return "";
        }
    }
}
