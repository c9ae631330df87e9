package hu.briletix.winpa.service.businesslogic.ragszam;

import hu.briletix.winpa.messages.Request;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.PtmKuldemeny;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Asks for the ragszám type a shipment needs, decided from its type, place and services.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class GetRagszamTypeReq extends Request {

  /**
   * Its type, place and services decide which ragszám type the shipment needs.
   */
  private PtmKuldemeny kuldemeny;

}
