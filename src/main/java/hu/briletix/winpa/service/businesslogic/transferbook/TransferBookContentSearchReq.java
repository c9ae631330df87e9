package hu.briletix.winpa.service.businesslogic.transferbook;

import hu.briletix.winpa.messages.dao.PeriodSearchReq;

import java.util.HashSet;

import lombok.Data;
import lombok.EqualsAndHashCode;

/** Keresési mezők a kiválasztott intervallumban lévö tranzakciók listázás (transzfer füzet készlap szolgáltatásához) */
@Data
@EqualsAndHashCode(callSuper = true)
public class TransferBookContentSearchReq extends PeriodSearchReq {	
  
  /**
   * Filing number interval filter, each bound given as a year plus a sequence number; any bound
   * may be null.
   */
  public static final class FilterIktSzam {
    private Integer fromEvszam, fromSorszam, toEvszam, toSorszam;
    
    /**
     * Stores the four bounds as given, with no ordering or null check.
     */
    public FilterIktSzam(Integer fromEvszam, Integer fromSorszam, Integer toEvszam, Integer toSorszam) {
      super();
      this.fromEvszam = fromEvszam;
      this.fromSorszam = fromSorszam;
      this.toEvszam = toEvszam;
      this.toSorszam = toSorszam;
    }

    /**
     * No-argument constructor kept so the filter can be built by setters, as bean and binding code
     * requires.
     */
    public FilterIktSzam() {}

    /** @return the fromEvszam */
    public Integer getFromEvszam() {
      return fromEvszam;
    }

    /** @return the fromSorszam */
    public Integer getFromSorszam() {
      return fromSorszam;
    }

    /** @return the toEvszam */
    public Integer getToEvszam() {
      return toEvszam;
    }

    /** @return the toSorszam */
    public Integer getToSorszam() {
      return toSorszam;
    }

    /** @param fromEvszam the fromEvszam to set */
    public void setFromEvszam(Integer fromEvszam) {
      this.fromEvszam = fromEvszam;
    }

    /** @param fromSorszam the fromSorszam to set */
    public void setFromSorszam(Integer fromSorszam) {
      this.fromSorszam = fromSorszam;
    }

    /** @param toEvszam the toEvszam to set */
    public void setToEvszam(Integer toEvszam) {
      this.toEvszam = toEvszam;
    }

    /** @param toSorszam the toSorszam to set */
    public void setToSorszam(Integer toSorszam) {
      this.toSorszam = toSorszam;
    }

    /**
     * Two filters are equal when all four bounds match, treating two nulls as equal; must stay
     * consistent with hashCode.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) return true;
      if (!(o instanceof FilterIktSzam)) return false;
      FilterIktSzam other = (FilterIktSzam) o;
      if (this.getFromEvszam() == null ? other.getFromEvszam() != null : !this.getFromEvszam().equals(other.getFromEvszam())) return false;
      if (this.getFromSorszam() == null ? other.getFromSorszam() != null : !this.getFromSorszam().equals(other.getFromSorszam())) return false;
      if (this.getToEvszam() == null ? other.getToEvszam() != null : !this.getToEvszam().equals(other.getToEvszam())) return false;
      if (this.getToSorszam() == null ? other.getToSorszam() != null : !this.getToSorszam().equals(other.getToSorszam())) return false;
      return true;
    }

    @Override
    public int hashCode() {
      // Each null bound contributes 43, so a filter with all bounds null still hashes to a fixed
      // nonzero value.
      final int PRIME = 59;
      int result = 1;
      final Object $fromEvszam = this.getFromEvszam();
      result = result * PRIME + ($fromEvszam == null ? 43 : $fromEvszam.hashCode());
      final Object $fromSorszam = this.getFromSorszam();
      result = result * PRIME + ($fromSorszam == null ? 43 : $fromSorszam.hashCode());
      final Object $toEvszam = this.getToEvszam();
      result = result * PRIME + ($toEvszam == null ? 43 : $toEvszam.hashCode());
      final Object $toSorszam = this.getToSorszam();
      result = result * PRIME + ($toSorszam == null ? 43 : $toSorszam.hashCode());
      return result;
    }

    /**
     * Prints all four bounds; nulls appear as "null".
     */
    @Override
    public String toString() {
      return "TransferBookContentSearchReq.FilterIktSzam(fromEvszam=" + this.getFromEvszam() + ", fromSorszam=" + this.getFromSorszam()
          + ", toEvszam=" + this.getToEvszam() + ", toSorszam=" + this.getToSorszam() + ")";
    }
  }
  /** irányok */
  private HashSet<Integer>		directions;
  /** részletek megkotelenként csoportosítva */
  private Boolean				breakByDepart;
  /** részletek címzettenként csoportosítva */
  private Boolean				breakByAddressee;
  /** csak ajánlottak */
  private Boolean				onlyAjanlott;
  /** osztály (regex) */
  private String				departRegex;
  /**
   * Department id filter, kept separately from the department regex.
   */
  private Integer				idDepartment;
  /** Csak megjegyzéssel rendelkezőket mutatja <code>true</code> esetén */
  private Boolean				commentNotEmpty;
  /** Egy iktatószám intervalum, amelyben az iktatókönyv tételek szerepelnek */
  private FilterIktSzam			iktSzamFilter;
  /** iktató könyv id_type */
  private Integer				iktIdType;
  /** felhasználó id_user */
  private Integer				idUser;
  /**
   * Comment text filter, separate from the commentNotEmpty flag.
   */
  private String				comment;
}
