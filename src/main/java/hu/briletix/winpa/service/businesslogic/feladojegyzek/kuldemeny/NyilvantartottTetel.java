/*
 * Holds one item record as string fields plus two lists, and Jackson maps it to and from XML.
 * Lombok generates the accessors and equality, while the class writes its own setter for the
 * customs list and its own toString. Because of NON_EMPTY, null and empty values are left out on
 * serialization, so an unset field produces no element. Setting the customs list also rewrites
 * each entry's origin country in place, so the stored list and the caller's list share the same
 * entry objects.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import hu.briletix.winpa.model.VamaruDokumentumModel;
import hu.briletix.winpa.model.VamaruVamadatModel;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * Equality and hash code take in the fields of EfjKuldemeny as well as the ones declared here;
 * Lombok skips generating toString and setVamAdatok because both are written out below.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public abstract class NyilvantartottTetel extends EfjKuldemeny {

    public void validateLengths(){
    }

    /**
     * Weights, fees and amounts are kept as text, so their format is whatever the caller or the
     * parsed input supplies.
     */
    private String sorszam;
    private String azonosito;
    private String alapszolg;
    private String suly;
    private String kulonszolgok;
    private String vakokIrasa;
    private String uvOsszeg;
    private String uvDevizanem;
    private String enyOsszeg;
    private String kezelesiMod;
    private String meret;
    private String kezbMod;
    private String cimzettEmail;
    private String cimzettTelefon;
    private String dij;
    private String sajatAzonosito;
    private String gepreAlkalmassag;
    private String tvMod;
    private String tvSajatJelzes;
    private String vamErtek;
    private String exportEng;
    private String valutanem;
    private String aruTartalom;
    /**
     * Without a wrapper, each entry becomes its own repeated vam_adatok element directly inside
     * the item rather than being nested in a list element.
     */
    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "vam_adatok")
    List<VamaruVamadatModel> vamAdatok;
    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "documents")
    List<VamaruDokumentumModel> documents;
    private String tvVonalkod;
    private String tvVonalkodTipus;
    private String hivIratszam;
    private String hivIratFajta;
    private String hivErtesito;
    private String krid;
    private String statusz;

    // Truncates each item's country of origin to its two-letter code
    public void setVamAdatok(List<VamaruVamadatModel> vamAdatok) {
        // The list must not be null, as forEach runs on it before it is stored. Entries are
        // changed in place, so the caller sees the shortened codes too, and a null origin is left
        // as is.
        vamAdatok.forEach(vamAdat -> {
            // Origins longer than two characters are shortened, others are kept as they are;
            // "HUN" becomes "HU".
            if (vamAdat.getAruOrszag() != null && vamAdat.getAruOrszag().length() > 2) {
                vamAdat.setAruOrszag(vamAdat.getAruOrszag().substring(0, 2));
            }
        });
        this.vamAdatok = vamAdatok;
    }

    /**
     * Only this class's fields are printed, so inherited values from EfjKuldemeny do not appear,
     * unlike in equals and hashCode.
     */
    @Override
    public String toString() {
        return "NyilvantartottTetel(" +
                "sorszam=" + sorszam +
                ", azonosito=" + azonosito +
                ", alapszolg=" + alapszolg +
                ", suly=" + suly +
                ", kulonszolgok=" + kulonszolgok +
                ", vakokIrasa=" + vakokIrasa +
                ", uvOsszeg=" + uvOsszeg +
                ", uvDevizanem=" + uvDevizanem +
                ", enyOsszeg=" + enyOsszeg +
                ", kezelesiMod=" + kezelesiMod +
                ", meret=" + meret +
                ", kezbMod=" + kezbMod +
                ", cimzettEmail=" + cimzettEmail +
                ", cimzettTelefon=" + cimzettTelefon +
                ", dij=" + dij +
                ", sajatAzonosito=" + sajatAzonosito +
                ", gepreAlkalmassag=" + gepreAlkalmassag +
                ", tvMod=" + tvMod +
                ", tvSajatJelzes=" + tvSajatJelzes +
                ", vamErtek=" + vamErtek +
                ", exportEng=" + exportEng +
                ", valutanem=" + valutanem +
                ", aruTartalom=" + aruTartalom +
                ", vamAdatok=" + vamAdatok +
                ", documents=" + documents +
                ", tvVonalkod=" + tvVonalkod +
                ", tvVonalkodTipus=" + tvVonalkodTipus +
                ", hivIratszam=" + hivIratszam +
                ", hivIratFajta=" + hivIratFajta +
                ", hivErtesito=" + hivErtesito +
                ", krid=" + krid +
                ", statusz=" + statusz +
                ")";
    }
}
