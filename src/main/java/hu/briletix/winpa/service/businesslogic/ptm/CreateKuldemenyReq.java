/*
 * Request message naming a portfolio, a FrankingModel and an EfjType as jegyzekTipus; Lombok
 * supplies an empty constructor and an all-fields one whose argument order follows the field
 * order.
 */
package hu.briletix.winpa.service.businesslogic.ptm;

import hu.briletix.winpa.messages.Request;
import hu.briletix.winpa.model.FrankingModel;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.EfjType;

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
public class CreateKuldemenyReq extends Request {
    Integer idPortfolio;
    FrankingModel frankingModel;
    EfjType jegyzekTipus;
}
