/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package hu.briletix.winpa.service.businesslogic.transferbook;

public class TransferBookException extends Exception {
  public TransferBookException(String msg) {
    super(msg);
  }
}
