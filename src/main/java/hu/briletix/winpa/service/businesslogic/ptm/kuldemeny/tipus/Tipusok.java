/*
 * Holds the Tipus entries read from repeated "tipus" elements and offers lookup by id. Call init
 * first so that each Tipus resolves its places and services against the same Portfolio.
 */
package hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.tipus;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import hu.briletix.winpa.service.businesslogic.ptm.Portfolio;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionHely;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionSzolgaltatas;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionTipus;

import java.util.ArrayList;

import lombok.Data;

@Data
public class Tipusok {
    /**
     * With wrapping off, the "tipus" elements sit directly under the parent element, not inside a
     * container element.
     */
    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "tipus")
    public ArrayList<Tipus> tipusokList;

    @JsonIgnore
    private Portfolio portfolio;

    public void init(Portfolio portfolio) throws ExceptionHely, ExceptionSzolgaltatas {
        this.portfolio = portfolio;
        for (Tipus tipus : tipusokList) {
            tipus.init(portfolio);
        }
    }

    /**
     * Searches linearly and returns the first Tipus whose id matches. When nothing matches,
     * including a null id, it throws ExceptionTipus with the id in the message.
     */
    public Tipus getTipusById(String id) throws ExceptionTipus {
        for (Tipus tipus : tipusokList) {
            if (tipus.getId().equals(id)) {
                return tipus;
            }
        }
        throw new ExceptionTipus(String.format("A típus nem található. id=\"%s\"", id));
    }
}
