/*
 * Period criteria; @Data lacks callSuper, so equals and hashCode ignore inherited fields.
 */
package hu.briletix.winpa.messages.dao;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class PeriodSearchReq extends SearchRequest {
    private LocalDateTime periodStart;
    private LocalDateTime periodEnd;
    private LegacyPeriodSearchReq legacy;
}
