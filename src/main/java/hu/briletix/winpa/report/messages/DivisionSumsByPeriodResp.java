package hu.briletix.winpa.report.messages;

import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.report.dto.DivisionSum;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Sums per division (költségosztály) over a period, with the piece and fee totals of all rows.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DivisionSumsByPeriodResp extends Response {
    /**
     * One entry per division; darabOssz and dijOssz hold the totals over all rows.
     */
    private List<DivisionSum> list;
    private Integer darabOssz;
    private Integer dijOssz;
}
