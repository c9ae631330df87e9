/*
 * Carries one bulk update request: a portfolio id, a list of record ids and one value per editable
 * column, each a boxed type so it can hold null. Plain getters and setters move the values in and
 * out with no checks or conversion, and Lombok adds equals, hashCode and toString. Equality also
 * compares the state inherited from Request, while the generated toString prints only the fields
 * declared here.
 */
package hu.briletix.winpa.messages.dao;

import hu.briletix.winpa.messages.Request;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * With callSuper = true, two requests are equal only if their Request part also matches, not just
 * the fields below.
 */
@EqualsAndHashCode(callSuper= true)
@ToString
public class BulkUpdateFrankingReq extends Request {
    /**
     * The fields are package-private, so classes in this package can read and write them without
     * going through the accessors.
     */
    Integer idPortfolio;
    List<Integer> ids;
    String newRagszamok;
    String newHely;
    String newTipus;
    String newSzolgaltatasok;
    Integer newSuly;
    Integer newDepartment;
    Integer newJegyzek;
    Integer newUtanvet;
    Integer newErteknyilvanitas;
    Integer newDij;
    String newTvMod;

    public Integer getIdPortfolio() {
        return idPortfolio;
    }

    public List<Integer> getIds() {
        return ids;
    }

    public String getNewRagszamok() {
        return newRagszamok;
    }

    public String getNewHely() {
        return newHely;
    }

    public String getNewTipus() {
        return newTipus;
    }

    public String getNewSzolgaltatasok() {
        return newSzolgaltatasok;
    }

    public Integer getNewSuly() {
        return newSuly;
    }

    public Integer getNewDepartment() {
        return newDepartment;
    }

    public Integer getNewJegyzek() {
        return newJegyzek;
    }

    public Integer getNewUtanvet() {
        return newUtanvet;
    }

    public Integer getNewErteknyilvanitas() {
        return newErteknyilvanitas;
    }

    public Integer getNewDij() {
        return newDij;
    }

    public String getNewTvMod() {
        return newTvMod;
    }

    public void setIdPortfolio(Integer idPortfolio) {
        this.idPortfolio = idPortfolio;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through getIds
     * and in equals and hashCode.
     */
    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }

    public void setNewRagszamok(String newRagszamok) {
        this.newRagszamok = newRagszamok;
    }

    public void setNewHely(String newHely) {
        this.newHely = newHely;
    }

    public void setNewTipus(String newTipus) {
        this.newTipus = newTipus;
    }

    public void setNewSzolgaltatasok(String newSzolgaltatasok) {
        this.newSzolgaltatasok = newSzolgaltatasok;
    }

    public void setNewSuly(Integer newSuly) {
        this.newSuly = newSuly;
    }

    public void setNewDepartment(Integer newDepartment) {
        this.newDepartment = newDepartment;
    }

    public void setNewJegyzek(Integer newJegyzek) {
        this.newJegyzek = newJegyzek;
    }

    public void setNewUtanvet(Integer newUtanvet) {
        this.newUtanvet = newUtanvet;
    }

    public void setNewErteknyilvanitas(Integer newErteknyilvanitas) {
        this.newErteknyilvanitas = newErteknyilvanitas;
    }

    public void setNewDij(Integer newDij) {
        this.newDij = newDij;
    }

    public void setNewTvMod(String newTvMod) {
        this.newTvMod = newTvMod;
    }
}
