package hu.briletix.winpa.service.businesslogic.transferbook;

import lombok.Data;

/** Átadójegyzék aláírása: a jegyzék azonosítója, az aláíró neve és az aláírás képe (PNG, Base64) */
@Data
public class TransferBookSignReq {
  private Integer   id;
  private String    signerName;
  /**
   * Same field name as TransferBookDto.signPngImageBase64.
   */
  private String    signPngImageBase64;
}
