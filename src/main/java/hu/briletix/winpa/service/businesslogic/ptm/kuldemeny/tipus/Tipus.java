/*
 * Describes a Tipus whose mappings read three token strings: helyek, szolgaltatasokBelfold and
 * szolgaltatasokKulfold. init resolves those tokens into Hely and Szolgaltatas objects through the
 * Portfolio registries. The getters then serve the resolved lists, choosing the Belfold lists only
 * when the place argument equals "BELF". The object lists start empty, so init must run before the
 * getters return anything.
 */
package hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.tipus;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnore;

import hu.briletix.winpa.service.businesslogic.ptm.Portfolio;
import hu.briletix.winpa.service.businesslogic.ptm.PtmObjectBaseClass;
import hu.briletix.winpa.service.businesslogic.ptm.Utils;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionHely;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionSzolgaltatas;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.hely.Hely;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.szolgaltatas.Szolgaltatas;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class Tipus extends PtmObjectBaseClass {
    @JsonIgnore
    private ArrayList<Szolgaltatas> valaszthatoSzolgaltatasokBelfold = new ArrayList<>();
    @JsonIgnore
    private ArrayList<Szolgaltatas> valaszthatoSzolgaltatasokKulfold = new ArrayList<>();
    @JsonIgnore
    private ArrayList<Szolgaltatas> kotelezoSzolgaltatasokBelfold = new ArrayList<>();
    @JsonIgnore
    private ArrayList<Szolgaltatas> kotelezoSzolgaltatasokKulfold = new ArrayList<>();
    @JsonIgnore
    private ArrayList<Hely> valaszthatoRendeltetesiHelyek = new ArrayList<>();

    @JsonAlias("szolgaltatasokBelfold")
    private String szolgaltatasokBelfold;
    @JsonAlias("szolgaltatasokKulfold")
    private String szolgaltatasokKulfold;
    @JsonAlias("helyek")
    private String helyek;
    @JsonAlias("efjTipus")
    private String efjTipus;

    /**
     * A null helyId becomes "", so it falls through to the Kulfold list, as does any value other
     * than "BELF".
     */
    public List<Szolgaltatas> getValaszthatoSzolgaltatasok(String helyId) {
        if (helyId == null) {
            helyId = "";
        }
        // Returns a fresh copy, so callers can change the result without touching this Tipus.
        ArrayList<Szolgaltatas> list = new ArrayList<>();
        if (helyId.equals("BELF")) {
            list.addAll(valaszthatoSzolgaltatasokBelfold);
        } else {
            list.addAll(valaszthatoSzolgaltatasokKulfold);
        }
        return list;
    }

    /**
     * Unlike getValaszthatoSzolgaltatasok, this returns the internal list itself, so changes a
     * caller makes to it change this Tipus.
     */
    public List<Szolgaltatas> getKotelezoSzolgaltatasok(String hely) {
        if (hely == null) {
            hely = "";
        }
        if (hely.equals("BELF")) {
            return kotelezoSzolgaltatasokBelfold;
        } else {
            return kotelezoSzolgaltatasokKulfold;
        }
    }

    public List<String> getKotelezoSzolgaltatasokStringList(String hely) {
        // Applies the same "BELF" selection as getKotelezoSzolgaltatasok, keeping only each
        // service's id in list order.
        return getKotelezoSzolgaltatasok(hely).stream().map(szolgaltatas -> szolgaltatas.getId()).collect(Collectors.toList());
    }

    @Override
    public void init(Portfolio portfolio) throws ExceptionHely, ExceptionSzolgaltatas {
        setPortfolio(portfolio);
        List<String> strs = Utils.getTokens(helyek);
        for (String iid : strs) {
            // Place tokens are trimmed before lookup, but service tokens below are not.
            valaszthatoRendeltetesiHelyek.add(getPortfolio().getHelyek().getHelyById(iid.trim()));
        }
        // A trailing '*' marks a service as mandatory
        strs = Utils.getTokens(szolgaltatasokBelfold);
        for (String iid : strs) {
            if (iid.endsWith("*")) {
                // For example, token "A*" becomes "A", which is added to the kotelezo list and
                // then, on the next step, to the valaszthato list too.
                iid = iid.substring(0, iid.length() - 1);
                kotelezoSzolgaltatasokBelfold.add(getPortfolio().getSzolgaltatasok().getSzolgaltatasById(iid));
            }
            // Every token, starred or not, ends up in the valaszthato list, so mandatory services
            // are always also selectable.
            valaszthatoSzolgaltatasokBelfold.add(getPortfolio().getSzolgaltatasok().getSzolgaltatasById(iid));
        }
        strs = Utils.getTokens(szolgaltatasokKulfold);
        for (String iid : strs) {
            if (iid.endsWith("*")) {
                iid = iid.substring(0, iid.length() - 1);
                kotelezoSzolgaltatasokKulfold.add(getPortfolio().getSzolgaltatasok().getSzolgaltatasById(iid));
            }
            valaszthatoSzolgaltatasokKulfold.add(getPortfolio().getSzolgaltatasok().getSzolgaltatasById(iid));
        }
    }
}
