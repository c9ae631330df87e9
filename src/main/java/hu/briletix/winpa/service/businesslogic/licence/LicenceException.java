/*
 * Checked exception that carries a message about a licence lookup that failed.
 */
package hu.briletix.winpa.service.businesslogic.licence;

public class LicenceException extends Exception {

    public LicenceException(String message) {
        super(message);
    }

}
