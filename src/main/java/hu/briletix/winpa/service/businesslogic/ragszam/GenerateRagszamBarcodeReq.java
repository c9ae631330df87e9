package hu.briletix.winpa.service.businesslogic.ragszam;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Asks for the barcode image of a ragszám string in the given format.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class GenerateRagszamBarcodeReq {

  private String ragszam;
  /**
   * Must be set to a Format value; PNG is the only one.
   */
  private Format format;

}
