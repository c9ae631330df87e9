/*
 * Search criteria adding an id, a signing-time range, a signer name and an item id to the
 * inherited period criteria.
 */
package hu.briletix.winpa.service.businesslogic.transferbook;

import hu.briletix.winpa.messages.dao.PeriodSearchReq;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality also compares the inherited fields, so requests differing only in their period are not
 * equal.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TransferBookSearchReq extends PeriodSearchReq {
    private Integer id;
    private LocalDateTime fromSigningTime;
    private LocalDateTime toSigningTime;
    private String signerName;
    private Integer containsItemId;
}
