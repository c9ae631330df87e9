/*
 * Maps one tipusHely element: its id child fills idTipus and its hely child fills hely. init only
 * stores the portfolio, which JsonIgnore keeps out of XML.
 */
package hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.orszag;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import hu.briletix.winpa.service.businesslogic.ptm.Portfolio;

import lombok.Data;

@JacksonXmlRootElement(localName = "tipusHely")
@Data
public class TipusHely {

    @JsonIgnore
    private Portfolio portfolio;

    /**
     * A típus azonosítója, XML-ben az "id" elem.
     */
    @JacksonXmlProperty(localName = "id")
    private String idTipus;

    /**
     * Kept as a plain string, not as a Hely object.
     */
    private String hely;

    public void init(Portfolio portfolio) {
        this.portfolio = portfolio;
    }
}
