/*
 * Binds an XML document to plain objects through Jackson's XML module. The root's efjAdatok,
 * felado, kuldemeny, ertesites and atvetel child elements each fill one nested class, whose fields
 * match child element names by the same spelling. Every leaf value, dates included, stays a
 * String, so any parsing or checking falls to the caller.
 */
package hu.briletix.winpa.service.businesslogic.importer.eki;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import lombok.Data;

import java.util.List;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class EkiXmlModel {

    private EfjAdatok efjAdatok;
    private Felado felado;
    private Kuldemeny kuldemeny;
    private Ertesites ertesites;
    private Atvetel atvetel;

    @Data
    public static class EfjAdatok {
        private String efjZaras;
        private String efjSzoftver;
        private String xsdVerzio;
    }

    @Data
    public static class Felado {
        private String feladoMegallapodas;
        private String feladoNev;
        private String feladoIrsz;
        private String feladoHely;
        private String feladoKozelebbiCim;
        private String feladoKozteruletNev;
        private String feladoKozteruletJelleg;
        private String feladoHazszam;
        private String feladoEpulet;
        private String feladoLepcsohaz;
        private String feladoEmelet;
        private String feladoAjto;
        private String feladoPostafiok;
    }

    @Data
    public static class Kuldemeny {
        private String azonosito;
        private String cimzettNev;
        private String cimzettIrsz;
        private String cimzettHely;
        private String cimzettKozelebbiCim;
        private String cimzettKozteruletNev;
        private String cimzettKozteruletJelleg;
        private String cimzettHazszam;
        private String cimzettEpulet;
        private String cimzettLepcsohaz;
        private String cimzettEmelet;
        private String cimzettAjto;
        private String cimzettPostafiok;
        private String sajatAzonosito;
        private String tvSajatJelzes;
        private String tvVonalkod;
        private String tvVonalkodTipus;
        private String hivIratszam;
        private String hivIratFajta;
        private String hivErtesito;
        private String felvetelDatum;
    }

    @Data
    public static class Atvetel {
        /**
         * Holds a single idopont value, unlike Ertesites, where the same element name may repeat.
         */
        private String idopont;
        private String atvevoNev;
        private String atvetelJogcim;
        private String visszakuldesOka;
    }

    @Data
    public static class Ertesites {

        /**
         * Without wrapping, each idopont element directly under ertesites adds one entry, so two
         * such children give a two-item list; if none is read, the field keeps its null default.
         */
        @JacksonXmlProperty(localName = "idopont")
        @JacksonXmlElementWrapper(useWrapping = false)
        private List<String> idopontok;
    }
}
