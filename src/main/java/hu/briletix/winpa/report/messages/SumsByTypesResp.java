/*
 * Holds per-type report sums as TypeSumGroup entries keyed by string, plus overall count and fee
 * totals that default to zero.
 */
package hu.briletix.winpa.report.messages;

import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.report.dto.TypeSumGroup;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.HashMap;
import java.util.Map;

@Data
@EqualsAndHashCode(callSuper = true)
public class SumsByTypesResp extends Response {

    private Map<String, TypeSumGroup> typeGroups = new HashMap<>();
    private int darabOssz;
    private int dijOssz;
}
