/*
 * Holds the data that Jackson's XML data format binds from a document: the root object extends
 * EfjLevelModel and nests three static types used for its sub-elements and list entries. Jackson
 * creates each object through a public no-argument constructor and fills it through the setters,
 * after which callers read the values back through the getters. Each class has value semantics:
 * equals and hashCode visit every field in the same order and handle nulls, and the root also
 * folds in the superclass's equals and hashCode. Nothing here validates or converts the text
 * values, and instances share no state.
 */
package hu.briletix.winpa.service.businesslogic.importer.efjxml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;

import hu.briletix.winpa.service.businesslogic.feladojegyzek.EfjLevelModel;

import java.util.List;

/**
 * Root binding target. Every field is package-private and reached through a getter and setter of
 * the same property name, which is how Jackson matches XML elements to properties by default.
 */
public class FeladottXmlModel extends EfjLevelModel{
  
  /**
   * Declared here again and returned by the overriding getEfjAdatok, so any EfjLevelModel code
   * that calls the getter sees the value bound into this subclass.
   */
  EfjLevelModel.EfjAdatok efjAdatok;
  String osszesitettJegyzekid;
  DijrendezoTetelek dijrendezoTetelek;
  /**
   * An ordered list of Osszesites entries; it stays null when the element is absent from the
   * input.
   */
  List<Osszesites> sapCikkszamOsszesitesek;
  FelvetelAdatok felvetelAdatok;
  /**
   * Without a wrapper, each JegyzekAdat element sits directly under the root element instead of
   * inside a single enclosing list element. The same annotation is repeated on the setter so the
   * field and the setter declare the same layout.
   */
  @JacksonXmlElementWrapper(useWrapping=false)
  List<EfjLevelModel.JegyzekAdat> jegyzekAdat;

  /**
   * Jackson needs this public no-argument constructor to instantiate the root before it calls the
   * setters.
   */
  public FeladottXmlModel() {
  }
  /**
   * Overrides the superclass getter, so polymorphic calls return this class's field rather than
   * anything the superclass keeps itself.
   */
  @Override
  public EfjLevelModel.EfjAdatok getEfjAdatok() {
    return this.efjAdatok;
  }
  public String getOsszesitettJegyzekid() {
    return this.osszesitettJegyzekid;
  }
  public FeladottXmlModel.DijrendezoTetelek getDijrendezoTetelek() {
    return this.dijrendezoTetelek;
  }
  public List<FeladottXmlModel.Osszesites> getSapCikkszamOsszesitesek() {
    return this.sapCikkszamOsszesitesek;
  }
  public FeladottXmlModel.FelvetelAdatok getFelvetelAdatok() {
    return this.felvetelAdatok;
  }
  
  public List<EfjLevelModel.JegyzekAdat> getJegyzekAdat() {
    return this.jegyzekAdat;
  }

  public void setEfjAdatok(final EfjAdatok efjAdatok) {
    this.efjAdatok = efjAdatok;
  }

  public void setOsszesitettJegyzekid(final String osszesitettJegyzekid) {
    this.osszesitettJegyzekid = osszesitettJegyzekid;
  }

  public void setDijrendezoTetelek(final DijrendezoTetelek dijrendezoTetelek) {
    this.dijrendezoTetelek = dijrendezoTetelek;
  }

  public void setSapCikkszamOsszesitesek(final List<Osszesites> sapCikkszamOsszesitesek) {
    this.sapCikkszamOsszesitesek = sapCikkszamOsszesitesek;
  }

  public void setFelvetelAdatok(final FelvetelAdatok felvetelAdatok) {
    this.felvetelAdatok = felvetelAdatok;
  }
  
  /**
   * Matches the unwrapped layout declared on the field. If the two annotations disagreed, the
   * property would be described inconsistently during deserialization.
   */
  @JacksonXmlElementWrapper(useWrapping=false)
  public void setJegyzekAdat(final List<JegyzekAdat> jegyzekAdat) {
    this.jegyzekAdat = jegyzekAdat;
  }

  /**
   * Builds the text through the getters, so nested objects print with their own toString and null
   * fields print as "null".
   */
  public String toString() {
    return "FeladottXmlModel(efjAdatok=" + this.getEfjAdatok() + ", osszesitettJegyzekid=" + this.getOsszesitettJegyzekid() + ", dijrendezoTetelek=" + this.getDijrendezoTetelek() + ", sapCikkszamOsszesitesek=" + this.getSapCikkszamOsszesitesek() + ", felvetelAdatok=" + this.getFelvetelAdatok() + ", jegyzekAdat=" + this.getJegyzekAdat() + ")";
  }

  /**
   * Two roots are equal only if the superclass parts are equal and all six fields match, with null
   * equal only to null. Lists match element by element in order, following List.equals.
   */
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof FeladottXmlModel)) {
      return false;
    }
    final FeladottXmlModel other = (FeladottXmlModel) o;
    // The reverse canEqual check keeps equality symmetric. A subclass that overrides canEqual to
    // accept only its own type makes both a.equals(b) and b.equals(a) return false when the two
    // types differ.
    if (!other.canEqual((Object) this)) {
      return false;
    }
    // Takes the superclass's own notion of equality into account before comparing the fields
    // declared here.
    if (!super.equals(o)) {
      return false;
    }
    final Object this$efjAdatok = this.getEfjAdatok();
    final Object other$efjAdatok = other.getEfjAdatok();
    // Each comparison follows the same null-safe pattern: two nulls match, a null never matches a
    // non-null, and otherwise the field's own equals decides.
    if (this$efjAdatok == null ? other$efjAdatok != null : !this$efjAdatok.equals(other$efjAdatok)) {
      return false;
    }
    final Object this$osszesitettJegyzekid = this.getOsszesitettJegyzekid();
    final Object other$osszesitettJegyzekid = other.getOsszesitettJegyzekid();
    if (this$osszesitettJegyzekid == null ? other$osszesitettJegyzekid != null : !this$osszesitettJegyzekid.equals(other$osszesitettJegyzekid)) {
      return false;
    }
    final Object this$dijrendezoTetelek = this.getDijrendezoTetelek();
    final Object other$dijrendezoTetelek = other.getDijrendezoTetelek();
    if (this$dijrendezoTetelek == null ? other$dijrendezoTetelek != null : !this$dijrendezoTetelek.equals(other$dijrendezoTetelek)) {
      return false;
    }
    final Object this$sapCikkszamOsszesitesek = this.getSapCikkszamOsszesitesek();
    final Object other$sapCikkszamOsszesitesek = other.getSapCikkszamOsszesitesek();
    // The Osszesites entries are compared through Osszesites.equals, so two lists with the same
    // entries in a different order are not equal.
    if (this$sapCikkszamOsszesitesek == null ? other$sapCikkszamOsszesitesek != null : !this$sapCikkszamOsszesitesek.equals(other$sapCikkszamOsszesitesek)) {
      return false;
    }
    final Object this$felvetelAdatok = this.getFelvetelAdatok();
    final Object other$felvetelAdatok = other.getFelvetelAdatok();
    if (this$felvetelAdatok == null ? other$felvetelAdatok != null : !this$felvetelAdatok.equals(other$felvetelAdatok)) {
      return false;
    }
    final Object this$jegyzekAdat = this.getJegyzekAdat();
    final Object other$jegyzekAdat = other.getJegyzekAdat();
    if (this$jegyzekAdat == null ? other$jegyzekAdat != null : !this$jegyzekAdat.equals(other$jegyzekAdat)) {
      return false;
    }
    return true;
  }

  /**
   * Subclasses can override this to refuse equality with plain FeladottXmlModel instances.
   */
  protected boolean canEqual(final Object other) {
    return other instanceof FeladottXmlModel;
  }

  /**
   * Combines the fields in the same order that equals compares them, so equal objects produce
   * equal hashes. The int arithmetic wraps silently on overflow.
   */
  public int hashCode() {
    final int PRIME = 59;
    // Seeding with the superclass hash keeps hashCode consistent with equals, which also consults
    // super.equals.
    int result = super.hashCode();
    final Object $efjAdatok = this.getEfjAdatok();
    // A null field contributes 43 instead of a hash. For example, a null DijrendezoTetelek adds 43
    // while a present one adds its constant 1, so presence alone changes the result.
    result = result * PRIME + ($efjAdatok == null ? 43 : $efjAdatok.hashCode());
    final Object $osszesitettJegyzekid = this.getOsszesitettJegyzekid();
    result = result * PRIME + ($osszesitettJegyzekid == null ? 43 : $osszesitettJegyzekid.hashCode());
    final Object $dijrendezoTetelek = this.getDijrendezoTetelek();
    result = result * PRIME + ($dijrendezoTetelek == null ? 43 : $dijrendezoTetelek.hashCode());
    final Object $sapCikkszamOsszesitesek = this.getSapCikkszamOsszesitesek();
    result = result * PRIME + ($sapCikkszamOsszesitesek == null ? 43 : $sapCikkszamOsszesitesek.hashCode());
    final Object $felvetelAdatok = this.getFelvetelAdatok();
    result = result * PRIME + ($felvetelAdatok == null ? 43 : $felvetelAdatok.hashCode());
    final Object $jegyzekAdat = this.getJegyzekAdat();
    result = result * PRIME + ($jegyzekAdat == null ? 43 : $jegyzekAdat.hashCode());
    return result;
  }

  /**
   * Carries no fields. Every instance equals every other and all share hash 1, so as a field it
   * only tells apart whether the element was present or null.
   */
  public static class DijrendezoTetelek {
    public DijrendezoTetelek() {
    }

    /**
     * With no fields to compare, the type check and the reverse canEqual check are the whole test.
     */
    @Override
    public boolean equals(final Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof DijrendezoTetelek)) {
        return false;
      }
      final DijrendezoTetelek other = (DijrendezoTetelek) o;
      return other.canEqual(this);
    }

    protected boolean canEqual(final Object other) {
      return other instanceof DijrendezoTetelek;
    }

    /**
     * A constant hash is consistent with equals here because all instances are equal.
     */
    @Override
    public int hashCode() {
      final int result = 1;
      return result;
    }

    @Override
    public String toString() {
      return "FeladottXmlModel.DijrendezoTetelek()";
    }
  }

  /**
   * One entry of the sapCikkszamOsszesitesek list. It uses the implicit public no-argument
   * constructor, and because the class is static Jackson can create it without an enclosing
   * instance.
   */
  public static class Osszesites {
    String cikkszam;
    String megnevezes;
    /**
     * Kept as raw text like the other fields, so equality is an exact string match: "1" and "01"
     * count as different values.
     */
    String sapdb;
    String skalaertek;
    String felarak;

    public String getCikkszam() {
      return this.cikkszam;
    }

    public String getMegnevezes() {
      return this.megnevezes;
    }

    public String getSapdb() {
      return this.sapdb;
    }

    public String getSkalaertek() {
      return this.skalaertek;
    }

    public String getFelarak() {
      return this.felarak;
    }

    public void setCikkszam(final String cikkszam) {
      this.cikkszam = cikkszam;
    }

    public void setMegnevezes(final String megnevezes) {
      this.megnevezes = megnevezes;
    }

    public void setSapdb(final String sapdb) {
      this.sapdb = sapdb;
    }

    public void setSkalaertek(final String skalaertek) {
      this.skalaertek = skalaertek;
    }

    public void setFelarak(final String felarak) {
      this.felarak = felarak;
    }

    /**
     * Compares all five string fields in declaration order, and any single mismatch returns false.
     */
    @Override
    public boolean equals(final Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Osszesites)) {
        return false;
      }
      final Osszesites other = (Osszesites) o;
      if (!other.canEqual(this)) {
        return false;
      }
      final Object this$cikkszam = this.getCikkszam();
      final Object other$cikkszam = other.getCikkszam();
      if (this$cikkszam == null ? other$cikkszam != null : !this$cikkszam.equals(other$cikkszam)) {
        return false;
      }
      final Object this$megnevezes = this.getMegnevezes();
      final Object other$megnevezes = other.getMegnevezes();
      if (this$megnevezes == null ? other$megnevezes != null : !this$megnevezes.equals(other$megnevezes)) {
        return false;
      }
      final Object this$sapdb = this.getSapdb();
      final Object other$sapdb = other.getSapdb();
      if (this$sapdb == null ? other$sapdb != null : !this$sapdb.equals(other$sapdb)) {
        return false;
      }
      final Object this$skalaertek = this.getSkalaertek();
      final Object other$skalaertek = other.getSkalaertek();
      if (this$skalaertek == null ? other$skalaertek != null : !this$skalaertek.equals(other$skalaertek)) {
        return false;
      }
      final Object this$felarak = this.getFelarak();
      final Object other$felarak = other.getFelarak();
      if (this$felarak == null ? other$felarak != null : !this$felarak.equals(other$felarak)) {
        return false;
      }
      return true;
    }

    protected boolean canEqual(final Object other) {
      return other instanceof Osszesites;
    }

    /**
     * Uses the same field order as equals, so equal entries hash alike and can be used as HashSet
     * or HashMap keys.
     */
    @Override
    public int hashCode() {
      final int PRIME = 59;
      // Traced with all fields null: starting at 1, each step computes result*59+43, giving 102,
      // 6061, 357642, 21100921 and finally 1244954382, which still fits in an int.
      int result = 1;
      final Object $cikkszam = this.getCikkszam();
      // A null field hashes as 43, so an entry whose field is null can still share a hash with one
      // whose field string happens to hash to 43. Such collisions are allowed, because equals
      // tells the entries apart.
      result = result * PRIME + ($cikkszam == null ? 43 : $cikkszam.hashCode());
      final Object $megnevezes = this.getMegnevezes();
      result = result * PRIME + ($megnevezes == null ? 43 : $megnevezes.hashCode());
      final Object $sapdb = this.getSapdb();
      result = result * PRIME + ($sapdb == null ? 43 : $sapdb.hashCode());
      final Object $skalaertek = this.getSkalaertek();
      result = result * PRIME + ($skalaertek == null ? 43 : $skalaertek.hashCode());
      final Object $felarak = this.getFelarak();
      result = result * PRIME + ($felarak == null ? 43 : $felarak.hashCode());
      return result;
    }

    @Override
    public String toString() {
      return "FeladottXmlModel.Osszesites(cikkszam=" + this.getCikkszam() + ", megnevezes=" + this.getMegnevezes() + ", sapdb=" + this.getSapdb() + ", skalaertek=" + this.getSkalaertek() + ", felarak=" + this.getFelarak() + ")";
    }
  }

  /**
   * The single sub-element that holds six text fields. As a static class with an implicit
   * no-argument constructor, Jackson can instantiate it directly.
   */
  public static class FelvetelAdatok {
    String phGid;
    String jegyzekAzon;
    /**
     * Dates and times are stored unparsed. Equality and hashing work on the exact text, so two
     * different formats of the same moment do not compare equal.
     */
    String beszallitasDatum;
    String beszallitasIdo;
    String felvDatum;
    String zarasDatum;

    public String getPhGid() {
      return this.phGid;
    }

    public String getJegyzekAzon() {
      return this.jegyzekAzon;
    }

    public String getBeszallitasDatum() {
      return this.beszallitasDatum;
    }

    public String getBeszallitasIdo() {
      return this.beszallitasIdo;
    }

    public String getFelvDatum() {
      return this.felvDatum;
    }

    public String getZarasDatum() {
      return this.zarasDatum;
    }

    public void setPhGid(final String phGid) {
      this.phGid = phGid;
    }

    public void setJegyzekAzon(final String jegyzekAzon) {
      this.jegyzekAzon = jegyzekAzon;
    }

    public void setBeszallitasDatum(final String beszallitasDatum) {
      this.beszallitasDatum = beszallitasDatum;
    }

    public void setBeszallitasIdo(final String beszallitasIdo) {
      this.beszallitasIdo = beszallitasIdo;
    }

    public void setFelvDatum(final String felvDatum) {
      this.felvDatum = felvDatum;
    }

    public void setZarasDatum(final String zarasDatum) {
      this.zarasDatum = zarasDatum;
    }

    /**
     * Compares the six fields in declaration order with the same null-safe rule as the root class,
     * but without a super.equals step because this class extends Object directly.
     */
    @Override
    public boolean equals(final Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof FelvetelAdatok)) {
        return false;
      }
      final FelvetelAdatok other = (FelvetelAdatok) o;
      if (!other.canEqual(this)) {
        return false;
      }
      final Object this$phGid = this.getPhGid();
      final Object other$phGid = other.getPhGid();
      if (this$phGid == null ? other$phGid != null : !this$phGid.equals(other$phGid)) {
        return false;
      }
      final Object this$jegyzekAzon = this.getJegyzekAzon();
      final Object other$jegyzekAzon = other.getJegyzekAzon();
      if (this$jegyzekAzon == null ? other$jegyzekAzon != null : !this$jegyzekAzon.equals(other$jegyzekAzon)) {
        return false;
      }
      final Object this$beszallitasDatum = this.getBeszallitasDatum();
      final Object other$beszallitasDatum = other.getBeszallitasDatum();
      if (this$beszallitasDatum == null ? other$beszallitasDatum != null : !this$beszallitasDatum.equals(other$beszallitasDatum)) {
        return false;
      }
      final Object this$beszallitasIdo = this.getBeszallitasIdo();
      final Object other$beszallitasIdo = other.getBeszallitasIdo();
      if (this$beszallitasIdo == null ? other$beszallitasIdo != null : !this$beszallitasIdo.equals(other$beszallitasIdo)) {
        return false;
      }
      final Object this$felvDatum = this.getFelvDatum();
      final Object other$felvDatum = other.getFelvDatum();
      if (this$felvDatum == null ? other$felvDatum != null : !this$felvDatum.equals(other$felvDatum)) {
        return false;
      }
      final Object this$zarasDatum = this.getZarasDatum();
      final Object other$zarasDatum = other.getZarasDatum();
      if (this$zarasDatum == null ? other$zarasDatum != null : !this$zarasDatum.equals(other$zarasDatum)) {
        return false;
      }
      return true;
    }

    protected boolean canEqual(final Object other) {
      return other instanceof FelvetelAdatok;
    }

    /**
     * Starts at 1 rather than a superclass hash and mixes the fields in the same order as equals,
     * which keeps the two methods consistent.
     */
    @Override
    public int hashCode() {
      final int PRIME = 59;
      int result = 1;
      final Object $phGid = this.getPhGid();
      result = result * PRIME + ($phGid == null ? 43 : $phGid.hashCode());
      final Object $jegyzekAzon = this.getJegyzekAzon();
      result = result * PRIME + ($jegyzekAzon == null ? 43 : $jegyzekAzon.hashCode());
      final Object $beszallitasDatum = this.getBeszallitasDatum();
      result = result * PRIME + ($beszallitasDatum == null ? 43 : $beszallitasDatum.hashCode());
      final Object $beszallitasIdo = this.getBeszallitasIdo();
      result = result * PRIME + ($beszallitasIdo == null ? 43 : $beszallitasIdo.hashCode());
      final Object $felvDatum = this.getFelvDatum();
      result = result * PRIME + ($felvDatum == null ? 43 : $felvDatum.hashCode());
      final Object $zarasDatum = this.getZarasDatum();
      result = result * PRIME + ($zarasDatum == null ? 43 : $zarasDatum.hashCode());
      return result;
    }

    /**
     * Prints every field through its getter, with null values shown as "null".
     */
    @Override
    public String toString() {
      return "FeladottXmlModel.FelvetelAdatok(phGid=" + this.getPhGid() + ", jegyzekAzon=" + this.getJegyzekAzon() + ", beszallitasDatum=" + this.getBeszallitasDatum() + ", beszallitasIdo=" + this.getBeszallitasIdo() + ", felvDatum=" + this.getFelvDatum() + ", zarasDatum=" + this.getZarasDatum() + ")";
    }
  }
}
