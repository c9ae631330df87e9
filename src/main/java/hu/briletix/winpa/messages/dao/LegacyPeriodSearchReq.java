package hu.briletix.winpa.messages.dao;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Period of the old data model, where date and time of day are stored apart: the dates are cut to
 * midnight, the times sit on the fixed day 1899-12-30. idBook restricts the search to one book.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class LegacyPeriodSearchReq extends SearchRequest {
    /**
     * Each bound is a date and time pair. A start at 10:30 on a day has startDate at that day's
     * midnight and startTime at 10:30 on the fixed day.
     */
    private LocalDateTime startDate;
    private LocalDateTime startTime;
    private LocalDateTime endDate;
    private LocalDateTime endTime;
    private Integer idBook;
}
