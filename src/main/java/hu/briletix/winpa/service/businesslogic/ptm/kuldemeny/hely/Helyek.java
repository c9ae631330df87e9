/*
 * Holds the places read from XML and finds one by id. Each repeated hely element becomes one list
 * entry, with no wrapper element. init attaches the portfolio to every place, and getHelyById
 * scans the list in order.
 */
package hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.hely;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import hu.briletix.winpa.service.businesslogic.ptm.Portfolio;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionHely;

import java.util.ArrayList;

import lombok.Data;

@Data
public class Helyek {

    /**
     * Without wrapping, hely elements sit directly in the parent element rather than inside a
     * helyekList element.
     */
    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "hely")
    private ArrayList<Hely> helyekList;

    public void init(Portfolio portfolio) throws Exception {
        // If helyekList is null, the loop throws NullPointerException.
        for (Hely hely : helyekList) {
            hely.setPortfolio(portfolio);
        }
    }

    /**
     * Returns the first place whose id equals the argument, so with duplicate ids the earlier one
     * wins; a miss throws ExceptionHely with the id in its message.
     */
    public Hely getHelyById(String id) throws ExceptionHely{
        for (Hely hely : helyekList) {
            if (hely.getId().equals(id)) {
                return hely;
            }
        }
        throw new ExceptionHely(String.format("A hely nem található. id=\"%s\"", id));
    }

}
