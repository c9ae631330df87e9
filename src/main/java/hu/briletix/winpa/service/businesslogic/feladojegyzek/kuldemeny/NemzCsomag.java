/*
 * Holds one consignment record built on EfjKuldemeny for output through Jackson, with XML names
 * set by the Jackson XML annotations. Lombok generates the accessors next to the hand-written
 * setter and preview method. Properties are written in the order the class annotation lists, and
 * null or empty values are left out.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import hu.briletix.winpa.model.VamaruDokumentumModel;
import hu.briletix.winpa.model.VamaruVamadatModel;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * equals and hashCode compare only the fields declared here, so two records that differ only in
 * inherited fields such as cimzettHely count as equal.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({
        "sorszam",
        "azonosito",
        "feladoEmail",
        "feladoTelefon",
        "cimzettNev",
        "cimzettSzervezet",
        "cimzettOrszagkod",
        "cimzettNemzIrsz",
        "cimzettHely",
        "cimzettKozelebbiCim",
        "cimzettEmail",
        "cimzettTelefon",
        "ugyfeladat1",
        "ugyfeladat2",
        "cimzettNev2",
        "cimzettSzervezet2",
        "cimzettOrszagkod2",
        "cimzettNemzIrsz2",
        "cimzettHely2",
        "cimzettKozelebbiCim2",
        "alapszolg",
        "suly",
        "kulonszolgok",
        "uvOsszeg",
        "uvDevizanem",
        "enyOsszeg",
        "nemzMeret",
        "feladasiDij",
        "potlapszam",
        "vamErtek",
        "exportEng",
        "egyebMegj",
        "secId",
        "valutanem",
        "aruTartalom",
        "vamAdatok",
        "documents"
})
public class NemzCsomag extends EfjKuldemeny {

    // Every scalar field is a String, so values such as suly and feladasiDij are written exactly
    // as set, with no number formatting.
    private String sorszam;
    private String azonosito;
    private String feladoEmail;
    private String feladoTelefon;
    private String cimzettOrszagkod;
    private String cimzettNemzIrsz;
    private String cimzettSzervezet;
    private String cimzettEmail;
    private String cimzettTelefon;
    private String ugyfeladat1;
    private String ugyfeladat2;
    private String cimzettNev2;
    private String cimzettSzervezet2;
    private String cimzettOrszagkod2;
    private String cimzettNemzIrsz2;
    private String cimzettHely2;
    private String cimzettKozelebbiCim2;
    private String alapszolg;
    private String suly;
    private String kulonszolgok;
    private String uvOsszeg;
    private String uvDevizanem;
    private String enyOsszeg;
    private String nemzMeret;
    private String feladasiDij;
    private String potlapszam;
    private String vamErtek;
    private String exportEng;
    private String egyebMegj;
    private String secId;
    private String valutanem;
    private String aruTartalom;

    // With wrapping off, each list entry becomes its own repeated vam_adatok element inside the
    // record, with no container element; an empty or null list writes nothing.
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JacksonXmlProperty(localName = "vam_adatok")
    @JacksonXmlElementWrapper(useWrapping = false)
    private List<VamaruVamadatModel> vamAdatok;
    
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JacksonXmlProperty(localName = "documents")
    @JacksonXmlElementWrapper(useWrapping = false)
    private List<VamaruDokumentumModel> documents;
    
    // Because this setter is declared by hand, Lombok does not generate one for feladasiDij.
    public void setFeladasiDij(String dij){
    	this.feladasiDij = dij;
    }
    
    @Override
    public String teljesCimPreview() {
		// Joins the inherited cimzettHely and cimzettKozelebbiCim with ", ", e.g. "Szeged" and "Fő
		// utca 1" give "Szeged, Fő utca 1"; a null part appears as the text null.
		return this.getCimzettHely() + ", " + this.getCimzettKozelebbiCim();
	}
}
