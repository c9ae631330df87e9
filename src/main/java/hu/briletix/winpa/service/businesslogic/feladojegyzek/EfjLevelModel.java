package hu.briletix.winpa.service.businesslogic.feladojegyzek;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny.KozonsegesAzonositottTetel;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny.KozonsegesTetel;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny.NyilvantartottTetel;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Letter (LEVEL) electronic sender list. Written by EfjService with a snake_case XmlMapper and
 * validated against level_ver8_13.xsd: root element feladojegyzek, one efj_adatok, then one or
 * two repeated jegyzek_adat elements (no wrapper).
 * The inner classes are non-static, like in EfjBelfCsomagModel, so they are created through an
 * instance (efjModel.new JegyzekAdat()).
 */
@Data
@EqualsAndHashCode(callSuper = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JacksonXmlRootElement(localName = "feladojegyzek")
@JsonPropertyOrder({"efjAdatok", "jegyzekAdatList"})
public class EfjLevelModel extends EfjModel {

    // Written before jegyzek_adat. The XSD sequence fixes this order, and JsonPropertyOrder keeps
    // it.
    private EfjAdatok efjAdatok;

    /**
     * Each list entry is written as its own jegyzek_adat element directly under the root.
     */
    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "jegyzek_adat")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<JegyzekAdat> jegyzekAdatList;

    // An outer instance is needed before any inner class can be built.
    public EfjLevelModel() {
        super();
    }

    // These classes are non-static, so Jackson can write them but cannot create them when reading
    // XML.
    @Data
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonPropertyOrder({"efjTipus", "efjZaras", "efjSzoftver", "xsdVerzio"})
    public class EfjAdatok {
        // The snake_case mapper writes efjTipus as efj_tipus; the order below is the element
        // order.
        private String efjTipus;
        private String efjZaras;
        private String efjSzoftver;
        private String xsdVerzio;

        /**
         * Hook called by the builder before the header is used; nothing to check here.
         */
        public void validateLengths() {
        }
    }

    // NON_EMPTY leaves out null and empty-string fields, so an unset optional part writes no
    // element.
    @Data
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonPropertyOrder({"feladoVevokod", "feladoNev", "feladoMegallapodas", "engedelyszam", "feladoIrsz",
            "feladoHely", "feladoKozelebbiCim", "feladoEmail", "kezdoallas", "zaroallas", "konszolidatorFeladas",
            "varhatoFeladasDatum"})
    public class UgyfelAdatok {
        private String feladoVevokod;
        private String feladoNev;
        private String feladoMegallapodas;
        private String engedelyszam;
        private String feladoIrsz;
        private String feladoHely;
        private String feladoKozelebbiCim;
        private String feladoEmail;
        private String kezdoallas;
        private String zaroallas;
        private String konszolidatorFeladas;
        private String varhatoFeladasDatum;

        /**
         * Hook called for every jegyzek created with this customer data; nothing to check here.
         */
        public void validateLengths() {
        }
    }

    @Data
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonPropertyOrder({"ugyfelAdatok", "tomegesAdatok"})
    public class JegyzekAdat {
        // Customer data comes before the mass items inside each jegyzek_adat.
        private UgyfelAdatok ugyfelAdatok;
        private TomegesAdatok tomegesAdatok;
    }

    @Data
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonPropertyOrder({"belfTetelek", "nemzTetelek"})
    public class TomegesAdatok {
        // Either part may be null; NON_EMPTY then omits its element.
        private BelfTetelek belfTetelek;
        private NemzTetelek nemzTetelek;
    }

    @Data
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonPropertyOrder({"kozonsegesTetelek", "nyilvantartottTetelek"})
    public class BelfTetelek {
        private KozonsegesTetelek kozonsegesTetelek;
        private NyilvantartottTetelek nyilvantartottTetelek;
    }

    /**
     * Plain items (kozonseges_tetel) and identified plain items (kozonseges_azon_tetel), each
     * repeated directly inside kozonseges_tetelek.
     */
    @Data
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonPropertyOrder({"kozonsegesTetelList", "kozonsegesAzonTetelList"})
    public class KozonsegesTetelek {
        // No wrapper is written: each entry is its own kozonseges_tetel element. The localName
        // replaces the field-derived kozonseges_tetel_list.
        @JacksonXmlElementWrapper(useWrapping = false)
        @JacksonXmlProperty(localName = "kozonseges_tetel")
        @JsonInclude(JsonInclude.Include.NON_EMPTY)
        private List<KozonsegesTetel> kozonsegesTetelList;

        // Written after all kozonseges_tetel elements, as set by the class's property order.
        @JacksonXmlElementWrapper(useWrapping = false)
        @JacksonXmlProperty(localName = "kozonseges_azon_tetel")
        @JsonInclude(JsonInclude.Include.NON_EMPTY)
        private List<KozonsegesAzonositottTetel> kozonsegesAzonTetelList;
    }

    /**
     * Registered items, each a nyilvantartott_tetel element inside nyilvantartott_tetelek.
     */
    @Data
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public class NyilvantartottTetelek {
        /**
         * A single list, so no property order is needed here.
         */
        @JacksonXmlElementWrapper(useWrapping = false)
        @JacksonXmlProperty(localName = "nyilvantartott_tetel")
        @JsonInclude(JsonInclude.Include.NON_EMPTY)
        private List<NyilvantartottTetel> nyilvantartottTetelList;
    }

    @Data
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonPropertyOrder({"nemzKozonsegesTetelek", "nemzNyilvantartottTetelek"})
    public class NemzTetelek {
        // The subclasses used here add no fields; only their element names differ.
        private NemzKozonsegesTetelek nemzKozonsegesTetelek;
        private NemzNyilvantartottTetelek nemzNyilvantartottTetelek;
    }

    /**
     * The same items as KozonsegesTetelek, under the international element.
     */
    public class NemzKozonsegesTetelek extends KozonsegesTetelek {
    }

    /**
     * The same items as NyilvantartottTetelek, under the international element.
     */
    public class NemzNyilvantartottTetelek extends NyilvantartottTetelek {
    }
}
