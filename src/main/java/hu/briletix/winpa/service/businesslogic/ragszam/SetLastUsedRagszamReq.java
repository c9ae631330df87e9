/*
 * Request message carrying a generation mode and a tracking-number string; equality also compares
 * inherited Request fields.
 */
package hu.briletix.winpa.service.businesslogic.ragszam;

import hu.briletix.winpa.messages.Request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class SetLastUsedRagszamReq extends Request {

  private GenerationMode generationMode;
  private String ragszam;

}
