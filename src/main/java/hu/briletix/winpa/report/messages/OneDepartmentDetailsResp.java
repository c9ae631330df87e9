/*
 * Carries a one-department report result: the KuldemenyDetail rows, the division and department
 * names, and count and fee totals split by the categories the fields name. Lombok @Data generates
 * the accessors, and equals/hashCode also cover the inherited Response fields.
 */
package hu.briletix.winpa.report.messages;

import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.report.dto.KuldemenyDetail;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@Data
@EqualsAndHashCode(callSuper = true)
public class OneDepartmentDetailsResp extends Response {

    private List<KuldemenyDetail> list;
    private String divisionName;
    private String departmentName;
    /**
     * Every counter starts at zero and can be bumped in place through its getter. AtomicInteger
     * keeps Object's identity equals, so the generated equals compares these counters by instance,
     * not by value.
     */
    private AtomicInteger totalDarab = new AtomicInteger(0);
    private AtomicInteger totalDij = new AtomicInteger(0);
    private AtomicInteger levelTotalDij = new AtomicInteger(0);
    private AtomicInteger levelTotalDarab = new AtomicInteger(0);
    private AtomicInteger darabKonyvelt = new AtomicInteger(0);
    private AtomicInteger dijKonyvelt = new AtomicInteger(0);
    private AtomicInteger darabKozonseges = new AtomicInteger(0);
    private AtomicInteger dijKozonseges= new AtomicInteger(0);
    private AtomicInteger darabHivatalosIrat = new AtomicInteger(0);
    private AtomicInteger dijHivatalosIrat = new AtomicInteger(0);
    private AtomicInteger darabTV = new AtomicInteger(0);
    private AtomicInteger dijTV = new AtomicInteger(0);
    private AtomicInteger darabENy = new AtomicInteger(0);
    private AtomicInteger dijENy = new AtomicInteger(0);
    private AtomicInteger darabCsomag = new AtomicInteger(0);
    private AtomicInteger csomagTotalDij = new AtomicInteger(0);
}
