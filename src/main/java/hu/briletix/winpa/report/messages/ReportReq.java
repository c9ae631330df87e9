package hu.briletix.winpa.report.messages;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Report period; in legacy mode the service splits each bound into a date and a time of day.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReportReq {
    /**
     * A Boolean object, so it can be null as well as true or false.
     */
    private Boolean legacyMode;
    private LocalDateTime startDate;
    private LocalDateTime endDate;
}
