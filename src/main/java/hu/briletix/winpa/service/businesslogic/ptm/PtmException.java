/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package hu.briletix.winpa.service.businesslogic.ptm;

public class PtmException extends Exception{

    public PtmException(String s) {
        super(s);
    }

}
