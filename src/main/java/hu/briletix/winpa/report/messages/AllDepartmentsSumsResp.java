/*
 * Carries the department sums for one division, the division's name and code, and darab and dij
 * counters for the Kozonseges and Ajanlott kinds plus totals.
 */
package hu.briletix.winpa.report.messages;

import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.report.dto.DepartmentSum;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@Data
@ToString
@EqualsAndHashCode(callSuper = true)
public class AllDepartmentsSumsResp extends Response {
    private List<DepartmentSum> list;
    private String divisionName = null;

    private String divisionCode = null;

    /**
     * Each counter starts at zero and is an AtomicInteger, so it can be incremented in place, even
     * from several threads, without setting the field again.
     */
    private AtomicInteger darabKozonseges = new AtomicInteger(0);
    private AtomicInteger dijKozonseges = new AtomicInteger(0);
    private AtomicInteger darabAjanlott = new AtomicInteger(0);
    private AtomicInteger dijAjanlott = new AtomicInteger(0);
    private AtomicInteger darabTotal = new AtomicInteger(0);
    private AtomicInteger dijTotal = new AtomicInteger(0);

    public AllDepartmentsSumsResp() {
        super();
    }
}
