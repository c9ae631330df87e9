/*
 * Request message holding an isoKod and an idPortfolio; generated equality covers both fields plus
 * the inherited Request state.
 */
package hu.briletix.winpa.service.businesslogic.ptm;

import hu.briletix.winpa.messages.Request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class OrszagReq extends Request {
    private String isoKod;
    // compared first in equals/hashCode
    @EqualsAndHashCode.Include(rank = 1)
    private Integer idPortfolio;
}
