/*
 * Describes one service of a portfolio: Jackson fills the id-list strings, and init later turns
 * them into references to other services. init looks each token up through the portfolio's service
 * collection, so that collection must already be deserialized before init runs. An unknown id
 * throws ExceptionSzolgaltatas and leaves the lists partly filled.
 */
package hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.szolgaltatas;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnore;

import hu.briletix.winpa.service.businesslogic.ptm.Portfolio;
import hu.briletix.winpa.service.businesslogic.ptm.PtmObjectBaseClass;
import hu.briletix.winpa.service.businesslogic.ptm.Utils;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionSzolgaltatas;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(exclude = {"kotelezoSzolgaltatasok", "valaszthatoSzolgaltatasok", "kizaroSzolgaltatasok", "kotelezoenValaszthatoSzolgaltatasok"})
@EqualsAndHashCode(callSuper = true, exclude = {"kotelezoSzolgaltatasok", "valaszthatoSzolgaltatasok", "kizaroSzolgaltatasok", "kotelezoenValaszthatoSzolgaltatasok"})
public class Szolgaltatas extends PtmObjectBaseClass {
    @JsonAlias("sorszam")
    private Integer sorszam;

    @JsonAlias("valaszthato")
    private String valaszthato;

    @JsonAlias("kizaro")
    private String kizaro;

    @JsonAlias("kotelezoenValaszthato")
    private String kotelezoenValaszthato;

    // Filled only by init and never cleared, so calling init a second time appends every reference
    // again.
    @JsonIgnore
    private ArrayList<Szolgaltatas> kotelezoSzolgaltatasok = new ArrayList<>();

    @JsonIgnore
    private ArrayList<Szolgaltatas> valaszthatoSzolgaltatasok = new ArrayList<>();

    @JsonIgnore
    private ArrayList<Szolgaltatas> kizaroSzolgaltatasok = new ArrayList<>();

    @JsonIgnore
    private ArrayList<Szolgaltatas> kotelezoenValaszthatoSzolgaltatasok = new ArrayList<>();

    @Override
    public void init(Portfolio portfolio) throws ExceptionSzolgaltatas {
        this.setPortfolio(portfolio);

        // Válaszható ellenőrzés
        List<String> strs = Utils.getTokens(valaszthato);

        for (String iid : strs) {
            // A trailing star marks a mandatory service: the token "12*" adds service "12" to the
            // mandatory list and, once the star is stripped, to the selectable list as well.
            if (iid.endsWith("*")) { // Kötelező szolgáltatás
                iid = iid.substring(0, iid.length() - 1);
                kotelezoSzolgaltatasok.add(getPortfolio().getSzolgaltatasok().getSzolgaltatasById(iid));
            }

            valaszthatoSzolgaltatasok.add(getPortfolio().getSzolgaltatasok().getSzolgaltatasById(iid));
        }

        // Kizáró szolgáltatások
        strs = Utils.getTokens(kizaro);
        for (String iid : strs) {
            kizaroSzolgaltatasok.add(getPortfolio().getSzolgaltatasok().getSzolgaltatasById(iid));
        }

        // Kötelezően választható szolgáltatások
        List<String> szolgList = Utils.getTokens(kotelezoenValaszthato);
        for (String szolgId : szolgList) { kotelezoenValaszthatoSzolgaltatasok.add(getPortfolio().getSzolgaltatasok().getSzolgaltatasById(szolgId)); }
    }
}
