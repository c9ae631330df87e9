package hu.briletix.winpa.service.businesslogic.gdpr;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * The period of a GDPR archiving or anonymization run, and the id of the long-running task that
 * reports its progress (null when no task was created).
 */
@Data
public class GdprSearchReq {

    private LocalDateTime startDate;
    /**
     * Together with startDate this bounds the period; no order between the two is enforced here.
     */
    private LocalDateTime endDate;
    private String taskId;

}
