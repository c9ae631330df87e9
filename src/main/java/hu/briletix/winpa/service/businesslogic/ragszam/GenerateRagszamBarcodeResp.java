package hu.briletix.winpa.service.businesslogic.ragszam;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A generated ragszám barcode: the image as Base64 in the given format and the formatted,
 * human readable number (the image itself carries no text).
 */
@Data
@NoArgsConstructor
public class GenerateRagszamBarcodeResp {

  private Format format;
  private String imageBase64;
  /**
   * Text to show beside the image, since the image carries no printed digits.
   */
  private String ragszamHumanReadable;

}
