/*
 * Holds the portfolio's services as read from XML, where each entry is a bare "szolgaltatas"
 * element with no wrapping list element, and resolves ids to service objects by linear search.
 * init stores the portfolio and then initializes every service, and each service in turn resolves
 * its own id lists.
 */
package hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.szolgaltatas;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import hu.briletix.winpa.service.businesslogic.ptm.Portfolio;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionSzolgaltatas;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Setter
@Getter
@EqualsAndHashCode
@ToString
public class Szolgaltatasok {
    private final static Logger log = LoggerFactory.getLogger(Szolgaltatasok.class);

    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "szolgaltatas")
    private List<Szolgaltatas> szolgaltatasokList;

    @JsonIgnore
    private Portfolio portfolio;

    /**
     * Maps each id to its service after trimming it; an unknown id is logged and becomes a null
     * entry, so the result has one element per input id.
     */
    public List<Szolgaltatas> getSzolgaltatasListFromStringList(List<String> szolgaltatasok){
        return szolgaltatasok.stream()
                .map(szolgaltatas -> {
                    try {
                        return getSzolgaltatasById(szolgaltatas.trim());
                    } catch (ExceptionSzolgaltatas e) {
                        log.error(e.getMessage(), e);
                        return null;
                    }
                })
                .collect(Collectors.toList());
    }

    public List<Szolgaltatas> getSzolgaltatasListFromString(String szolgaltatasok) {
        // Splits on commas only, so "A, B" yields "A" and " B", which the trim above turns into
        // "A" and "B".
        return getSzolgaltatasListFromStringList(Arrays.asList(szolgaltatasok.split(",")));
    }

    public void init(Portfolio portfolio) throws ExceptionSzolgaltatas {
        this.portfolio = portfolio;

        for (Szolgaltatas szolgaltatas : szolgaltatasokList) {
            szolgaltatas.init(portfolio);
        }
    }

    /**
     * Returns the first service whose id equals the argument exactly, without trimming, and throws
     * when none matches.
     */
    public Szolgaltatas getSzolgaltatasById(String id) throws ExceptionSzolgaltatas {
        for (Szolgaltatas szolgaltatas : szolgaltatasokList) {
            if (szolgaltatas.getId().equals(id)) {
                return szolgaltatas;
            }
        }

        throw new ExceptionSzolgaltatas(String.format("Szolgáltatás nem található. id=\"%s\"", id));
    }
}
