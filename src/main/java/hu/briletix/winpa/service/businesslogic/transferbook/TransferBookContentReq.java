/*
 * Request payload that adds a list of franking ids to the inherited SearchRequest criteria. Its
 * equals and hashCode also compare the superclass fields.
 */
package hu.briletix.winpa.service.businesslogic.transferbook;

import hu.briletix.winpa.messages.dao.SearchRequest;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/** Transzferfüzet készlap lekéréséhez a request payload */
@EqualsAndHashCode(callSuper = true)
@ToString
@Data
public class TransferBookContentReq extends SearchRequest {
  private List<Integer>			frankingIdList;
}
