/*
 * Checked exception that carries a message together with the underlying cause.
 */
package hu.briletix.winpa.service.task;

public class LongRunningTaskException extends Exception {

    public LongRunningTaskException(String message, Exception e) {
        super(message, e);
    }
}
