package hu.briletix.winpa.service.businesslogic.ragszam;

import hu.briletix.winpa.messages.Request;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Asks to hand out the next serial of the counter named by the ragszám's keyName.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class IncRagszamReq extends Request {

  /**
   * Its keyName names the counter whose next serial is handed out.
   */
  private Ragszam ragszam;

}
