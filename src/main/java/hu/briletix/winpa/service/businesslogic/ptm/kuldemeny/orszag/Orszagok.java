/*
 * Root holder of the country list; each orszag element maps straight to one Orszag, with no
 * wrapper. init sets the portfolio here, then on each country, which passes it on to its TipusHely
 * entries.
 */
package hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.orszag;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import hu.briletix.winpa.service.businesslogic.ptm.Portfolio;

import java.util.List;

import lombok.Data;

/**
 * Az országok listáját tartalmazó objektum.
 */
@Data
public class Orszagok {

    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "orszag")
    private List<Orszag> orszagokList;

    @JsonIgnore
    private Portfolio portfolio;

    /**
     * A null orszagokList throws NullPointerException after this.portfolio is already set.
     */
    public void init(Portfolio portfolio) {
        this.portfolio = portfolio;
        orszagokList.forEach(orszag -> orszag.init(portfolio));
    }

}
