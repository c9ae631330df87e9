/*
 * Checked exception that carries only a message and no cause.
 */
package hu.briletix.winpa.service.businesslogic.kuldemeny;

public class KuldemenyException extends Exception {
    public KuldemenyException(String message) {
        super(message);
    }
}
