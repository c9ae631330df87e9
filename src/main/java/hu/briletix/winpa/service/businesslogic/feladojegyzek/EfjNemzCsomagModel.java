/*
 * Holds one listing's data for Jackson XML serialization under the root element jegyzek_adat,
 * extending EfjModel. The nested classes match the XML nesting. The root holds header, customer
 * and bulk sections, and the bulk section reaches the package list through NyilvantartottTetelek.
 * Lombok generates the accessors, equals and hashCode. NON_EMPTY leaves null or empty values out
 * of the output.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny.NemzCsomag;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Because callSuper is true, equals and hashCode also compare the fields inherited from EfjModel.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@JacksonXmlRootElement(localName = "jegyzek_adat")
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class EfjNemzCsomagModel extends EfjModel {

    private EfjAdatok efjAdatok;

    private UgyfelAdatok ugyfelAdatok;

    /**
     * This field is typed as Object, so Jackson serializes the assigned value by its runtime type,
     * and NON_EMPTY omits it when it is null or empty.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Object alternativAdatok;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Object szamlazasiAdatok;

    private TomegesAdatok tomegesAdatok;


    @Data
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public class EfjAdatok {

        private String efjZaras;
        private String efjSzoftver;
        private String efjTipus;

    }

    @Data
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public class UgyfelAdatok {
        private String feladoVevokod;
        private String feladoNev;
        private String feladoSzervezet;
        private String feladoMegallapodas;
        private String feladoMegjegyzes;
        private String feladoSzamlaszam;
        private String feladoOrsz;
        private String feladoIrsz;
        private String feladoHely;
        private String feladoKozelebbiCim;
        private String feladoKozteruletNev;
        private String feladoKozteruletJelleg;
        private String feladoHazszam;
        private String varhatoFeladasDatum;
    }

    @Data
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public class NyilvantartottTetelek {

        /**
         * With wrapping turned off, each NemzCsomag becomes its own nemz_csomag element directly
         * inside the parent element, with no extra element around the list.
         */
        @JacksonXmlElementWrapper(useWrapping = false)
        @JacksonXmlProperty(localName = "nemz_csomag")
        @JsonInclude(JsonInclude.Include.NON_EMPTY)
        private List<NemzCsomag> nemzCsomagList;
    }

    @Data
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public class TomegesAdatok {

        private NyilvantartottTetelek nyilvantartottTetelek;

    }

    @Data
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public class JegyzekAdat {

        private UgyfelAdatok ugyfelAdatok;
        private TomegesAdatok tomegesAdatok;

    }


}
