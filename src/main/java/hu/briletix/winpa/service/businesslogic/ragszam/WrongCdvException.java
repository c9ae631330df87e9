/*
 * Checked exception carrying only a message, with a fixed serialization version.
 */
package hu.briletix.winpa.service.businesslogic.ragszam;

public class WrongCdvException extends Exception {

    private static final long serialVersionUID = 1L;

    public WrongCdvException(String msg) {
        super(msg);
    }
}
