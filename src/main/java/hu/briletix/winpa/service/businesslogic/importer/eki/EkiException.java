/*
 * Checked exception holding only a message; callers must catch or declare it.
 */
package hu.briletix.winpa.service.businesslogic.importer.eki;

public class EkiException extends Exception {


    public EkiException(String message) {
        super(message);
    }
}
