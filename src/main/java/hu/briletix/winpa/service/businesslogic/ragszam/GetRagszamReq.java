package hu.briletix.winpa.service.businesslogic.ragszam;

import hu.briletix.winpa.messages.Request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Request for building a ragszám of a type, either from the stored counter or from the given
 * serial, with the parts the type needs (posting office postcode, customer code, recipient
 * postcode, shipment id, cash-on-delivery amount).
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetRagszamReq extends Request {

  private String typeCode;
  private String postaIrsz;
  /**
   * Boxed, so it can stay null when the serial comes from the stored counter.
   */
  private Integer sorszam;
  /**
   * Picks which counter is used; COMPUTER is not handled by RagszamService.
   */
  private GenerationMode generationMode;
  private String szallitmanyAzonosito;
  private String csomagUgyfelkod;
  private String cimzettIrsz;
  private Float arufizetesOsszege;

}
