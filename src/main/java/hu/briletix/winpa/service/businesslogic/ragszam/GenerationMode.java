package hu.briletix.winpa.service.businesslogic.ragszam;

/**
 * Where the serial counter of a ragszám type is kept (see RagszamService.getKeyName).
 */
public enum GenerationMode {
  /**
   * One counter per type and site, shared by every user.
   */
  CENTRAL,
  /**
   * One counter per computer (not implemented by RagszamService).
   */
  COMPUTER,
  /**
   * One counter per type, site and user.
   */
  USER
}
