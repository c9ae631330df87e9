/*
 * Holds one parcel record as string fields and lets Jackson write it with empty values dropped and
 * properties in a fixed order, while Lombok supplies accessors, equals, hashCode and toString.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import lombok.Data;

/**
 * Lombok's equals and hashCode here compare only the fields declared in this class, not inherited
 * ones, since callSuper is not set.
 */
@Data
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"sorszam","azonosito","feladoEmail","feladoTelefon","cimzettNev","cimzettIrsz","cimzettHely",
                    "cimzettKozelebbiCim","cimzettKozteruletNev","cimzettKozteruletJelleg","cimzettHazszam",
                    "postapontNev","cimzettMegj","cimzettEmail","cimzettTelefon","lakcimIrsz","lakcimHely",
                    "lakcimKozteruletNev","lakcimKozteruletJelleg","lakcimHazszam","lakcimMegj","cimzettFe","ugyfadat1",
                    "ugyfadat2","alapszolg","suly","kulonszolgok","uvOsszeg","enyOsszeg","kezbesitesModja","orzIdo",
                    "vezerAzon","cserecsomagAzon","meret","idoAblak","feladasiDij","kezbNap","hulladek","tervFeladasHelye"})
public class MplCsomag extends EfjKuldemeny {

    private String sorszam;
    private String azonosito;
    private String feladoEmail;
    private String feladoTelefon;
    private String cimzettMegj;
    private String cimzettEmail;
    private String cimzettTelefon;
    private String postapontNev;
    private String lakcimIrsz;
    private String lakcimHely;
    private String lakcimKozteruletNev;
    private String lakcimKozteruletJelleg;
    private String lakcimHazszam;
    private String lakcimMegj;
    private String cimzettFe;
    private String ugyfadat1;
    private String ugyfadat2;
    private String alapszolg;
    // Weight and the amount fields are kept as text, so no number format or range is checked here.
    private String suly;
    private String kulonszolgok;
    private String uvOsszeg;
    private String enyOsszeg;
    private String kezbesitesModja;
    private String orzIdo;
    private String vezerAzon;
    private String cserecsomagAzon;
    private String meret;
    private String idoAblak;
    private String feladasiDij;
    private String kezbNap;
    private String hulladek;
    private String tervFeladasHelye;

    // Since this setter exists, Lombok generates none for feladasiDij; it assigns the value
    // unchanged.
    public void setFeladasiDij(String dij){
        this.feladasiDij = dij;
    }

}
