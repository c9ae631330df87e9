/*
 * Response that carries a list of transfer book models next to the common Response fields.
 * Equality includes the inherited fields.
 */
package hu.briletix.winpa.service.businesslogic.transferbook;

import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.model.TransferBookModel;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@ToString
@Data
public class TransferBookCreateResp extends Response {   
  private List<TransferBookModel>		createdBooks;
}
