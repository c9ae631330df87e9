package hu.briletix.winpa.service.businesslogic.validator;

/**
 * Checked exception for data that fails validation; the message says what is wrong.
 */
public class ValidationException extends Exception {

    /**
     * Checked, so callers must catch or declare it; no cause is kept.
     */
    public ValidationException(String message) {
        super(message);
    }

}
