/*
 * Response message that carries a list of Tertiveveny records and four counts. Lombok's @Data
 * skips the accessors written here and adds nothing else of note. equals and hashCode come from
 * @EqualsAndHashCode and also compare the Response superclass state.
 */
package hu.briletix.winpa.report.messages;

import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.report.dto.Tertiveveny;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TertiNyomonkovetesResp extends Response {
    /**
     * The records returned by the search. This is null until setList is called, and toString then
     * prints it as "null".
     */
    private List<Tertiveveny> list;
    /**
     * The counts are boxed Integers, so each one stays null unless it is set. Nothing here checks
     * that they agree with the size of the list.
     */
    private Integer dbOsszes;
    private Integer dbVisszaerkezett;
    private Integer dbAtvette;
    private Integer dbNemVetteAt;

    public List<Tertiveveny> getList() {
        return list;
    }

    public Integer getDbOsszes() {
        return dbOsszes;
    }

    public Integer getDbVisszaerkezett() {
        return dbVisszaerkezett;
    }

    public Integer getDbAtvette() {
        return dbAtvette;
    }

    public Integer getDbNemVetteAt() {
        return dbNemVetteAt;
    }

    public void setList(final List<Tertiveveny> list) {
        this.list = list;
    }

    public void setDbOsszes(final Integer dbOsszes) {
        this.dbOsszes = dbOsszes;
    }

    public void setDbVisszaerkezett(final Integer dbVisszaerkezett) {
        this.dbVisszaerkezett = dbVisszaerkezett;
    }

    public void setDbAtvette(final Integer dbAtvette) {
        this.dbAtvette = dbAtvette;
    }

    public void setDbNemVetteAt(final Integer dbNemVetteAt) {
        this.dbNemVetteAt = dbNemVetteAt;
    }

    @Override
    public String toString() {
        return "TertiNyomonkovetesResp(list=" + this.getList() + ", dbOsszes=" + this.getDbOsszes() +
                ", dbVisszaerkezett=" + this.getDbVisszaerkezett() + ", dbAtvette=" + this.getDbAtvette() +
                ", dbNemVetteAt=" + this.getDbNemVetteAt() + ")";
    }

    public TertiNyomonkovetesResp() {
    }
}
