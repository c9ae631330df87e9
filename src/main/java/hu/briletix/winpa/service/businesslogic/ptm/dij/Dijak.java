package hu.briletix.winpa.service.businesslogic.ptm.dij;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import hu.briletix.winpa.service.businesslogic.ptm.Portfolio;
import hu.briletix.winpa.service.businesslogic.ptm.Utils;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionDij;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionHely;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionSzolgaltatas;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionTipus;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.PtmKuldemeny;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.hely.Hely;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.szolgaltatas.Szolgaltatas;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.tipus.Tipus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Díjak adatosztálya.
 *
 */
public class Dijak {

  private static final Logger log = LoggerFactory.getLogger(Dijak.class);

  /**
   * The tétels are read as repeated "dijtetel" elements directly under this element, without a
   * wrapper element.
   */
  @JacksonXmlElementWrapper(useWrapping = false)
  @JacksonXmlProperty(localName = "dijtetel")
  private List<Dijtetel> dijakList;

  /**
   * Set by init and excluded from serialization.
   */
  @JsonIgnore
  private Portfolio portfolio;

  /**
   * Díjak inicializálása
   *
   * @param portfolio portfolió
   *
   * @throws ExceptionTipus       típus feloldási hiba
   * @throws ExceptionHely        hely feloldási hiba
   * @throws ExceptionSzolgaltatas szolgáltatás feloldási hiba
   */
  public void init(final Portfolio portfolio) throws ExceptionTipus, ExceptionHely, ExceptionSzolgaltatas {
    // Resolves the token strings of every tétel into portfolio objects. This must run before the
    // resolved lists are read. dijakList must be non-null here.
    this.portfolio = portfolio;
    for (Dijtetel dijtetel: dijakList) {
      dijtetel.setPortfolio(portfolio);

      // Each call rebuilds the resolved lists from the strings, so repeating init does not
      // duplicate entries.
      List<String> strs = Utils.getTokens(dijtetel.getTipusok());
      dijtetel.setTipusokList(new ArrayList<>());
      for (String iid : strs) {
        dijtetel.getTipusokList().add(portfolio.getTipusok().getTipusById(iid));
      }

      strs = Utils.getTokens(dijtetel.getHelyek());
      dijtetel.setHelyekList(new ArrayList<>());
      for (String iid : strs) {
        dijtetel.getHelyekList().add(portfolio.getHelyek().getHelyById(iid));
      }

      strs = Utils.getTokens(dijtetel.getSzolgaltatasok());
      dijtetel.setSzolgaltatasokList(new ArrayList<>());
      dijtetel.setTiltottSzolgaltatasokList(new ArrayList<>());
      // A token starting with "^" goes to the forbidden list without its prefix. Every other token
      // goes to the allowed list.
      for (String iid : strs) {
        // a "^" előtagú szolgáltatás tiltott
        if(iid.startsWith("^")) {
          dijtetel.getTiltottSzolgaltatasokList().add(portfolio.getSzolgaltatasok().getSzolgaltatasById(iid.substring(1)));
        } else {
          dijtetel.getSzolgaltatasokList().add(portfolio.getSzolgaltatasok().getSzolgaltatasById(iid));
        }
      }

    }
  }

  /**
   * Computes the fee from the band table in hatarok for the küldemény field named by
   * getErtekmezo(). The field is read by property name, so that name must match a readable
   * property of PtmKuldemeny holding an Integer. A null value counts as 0. A missing property, or
   * any other read failure, becomes an ExceptionDij.
   */
  private int getHatarDij(final PtmKuldemeny kuldemeny, final Dijtetel dijtetel, final Hatarok hatarok) throws ExceptionDij {
    Integer value = 0;
    try {
      value = (Integer)PropertyUtils.getProperty(kuldemeny, hatarok.getErtekmezo());
      if(value == null) {
        value = 0;
      }
    } catch(Exception ex) {
      throw new ExceptionDij(String.format("A %s határmező nem létezik a küldeményen.", hatarok.getErtekmezo()));
    }
    int dij = 0;

    Hatar thresholdHatar = null;
    boolean inBand = false;
    if (hatarok.getHatarokList() != null) {
      // megnézzük, hogy belefér-e valahová
      Hatar hatar;
      // The last band is the upper (or lower) limit of the table. A value outside it is out of
      // bounds and is handled after the loop.
      thresholdHatar = hatarok.getHatarokList().get(hatarok.getHatarokList().size()-1);
      // Bands are tried in list order and only the first match counts, so they must be listed in
      // ascending order. A band with a max matches any value up to that max, and its min is
      // ignored. A band without a max matches any value at or above its min.
      for (Iterator<Hatar> it = hatarok.getHatarokList().iterator(); it.hasNext(); ) {
        hatar = it.next();
        log.debug(hatar.toString());
        if(hatar.getMax() == null ? (value) >= hatar.getMin() : (value) <= hatar.getMax()) {
          // belefér
          if(hatar.getHatarok() != null) {
            // ha további korlátok is vannak, akkor azok szerint számol
            log.debug(String.format("A(z) \"%s\" mező értéke: %,d -> új határok mező (%s) találat.", hatarok.getErtekmezo(), value, hatar.getHatarok().getErtekmezo()));
            // Nested tables add their own fee. They recurse on their own ertekmezo and may read a
            // different field.
            dij += getHatarDij(kuldemeny, dijtetel, hatar.getHatarok());
          } else {
            dij += hatar.getDij();
            log.debug(String.format("A(z) \"%s\" mező értéke: %,d -> %,d Ft", hatarok.getErtekmezo(), value, dij));
          }
          // Only the "suly" field records the weight fee and weight limit on the küldemény.
          // Percentage tétels later read that weight fee. For an open-ended band, the recorded
          // limit is null.
          if(hatarok.getErtekmezo().equals("suly")) {
            kuldemeny.setSulyDij(dij);
            kuldemeny.setSulyHatar(hatar.getMax());
            log.debug(String.format("Súlydíj beállítás   : %,d Ft", kuldemeny.getSulyDij()));
            log.debug(String.format("Súlyhatár beállítása: %,d g", kuldemeny.getSulyHatar()));
          }
          inBand = true;
          break;
        }
      }
    }

    // The value is out of bounds only when no band matched it and it is past the last band's max,
    // or below its min. With no band list the value is never out of bounds.
    boolean isOutOfBounds= thresholdHatar != null && !inBand &&
                           ((thresholdHatar.getMax() != null && (value) > thresholdHatar.getMax())
                           || (thresholdHatar.getMin() != null && (value) < thresholdHatar.getMin()));
    boolean isFixedDij = hatarok.getFixdij() != null;

    if(isOutOfBounds || isFixedDij) {
      log.debug(String.format("A(z) \"%s\" mező értéke: %,d", hatarok.getErtekmezo(), value));
      // Past the last band, the fee is the last band's fee plus the fixdij part. Without a fixdij
      // there is no fee for such a value, and that leads to the exception below.
      if(isOutOfBounds && isFixedDij && thresholdHatar != null) { // sávon kívül az utolsó sáv díját is hozzáadjuk
        dij += thresholdHatar.getDij();
        log.debug(String.format("A maximális határdíj: %,d -> %,d Ft", thresholdHatar.getMax(), thresholdHatar.getDij()));
      }
      // The fixdij part applies above the last band, or to the whole value when there are no
      // bands.
      if(isFixedDij && (isOutOfBounds || thresholdHatar == null)) {
        // fix rész hozzáadása
        FixDij fixDij = hatarok.getFixdij();

        int d;
        // A delta of 0 means a flat fee. FixDij uses int fields, so an absent delta attribute also
        // reads as 0. This assignment replaces anything added so far, including the last band's
        // fee.
        if(fixDij.getDelta() == 0) { // fix díj számítás
          dij = fixDij.getDij();
          log.debug(String.format("Határ feletti fix díj: %,d Ft", fixDij.getDij()));
        } else {
          // a határ feletti részt delta egységekben, felfelé kerekítve számoljuk
          int deltaValue = value;
          if (thresholdHatar != null) {
            // Only the part above the last band is charged. This needs a max on the last band,
            // because a band without a max would fail to unbox here.
            deltaValue -= thresholdHatar.getMax();
          }
          d = (deltaValue) / (fixDij.getDelta());
          if((deltaValue) % (fixDij.getDelta()) != 0) {
            d++;
          } else if(d == 0 && thresholdHatar == null) {
            d = 1;
          }
          int fixRes = d * fixDij.getDij();
          dij += fixRes;
          log.debug(String.format("Határ feletti változó díj: %,d -> %,d Ft (%,d X %,d)", deltaValue, fixRes, d, fixDij.getDij()));
        }
      }
    }

    // The weight itself becomes the limit whenever the value is out of bounds, even when this
    // table is keyed on a field other than "suly".
    if(isOutOfBounds) {
      kuldemeny.setSulyHatar(kuldemeny.getSuly()); // sávon kívüli érték esetén a súlyt állítjuk be határnak
    }

    // An out-of-bounds value that earned no fee is rejected. The message names the crossed limit:
    // the max when the last band has one, otherwise its min.
    if (dij == 0 && isOutOfBounds && thresholdHatar != null) { // sávon kívüli érték, díj nélkül
      Boolean isThresholdMax = thresholdHatar.getMax() != null;
      Integer threshold = isThresholdMax ? thresholdHatar.getMax() : thresholdHatar.getMin();
      throw new ExceptionDij(String.format("Sáv kívül eső érték: %s->%,d. Adjon meg " + (isThresholdMax ? "kisebb" : "nagyobb") + " értéket! A megadható " + (isThresholdMax ? "maximum" : "minimum") + ": %,d", hatarok.getErtekmezo(), value, threshold));
    }

    // Returns the sum for this table, including the fees of any nested tables.
    return dij;
  }

  /**
   * Kalkulálja a díjat
   *
   * @param kuldemeny  küldemény
   * @param dijtetel   díjtétel
   *
   * @return kiszámított díj
   *
   * @throws ExceptionDij Díj hibás
   */
  public int getDij(final PtmKuldemeny kuldemeny, final Dijtetel dijtetel) throws ExceptionDij {
    // Computes the fee of one díjtétel. The precedence is fixed: a set dij wins, then szazalek,
    // then the hatarok table. The hatarok table is used only when both dij and szazalek are null,
    // and it must then be non-null.
    log.debug(String.format("Díjtétel alkalmazása: %s", dijtetel.getHelp()));
    int dij = 0;
    if(dijtetel.getDij() != null) {
      log.debug(String.format("Fix díj: %d Ft", dijtetel.getDij()));
      dij = dijtetel.getDij();
    } else if(dijtetel.getSzazalek() != null) {
      // The percentage is taken of the küldemény's weight fee, so a "suly" table must already have
      // been evaluated for this küldemény. Example: a weight fee of 1234 at 15% gives 185.1, which
      // rounds to 185.
      dij = Math.round(kuldemeny.getSulyDij().floatValue() * dijtetel.getSzazalek().floatValue() / 100.0f);
    } else {
      dij = getHatarDij(kuldemeny, dijtetel, dijtetel.getHatarok());
    }

    return dij;
  }

  /**
   * Set the dijakList; the items are read from unwrapped "dijtetel" elements.
   *
   * @param dijakList sets dijakList
   */
  @JacksonXmlElementWrapper(useWrapping = false)
  @JacksonXmlProperty(localName = "dijtetel")
  public void setDijakList(final List<Dijtetel> dijakList) {
    this.dijakList = dijakList;
  }

  /**
   * Set the portfolio
   *
   * @param portfolio sets portfolio
   */
  @JsonIgnore
  public void setPortfolio(final Portfolio portfolio) {
    this.portfolio = portfolio;
  }

  /**
   * One fee rule: the types, places and services it applies to (as token strings) and the fee
   * source. The token strings are resolved into lists by Dijak.init.
   */
  public static class Dijtetel {

    @JsonIgnore
    Portfolio portfolio;

    private String help;

    private String tipusok;

    private String szolgaltatasok;

    private String helyek;

    private Integer dij;

    private Integer szazalek;

    private String validator;

    private String feladasihely;

    private Hatarok hatarok;

    /**
     * The resolved lists stay empty or null until init runs. They are not serialized.
     */
    @JsonIgnore
    private List<Tipus> tipusokList;

    @JsonIgnore
    private List<Szolgaltatas> szolgaltatasokList;

    @JsonIgnore
    private List<Szolgaltatas> tiltottSzolgaltatasokList;

    @JsonIgnore
    private List<Hely> helyekList;

    /**
     * Get the portfolio
     *
     * @return portfolio portfolio
     */
    public Portfolio getPortfolio() {
      return portfolio;
    }

    /**
     * Get the help
     *
     * @return help string
     */
    public String getHelp() {
      return help;
    }

    /**
     * Get the tipusok
     *
     * @return tipusok string
     */
    public String getTipusok() {
      return tipusok;
    }

    /**
     * Get the szolgáltatások
     *
     * @return szolgáltatások string
     */
    public String getSzolgaltatasok() {
      return szolgaltatasok;
    }

    /**
     * Get the helyek
     *
     * @return helyek string
     */
    public String getHelyek() {
      return helyek;
    }

    /**
     * Get the díj
     *
     * @return díj integer
     */
    public Integer getDij() {
      return dij;
    }

    /**
     * Get the százalék
     *
     * @return százalék integer
     */
    public Integer getSzazalek() {
      return szazalek;
    }

    /**
     * Get the validátor
     *
     * @return validator
     */
    public String getValidator() {
      return validator;
    }

    /**
     * Get the feladási hely
     *
     * @return feladási hely
     */
    public String getFeladasihely() {
      return feladasihely;
    }

    /**
     * Get the határok
     *
     * @return határok
     */
    public Hatarok getHatarok() {
      return hatarok;
    }

    /**
     * Get the típusokList
     *
     * @return típusokList
     */
    public List<Tipus> getTipusokList() {
      return tipusokList;
    }

    /**
     * Get the szolgáltatásokList
     *
     * @return szolgáltatásokList
     */
    public List<Szolgaltatas> getSzolgaltatasokList() {
      return szolgaltatasokList;
    }

    /**
     * Get the tiltottSzolgáltatásokList
     *
     * @return tiltottSzolgáltatásokList
     */
    public List<Szolgaltatas> getTiltottSzolgaltatasokList() {
      return tiltottSzolgaltatasokList;
    }

    /**
     * Get the helyekList
     *
     * @return helyekList
     */
    public List<Hely> getHelyekList() {
      return helyekList;
    }

    /**
     * Set the portfolio
     *
     * @param portfolio sets portfolio
     */
    @JsonIgnore
    public void setPortfolio(final Portfolio portfolio) {
      this.portfolio = portfolio;
    }

    /**
     * Set the help
     *
     * @param help sets help
     */
    public void setHelp(final String help) {
      this.help = help;
    }

    /**
     * Set the tipusok
     *
     * @param tipusok sets tipusok
     */
    public void setTipusok(final String tipusok) {
      this.tipusok = tipusok;
    }

    /**
     * Set the szolgáltatások
     *
     * @param szolgaltatasok sets szolgaltatasok
     */

    public void setSzolgaltatasok(final String szolgaltatasok) {
      this.szolgaltatasok = szolgaltatasok;
    }

    /**
     * Set the helyek
     *
     * @param helyek sets helyek
     */
    public void setHelyek(final String helyek) {
      this.helyek = helyek;
    }

    /**
     * Set the díj
     *
     * @param dij sets dij
     */
    public void setDij(final Integer dij) {
      this.dij = dij;
    }

    /**
     * Set the százalék
     *
     * @param szazalek sets szazalek
     */
    public void setSzazalek(final Integer szazalek) {
      this.szazalek = szazalek;
    }

    /**
     * Set the validátor
     *
     * @param validator sets validator
     */
    public void setValidator(final String validator) {
      this.validator = validator;
    }

    /**
     * Set the feladasiHely
     *
     * @param feladasihely set feladasihely
     */
    public void setFeladasihely(final String feladasihely) {
      this.feladasihely = feladasihely;
    }

    /**
     * Set the határok
     *
     * @param hatarok set hatarok
     */
    public void setHatarok(final Hatarok hatarok) {
      this.hatarok = hatarok;
    }

    /**
     * Set the tipusokList
     *
     * @param tipusokList set tipusokList
     */
    @JsonIgnore
    public void setTipusokList(final List<Tipus> tipusokList) {
      this.tipusokList = tipusokList;
    }

    /**
     * Set the szolgaltatasokList
     *
     * @param szolgaltatasokList set szolgaltatasokList
     */
    @JsonIgnore
    public void setSzolgaltatasokList(final List<Szolgaltatas> szolgaltatasokList) {
      this.szolgaltatasokList = szolgaltatasokList;
    }

    /**
     * Set the tiltottSzolgáltatásokList
     *
     * @param tiltottSzolgaltatasokList set tiltottSzolgaltatasokList
     */
    @JsonIgnore
    public void setTiltottSzolgaltatasokList(final List<Szolgaltatas> tiltottSzolgaltatasokList) {
      this.tiltottSzolgaltatasokList = tiltottSzolgaltatasokList;
    }

    /**
     * Set the helyekList
     *
     * @param helyekList set helyekList
     */
    @JsonIgnore
    public void setHelyekList(final List<Hely> helyekList) {
      this.helyekList = helyekList;
    }

    /**
     * Generated equals method
     *
     * @param o equals object
     *
     * @return if equals returns true
     */
    @Override
    public boolean equals(final Object o) {
      // Equality includes the portfolio and the resolved lists, so the result can change after
      // init.
      if (o == this) return true;
      if (!(o instanceof Dijtetel)) return false;
      final Dijtetel other = (Dijtetel) o;
      if (!other.canEqual((Object) this)) return false;
      final Object this$dij = this.getDij();
      final Object other$dij = other.getDij();
      if (this$dij == null ? other$dij != null : !this$dij.equals(other$dij)) return false;
      final Object this$szazalek = this.getSzazalek();
      final Object other$szazalek = other.getSzazalek();
      if (this$szazalek == null ? other$szazalek != null : !this$szazalek.equals(other$szazalek)) return false;
      final Object this$portfolio = this.getPortfolio();
      final Object other$portfolio = other.getPortfolio();
      if (this$portfolio == null ? other$portfolio != null : !this$portfolio.equals(other$portfolio)) return false;
      final Object this$help = this.getHelp();
      final Object other$help = other.getHelp();
      if (this$help == null ? other$help != null : !this$help.equals(other$help)) return false;
      final Object this$tipusok = this.getTipusok();
      final Object other$tipusok = other.getTipusok();
      if (this$tipusok == null ? other$tipusok != null : !this$tipusok.equals(other$tipusok)) return false;
      final Object this$szolgaltatasok = this.getSzolgaltatasok();
      final Object other$szolgaltatasok = other.getSzolgaltatasok();
      if (this$szolgaltatasok == null ? other$szolgaltatasok != null : !this$szolgaltatasok.equals(other$szolgaltatasok)) return false;
      final Object this$helyek = this.getHelyek();
      final Object other$helyek = other.getHelyek();
      if (this$helyek == null ? other$helyek != null : !this$helyek.equals(other$helyek)) return false;
      final Object this$validator = this.getValidator();
      final Object other$validator = other.getValidator();
      if (this$validator == null ? other$validator != null : !this$validator.equals(other$validator)) return false;
      final Object this$feladasihely = this.getFeladasihely();
      final Object other$feladasihely = other.getFeladasihely();
      if (this$feladasihely == null ? other$feladasihely != null : !this$feladasihely.equals(other$feladasihely)) return false;
      final Object this$hatarok = this.getHatarok();
      final Object other$hatarok = other.getHatarok();
      if (this$hatarok == null ? other$hatarok != null : !this$hatarok.equals(other$hatarok)) return false;
      final Object this$tipusokList = this.getTipusokList();
      final Object other$tipusokList = other.getTipusokList();
      if (this$tipusokList == null ? other$tipusokList != null : !this$tipusokList.equals(other$tipusokList)) return false;
      final Object this$szolgaltatasokList = this.getSzolgaltatasokList();
      final Object other$szolgaltatasokList = other.getSzolgaltatasokList();
      if (this$szolgaltatasokList == null ? other$szolgaltatasokList != null : !this$szolgaltatasokList.equals(other$szolgaltatasokList)) return false;
      final Object this$tiltottSzolgaltatasokList = this.getTiltottSzolgaltatasokList();
      final Object other$tiltottSzolgaltatasokList = other.getTiltottSzolgaltatasokList();
      if (this$tiltottSzolgaltatasokList == null ? other$tiltottSzolgaltatasokList != null : !this$tiltottSzolgaltatasokList.equals(other$tiltottSzolgaltatasokList)) return false;
      final Object this$helyekList = this.getHelyekList();
      final Object other$helyekList = other.getHelyekList();
      if (this$helyekList == null ? other$helyekList != null : !this$helyekList.equals(other$helyekList)) return false;
      return true;
    }

    /**
     * Generated canEqual method
     *
     * @param other equals object
     *
     * @return if canEqual returns true
     */
    protected boolean canEqual(final Object other) {
      return other instanceof Dijtetel;
    }

    /**
     * Generated hashCode method.
     *
     * @return integer representing the hash
     */
    @Override
    public int hashCode() {
      // The hash also covers the portfolio and the resolved lists, so it changes once init fills
      // them. Such an instance should not be kept in a hash-based collection across init.
      final int PRIME = 59;
      int result = 1;
      final Object $dij = this.getDij();
      result = result * PRIME + ($dij == null ? 43 : $dij.hashCode());
      final Object $szazalek = this.getSzazalek();
      result = result * PRIME + ($szazalek == null ? 43 : $szazalek.hashCode());
      final Object $portfolio = this.getPortfolio();
      result = result * PRIME + ($portfolio == null ? 43 : $portfolio.hashCode());
      final Object $help = this.getHelp();
      result = result * PRIME + ($help == null ? 43 : $help.hashCode());
      final Object $tipusok = this.getTipusok();
      result = result * PRIME + ($tipusok == null ? 43 : $tipusok.hashCode());
      final Object $szolgaltatasok = this.getSzolgaltatasok();
      result = result * PRIME + ($szolgaltatasok == null ? 43 : $szolgaltatasok.hashCode());
      final Object $helyek = this.getHelyek();
      result = result * PRIME + ($helyek == null ? 43 : $helyek.hashCode());
      final Object $validator = this.getValidator();
      result = result * PRIME + ($validator == null ? 43 : $validator.hashCode());
      final Object $feladasihely = this.getFeladasihely();
      result = result * PRIME + ($feladasihely == null ? 43 : $feladasihely.hashCode());
      final Object $hatarok = this.getHatarok();
      result = result * PRIME + ($hatarok == null ? 43 : $hatarok.hashCode());
      final Object $tipusokList = this.getTipusokList();
      result = result * PRIME + ($tipusokList == null ? 43 : $tipusokList.hashCode());
      final Object $szolgaltatasokList = this.getSzolgaltatasokList();
      result = result * PRIME + ($szolgaltatasokList == null ? 43 : $szolgaltatasokList.hashCode());
      final Object $tiltottSzolgaltatasokList = this.getTiltottSzolgaltatasokList();
      result = result * PRIME + ($tiltottSzolgaltatasokList == null ? 43 : $tiltottSzolgaltatasokList.hashCode());
      final Object $helyekList = this.getHelyekList();
      result = result * PRIME + ($helyekList == null ? 43 : $helyekList.hashCode());
      return result;
    }

    /**
     * Generated toString method.
     *
     * @return string representation
     */
    @Override
    public String toString() {
      return "Dijak.Dijtetel(portfolio=" + this.getPortfolio() + ", help=" + this.getHelp() + ", tipusok=" + this.getTipusok() + ", szolgaltatasok=" + this.getSzolgaltatasok() + ", helyek=" + this.getHelyek() + ", dij=" + this.getDij() + ", szazalek=" + this.getSzazalek() + ", validator=" + this.getValidator() + ", feladasihely=" + this.getFeladasihely() + ", hatarok=" + this.getHatarok() + ", tipusokList=" + this.getTipusokList() + ", szolgaltatasokList=" + this.getSzolgaltatasokList() + ", tiltottSzolgaltatasokList=" + this.getTiltottSzolgaltatasokList() + ", helyekList=" + this.getHelyekList() + ")";
    }
  }

  /**
   * One band of a table: an inclusive max, or, for an open-ended band, a min. It holds either a
   * fee or a nested table.
   */
  public static class Hatar {

    @JacksonXmlProperty(isAttribute = true)
    private Integer max;

    @JacksonXmlProperty(isAttribute = true)
    private Integer min;

    @JacksonXmlProperty(isAttribute = true)
    private Integer dij;

    private Hatarok hatarok;

    /**
     * Get the max
     *
     * @return max integer
     */
    public Integer getMax() {
      return max;
    }

    /**
     * Get the min
     *
     * @return min integer
     */
    public Integer getMin() {
      return min;
    }

    /**
     * Get the dij
     *
     * @return dij integer
     */
    public Integer getDij() {
      return dij;
    }

    /**
     * Get the határok
     *
     * @return határok
     */
    public Hatarok getHatarok() {
      return hatarok;
    }

    /**
     * Set the max
     *
     * @param max sets max
     */
    @JacksonXmlProperty(isAttribute = true)
    public void setMax(final Integer max) {
      this.max = max;
    }

    /**
     * Set the min
     *
     * @param min sets min
     */
    @JacksonXmlProperty(isAttribute = true)
    public void setMin(final Integer min) {
      this.min = min;
    }

    /**
     * Set the dij
     *
     * @param dij sets dij
     */
    @JacksonXmlProperty(isAttribute = true)
    public void setDij(final Integer dij) {
      this.dij = dij;
    }

    /**
     * Set the határok
     *
     * @param hatarok set hatarok
     */
    public void setHatarok(final Hatarok hatarok) {
      this.hatarok = hatarok;
    }

    /**
     * Generated equals method.
     *
     * @param o equals object
     *
     * @return if equals returns true
     */
    @Override
    public boolean equals(final Object o) {
      if (o == this) return true;
      if (!(o instanceof Hatar)) return false;
      final Hatar other = (Hatar) o;
      if (!other.canEqual((Object) this)) return false;
      final Object this$max = this.getMax();
      final Object other$max = other.getMax();
      if (this$max == null ? other$max != null : !this$max.equals(other$max)) return false;
      final Object this$min = this.getMin();
      final Object other$min = other.getMin();
      if (this$min == null ? other$min != null : !this$min.equals(other$min)) return false;
      final Object this$dij = this.getDij();
      final Object other$dij = other.getDij();
      if (this$dij == null ? other$dij != null : !this$dij.equals(other$dij)) return false;
      final Object this$hatarok = this.getHatarok();
      final Object other$hatarok = other.getHatarok();
      if (this$hatarok == null ? other$hatarok != null : !this$hatarok.equals(other$hatarok)) return false;
      return true;
    }

    /**
     * Generated canEqual method
     *
     * @param other equal object
     *
     * @return if can equal return true
     */
    protected boolean canEqual(final Object other) {
      return other instanceof Hatar;
    }

    /**
     * Generated hashCode method.
     *
     * @return integer representing the hash code
     */
    @Override
    public int hashCode() {
      final int PRIME = 59;
      int result = 1;
      final Object $max = this.getMax();
      result = result * PRIME + ($max == null ? 43 : $max.hashCode());
      final Object $min = this.getMin();
      result = result * PRIME + ($min == null ? 43 : $min.hashCode());
      final Object $dij = this.getDij();
      result = result * PRIME + ($dij == null ? 43 : $dij.hashCode());
      final Object $hatarok = this.getHatarok();
      result = result * PRIME + ($hatarok == null ? 43 : $hatarok.hashCode());
      return result;
    }

    /**
     * Generated toString method.
     *
     * @return string representation of the class
     */
    @Override
    public String toString() {
      return "Dijak.Hatar(max=" + this.getMax() + ", min=" + this.getMin() + ", dij=" + this.getDij() + ", hatarok=" + this.getHatarok() + ")";
    }
  }

  /**
   * A band table keyed on one küldemény property, with an optional fixdij part for values above or
   * without bands.
   */
  public static class Hatarok {

    @JacksonXmlProperty(localName = "ertekmezo", isAttribute = true)
    private String ertekmezo;

    /**
     * The bands are read as repeated "hatar" elements without a wrapper element.
     */
    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "hatar")
    private List<Hatar> hatarokList;

    private FixDij fixdij;

    /**
     * Get the értékmező
     *
     * @return értékmező
     */
    public String getErtekmezo() {
      return ertekmezo;
    }

    /**
     * Get the határok Lista
     *
     * @return határok Lista
     */
    public List<Hatar> getHatarokList() {
      return hatarokList;
    }

    /**
     * Get the fixdíj
     *
     * @return fixdíj
     */
    public FixDij getFixdij() {
      return fixdij;
    }

    /**
     * Set the értékmező
     *
     * @param ertekmezo sets értékmező
     */
    @JacksonXmlProperty(localName = "ertekmezo", isAttribute = true)
    public void setErtekmezo(final String ertekmezo) {
      this.ertekmezo = ertekmezo;
    }

    /**
     * Set the határok Lista
     *
     * @param hatarokList sets hatarok
     */
    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "hatar")
    public void setHatarokList(final List<Hatar> hatarokList) {
      this.hatarokList = hatarokList;
    }

    /**
     * Set the fixDíj
     *
     * @param fixdij sets fixdíj
     */
    public void setFixdij(final FixDij fixdij) {
      this.fixdij = fixdij;
    }

    /**
     * Generated equals method.
     *
     * @param o equals object
     *
     * @return if equals returns true
     */
    @Override
    public boolean equals(final Object o) {
      if (o == this) return true;
      if (!(o instanceof Hatarok)) return false;
      final Hatarok other = (Hatarok) o;
      if (!other.canEqual((Object) this)) return false;
      final Object this$ertekmezo = this.getErtekmezo();
      final Object other$ertekmezo = other.getErtekmezo();
      if (this$ertekmezo == null ? other$ertekmezo != null : !this$ertekmezo.equals(other$ertekmezo)) return false;
      final Object this$hatarokList = this.getHatarokList();
      final Object other$hatarokList = other.getHatarokList();
      if (this$hatarokList == null ? other$hatarokList != null : !this$hatarokList.equals(other$hatarokList)) return false;
      final Object this$fixdij = this.getFixdij();
      final Object other$fixdij = other.getFixdij();
      if (this$fixdij == null ? other$fixdij != null : !this$fixdij.equals(other$fixdij)) return false;
      return true;
    }

    /**
     * Generated canEqual method
     *
     * @param other equal object
     *
     * @return if can equal returns true
     */
    protected boolean canEqual(final Object other) {
      return other instanceof Hatarok;
    }

    /**
     * Generated hashCode method
     *
     * @return integer representing the hashCode
     */
    @Override
    public int hashCode() {
      final int PRIME = 59;
      int result = 1;
      final Object $ertekmezo = this.getErtekmezo();
      result = result * PRIME + ($ertekmezo == null ? 43 : $ertekmezo.hashCode());
      final Object $hatarokList = this.getHatarokList();
      result = result * PRIME + ($hatarokList == null ? 43 : $hatarokList.hashCode());
      final Object $fixdij = this.getFixdij();
      result = result * PRIME + ($fixdij == null ? 43 : $fixdij.hashCode());
      return result;
    }

    /**
     * Generated toString method
     *
     * @return string representation of the class
     */
    @Override
    public String toString() {
      return "Dijak.Hatarok(ertekmezo=" + this.getErtekmezo() + ", hatarokList=" + this.getHatarokList() + ", fixdij=" + this.getFixdij() + ")";
    }
  }

  /**
   * The charge per delta units above the last band, or a flat fee when delta is 0.
   */
  public static class FixDij {

    @JacksonXmlProperty(isAttribute = true)
    private int delta;

    @JacksonXmlProperty(isAttribute = true)
    private int dij;

    /**
     * Get the delta
     *
     * @return delta integer
     */
    public int getDelta() {
      return delta;
    }

    /**
     * Get the dij
     *
     * @return dij integer
     */
    public int getDij() {
      return dij;
    }

    /**
     * Set the delta
     *
     * @param delta sets delta
     */
    @JacksonXmlProperty(isAttribute = true)
    public void setDelta(final int delta) {
      this.delta = delta;
    }

    /**
     * Set the díj
     *
     * @param dij sets dij
     */
    @JacksonXmlProperty(isAttribute = true)
    public void setDij(final int dij) {
      this.dij = dij;
    }

    /**
     * Generated equals method
     *
     * @param o equals object
     *
     * @return if equals returns true
     */
    @Override
    public boolean equals(final Object o) {
      if (o == this) return true;
      if (!(o instanceof FixDij)) return false;
      final FixDij other = (FixDij) o;
      if (!other.canEqual((Object) this)) return false;
      if (this.getDelta() != other.getDelta()) return false;
      if (this.getDij() != other.getDij()) return false;
      return true;
    }

    /**
     * Generated canEqual method
     *
     * @param other equals object
     *
     * @return is canEqual returns true
     */
    protected boolean canEqual(final Object other) {
      return other instanceof FixDij;
    }

    /**
     * Generated hashCode method
     *
     * @return integer representing the hash
     */
    @Override
    public int hashCode() {
      final int PRIME = 59;
      int result = 1;
      result = result * PRIME + this.getDelta();
      result = result * PRIME + this.getDij();
      return result;
    }

    /**
     * Generated toString method
     *
     * @return class string representation
     */
    @Override
    public String toString() {
      return "Dijak.FixDij(delta=" + this.getDelta() + ", dij=" + this.getDij() + ")";
    }
  }

  /**
   * Generated equals method.
   *
   * @param o equals object
   *
   * @return if equals returns true
   */
  @Override
  public boolean equals(final Object o) {
    if (o == this) return true;
    if (!(o instanceof Dijak)) return false;
    final Dijak other = (Dijak) o;
    if (!other.canEqual((Object) this)) return false;
    // Compares the tétel list and the portfolio.
    final Object this$dijakList = this.getDijakList();
    final Object other$dijakList = other.getDijakList();
    if (this$dijakList == null ? other$dijakList != null : !this$dijakList.equals(other$dijakList)) return false;
    final Object this$portfolio = this.getPortfolio();
    final Object other$portfolio = other.getPortfolio();
    if (this$portfolio == null ? other$portfolio != null : !this$portfolio.equals(other$portfolio)) return false;
    return true;
  }

  protected boolean canEqual(final Object other) {
    return other instanceof Dijak;
  }

  @Override
  public int hashCode() {
    final int PRIME = 59;
    int result = 1;
    // Hashes the tétel list and the portfolio.
    final Object $dijakList = this.getDijakList();
    result = result * PRIME + ($dijakList == null ? 43 : $dijakList.hashCode());
    final Object $portfolio = this.getPortfolio();
    result = result * PRIME + ($portfolio == null ? 43 : $portfolio.hashCode());
    return result;
  }

  public List<Dijtetel> getDijakList() {
    return this.dijakList;
  }

  public Portfolio getPortfolio() {
    return this.portfolio;
  }

  @Override
  public String toString() {
    return "Dijak(dijakList=" + this.getDijakList() + ", portfolio=" + this.getPortfolio() + ")";
  }

}
