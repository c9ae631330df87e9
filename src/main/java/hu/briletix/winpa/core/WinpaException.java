/*
 * Checked exception that carries a public errorCode next to the message passed to Exception.
 */
package hu.briletix.winpa.core;

public class WinpaException extends Exception {
    public final String errorCode;

    public WinpaException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
