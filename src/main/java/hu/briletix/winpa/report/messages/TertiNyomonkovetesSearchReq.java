/*
 * Search request that adds three optional filters to the period fields it inherits from
 * PeriodSearchReq. It is filled through setters and read through getters. equals and hashCode,
 * generated with callSuper, also compare the inherited state.
 */
package hu.briletix.winpa.report.messages;

import hu.briletix.winpa.messages.dao.PeriodSearchReq;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TertiNyomonkovetesSearchReq extends PeriodSearchReq {
    /**
     * A boxed Boolean has three states: true, false, or null when unset. How each one is read is
     * up to the code that consumes this request.
     */
    private Boolean searchByKikuldes;
    private Integer idDepartment;
    private Integer idUser;

    public Boolean getSearchByKikuldes() {
        return searchByKikuldes;
    }

    public Integer getIdDepartment() {
        return idDepartment;
    }

    public Integer getIdUser() {
        return idUser;
    }

    public void setSearchByKikuldes(final Boolean searchByKikuldes) {
        this.searchByKikuldes = searchByKikuldes;
    }

    public void setIdDepartment(final Integer idDepartment) {
        this.idDepartment = idDepartment;
    }

    public void setIdUser(final Integer idUser) {
        this.idUser = idUser;
    }

    @Override
    public String toString() {
        // The inherited period fields are not included in this text.
        return "TertiNyomonkovetesSearchReq(searchByKikuldes=" + this.getSearchByKikuldes() +
                ", idDepartment=" + this.getIdDepartment() + ", idUser=" + this.getIdUser() + ")";
    }

    public TertiNyomonkovetesSearchReq() {
    }
}
