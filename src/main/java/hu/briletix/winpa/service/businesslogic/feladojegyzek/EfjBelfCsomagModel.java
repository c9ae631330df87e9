/*
 * Holds the data that Jackson serializes as an XML document rooted at jegyzek_adat, split into
 * three sections, with MplCsomag entries nested under TomegesAdatok and NyilvantartottTetelek.
 * Lombok generates the accessors that Jackson reads. NON_EMPTY on every level drops null or empty
 * values, so a section that is not set is left out of the output.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny.MplCsomag;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash code include the fields inherited from EfjModel as well as the three sections
 * here.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JacksonXmlRootElement(localName = "jegyzek_adat")
public class EfjBelfCsomagModel extends EfjModel {
    private EfjAdatok efjAdatok;
    private UgyfelAdatok ugyfelAdatok;
    private TomegesAdatok tomegesAdatok;

    @Data
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonPropertyOrder({"efjTipus", "efjZaras", "efjSzoftver"})
    public class EfjAdatok {
        private String efjTipus;
        private String efjSzoftver;
        private String efjZaras;
    }

    @Data
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public class UgyfelAdatok {

        private String feladoVevokod;
        private String feladoNev;
        private String feladoMegallapodas;
        private String feladoSzamlaszamRef;
        private String engedelyszam;
        private String feladoMegjegyzes;
        private String feladoIrsz;
        private String feladoHely;
        private String feladoKozelebbiCim;
        private String feladoKozteruletNev;
        private String feladoKozteruletJelleg;
        private String feladoHazszam;
        private String varhatoFeladasDatum;

        public void validateLengths(){

        }
    }

    @Data
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public class TomegesAdatok {
        private NyilvantartottTetelek nyilvantartottTetelek;
    }

    @Data
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public class NyilvantartottTetelek {

        /**
         * With wrapping turned off, each list entry is written as its own mpl_csomag element
         * directly inside this element, with no extra element around the list. A null or empty
         * list writes nothing because of NON_EMPTY.
         */
        @JacksonXmlElementWrapper(useWrapping = false)
        @JacksonXmlProperty(localName = "mpl_csomag")
        @JsonInclude(JsonInclude.Include.NON_EMPTY)
        private List<MplCsomag> mplCsomagList;
    }

    @Data
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public class JegyzekAdat {
        private UgyfelAdatok ugyfelAdatok;
        private TomegesAdatok tomegesAdatok;
    }
}
