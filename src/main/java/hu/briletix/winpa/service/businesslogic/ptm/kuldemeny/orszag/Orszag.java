/*
 * Describes one country read from XML: its Hungarian and English names, ISO code, region and a
 * wrapped list of TipusHely entries. init stores the portfolio and passes it down to each
 * TipusHely. JsonIgnore keeps portfolio and the legacy model out of serialization.
 */
package hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.orszag;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import hu.briletix.winpa.model.OrszagokModel;
import hu.briletix.winpa.service.businesslogic.ptm.Portfolio;

import java.util.List;

import lombok.Data;

@Data
public class Orszag {

    @JsonIgnore
    private Portfolio portfolio;

    /**
     * Az ország hivatalos neve magyarul.
     */
    private String nevHu;

    /**
     * Az ország hivatalos neve angolul.
     */
    private String nevEn;

    /**
     * Az ország ISO kódja.
     */
    private String isoKod;

    /**
     * With wrapping on, the entries sit inside one tipusHelyek element.
     */
    @JacksonXmlProperty(localName = "tipusHelyek")
    @JacksonXmlElementWrapper(useWrapping = true)
    private List<TipusHely> tipusHelyek;

    /**
     * Az ország régiója.
     */
    private Regio regio;

    public enum Regio {
        EU,
        ENEU,
        NE
    }

    @JsonIgnore
    OrszagokModel legacyOrszagokModel;

    /**
     * The portfolio is stored first, so if tipusHelyek is null, init throws NullPointerException
     * with the field already set.
     */
    public void init(Portfolio portfolio) {
        this.portfolio = portfolio;
        tipusHelyek.forEach(tipusHely -> tipusHely.init(portfolio));
    }
}
