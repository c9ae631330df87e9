package hu.briletix.winpa.service.businesslogic.ragszam;

/**
 * Image format of a generated ragszám barcode.
 */
public enum Format {
  /**
   * Sole value; the Base64 image of the response is in this format.
   */
  PNG
}
