/*
 * Request message carrying only idPortfolio, so the all-args constructor takes that single value;
 * equality includes the inherited Request fields.
 */
package hu.briletix.winpa.service.businesslogic.ptm;

import hu.briletix.winpa.messages.Request;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = true)
public class GetPortfolioReq extends Request {
    Integer idPortfolio;
}
